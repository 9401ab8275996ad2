package de.brilaro.cewe.calendar;

import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.Locale;

/**
 * Project document of a calendar: the cover and the month pages, and the settings the calendar
 * was made with (design style, start month and year, holidays, locale), stored as attributes of
 * the root element "calendar".
 */
@Root(name = "calendar")
public class ProjectDocumentCalendar extends ProjectDocument {

    @Attribute
    private String designId;

    @Attribute
    private String customDefaultStyle;

    @Attribute
    private CalendariumSettings.Month startMonth = CalendariumSettings.Month.JANUARY;

    @Attribute
    private int startYear;

    @Attribute
    private boolean holidays;

    /**
     * The locale as a language tag, e.g. "de-DE".
     */
    @Attribute
    private String locale;

    public static ProjectDocumentCalendar createCopy(ProjectDocumentCalendar in) {
        // Locks the source so the base fields and the settings are copied from one state.
        synchronized (in) {
            ProjectDocumentCalendar out = createCopyInternal(in, new ProjectDocumentCalendar());
            out.designId = in.designId;
            out.customDefaultStyle = in.customDefaultStyle;
            out.startMonth = in.startMonth;
            out.startYear = in.startYear;
            out.holidays = in.holidays;
            out.locale = in.locale;
            return out;
        }
    }

    /**
     * @return a new copy of the settings the calendar was made with; not made for a preview
     */
    public synchronized CalendariumSettings getSettings() {
        CalendariumSettings settings = new CalendariumSettings();
        settings.setDesignId(designId);
        settings.setCustomDefaultStyle(customDefaultStyle);
        settings.setStartMonth(startMonth);
        settings.setStartYear(startYear);
        settings.setHolidays(holidays);
        if (locale != null) {
            settings.setLocale(Locale.forLanguageTag(locale));
        }
        return settings;
    }

    public synchronized void setSettings(CalendariumSettings settings) {
        designId = settings.getDesignId();
        customDefaultStyle = settings.getCustomDefaultStyle();
        startMonth = settings.getStartMonth();
        startYear = settings.getStartYear();
        holidays = settings.isHolidays();
        locale = settings.getLocale() != null ? settings.getLocale().toLanguageTag() : null;
    }

    @Override
    public synchronized void hash(HashCalculator hashCalculator) {
        super.hash(hashCalculator);
        hashCalculator.update(designId);
        hashCalculator.update(customDefaultStyle);
        hashCalculator.update(startMonth.name());
        hashCalculator.update(startYear);
        hashCalculator.update(holidays);
        hashCalculator.update(locale);
    }

    /**
     * The design style is a dependency besides the base's.
     */
    @Override
    public synchronized void gatherDependencies(DTDependencies.CCWDependencies d) {
        super.gatherDependencies(d);
        if (designId != null) {
            d.setDesignStyles(designId);
        } else {
            d.setDesignStyles();
        }
    }
}
