package de.brilaro.cewe.calendar;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

/**
 * Editor of a calendar document: a cover (if the calendar has one) and twelve month pages, each a
 * page of the article's construction manual. A month page holds the user's photo over its upper
 * two thirds and the calendarium of its month below; the cover a photo over the page and the
 * title. Every change synchronizes on the document.
 */
public class CalendarEditor implements ModelEditor<ProjectDocumentCalendar> {

    /** The months of a calendar. */
    public static final int MONTHS = 12;

    private final CWResources mResources;
    private ProjectDocumentCalendar mDocument;

    private CalendarEditor(CWResources resources, ProjectDocumentCalendar document) {
        mResources = resources;
        mDocument = document;
    }

    public static CalendarEditor edit(CWResources resources, ProjectDocumentCalendar document) {
        return new CalendarEditor(resources, document);
    }

    /**
     * Makes the pages of a new calendar of the article.
     *
     * @param title     the text on the cover
     * @param withCover whether the calendar has a cover before its months
     * @param dataSourceId the project data that the calendariums are kept in
     * @return the calendarium graphics that the project data must hold, by their path in it
     * @throws EntityNotFoundException if the article has no calendar manual
     */
    public static Map<String, String> create(CWResources resources, ProjectDocumentCalendar document, int articleId, String title,
                                             CalendariumSettings settings, boolean withCover, String dataSourceId)
            throws EntityNotFoundException {
        ConstructionManualPoster.Page page = resources.getConstructionManualsProvider().getConstructionManualCalendar(articleId)
                .getProduction().getPage();
        float w = tenths(page.getWidth());
        float h = tenths(page.getHeight());
        float b = tenths(page.getBleed());
        Map<String, String> calendariums = new LinkedHashMap<>();
        synchronized (document) {
            document.setArticleId(Integer.toString(articleId));
            document.setSettings(settings);
            if (withCover) {
                addPage(document, GroupId.Cover, w, h, b);
                RectF safe = document.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageSafe);
                document.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Image)
                        .set(document.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageBleed));
                Area text = document.addArea(GroupId.Cover, SubGroupId.USER_FOREGROUND(), AreaType.Html);
                text.set(new RectF(safe.left, safe.bottom - (safe.bottom - safe.top) / 6f, safe.right, safe.bottom));
                text.getAbstraction(AreaHtml.class).setMarkup("<html><body><p style=\"text-align:center;\">"
                        + (title == null ? "" : title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + "</p></body></html>");
            }
            Calendar month = Calendar.getInstance(settings.getLocale());
            month.clear();
            month.set(settings.getStartYear(), settings.getStartMonth().getId(), 1);
            for (int i = 1; i <= MONTHS; i++) {
                GroupId id = GroupId.valueOf("Month" + i);
                addPage(document, id, w, h, b);
                RectF safe = document.getPlaneBounds(id, PlaneType.SinglePageSafe);
                float split = safe.top + (safe.bottom - safe.top) * 2f / 3f;
                document.addArea(id, SubGroupId.USER(), AreaType.Image).set(new RectF(safe.left, safe.top, safe.right, split));
                Area grid = document.addArea(id, SubGroupId.NOUSER_8, AreaType.SVGCalendarium);
                RectF r = new RectF(safe.left, split, safe.right, safe.bottom);
                grid.set(r);
                String path = "calendarium/" + id.name() + ".svg";
                calendariums.put(path, calendarium(month.get(Calendar.YEAR), month.get(Calendar.MONTH), settings.getLocale(),
                        settings.isHolidays(), r.right - r.left, r.bottom - r.top));
                grid.getAbstraction(AreaSVGCalendarium.class).setSVG(Id.create(dataSourceId, "calendarium", id.name() + ".svg"),
                        r.right - r.left, r.bottom - r.top);
                month.add(Calendar.MONTH, 1);
            }
        }
        return calendariums;
    }

    private static void addPage(ProjectDocumentCalendar document, GroupId id, float w, float h, float b) {
        document.addGroup(id);
        for (SubGroupId layer : SubGroupId.values()) {
            document.addSubGroup(id, layer);
        }
        document.putPlane(id, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, w, h)));
        document.putPlane(id, PlaneType.SinglePageBleed, new Plane(new RectF(-b, -b, w + b, h + b)));
        document.putPlane(id, PlaneType.SinglePageSafe, new Plane(new RectF(b, b, w - b, h - b)));
    }

    private static float tenths(Scalar<Scalar.UnitLength> length) {
        return (float) length.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
    }

    /**
     * @return the graphic of the month's calendarium: the month's name and year, the names of the
     * week days from the locale's first one, and the days in their weeks; Sundays red, and with
     * holidays also the holidays on fixed dates (New Year's Day, Christmas)
     */
    static String calendarium(int year, int month, Locale locale, boolean holidays, float width, float height) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
        Calendar c = Calendar.getInstance(locale);
        c.clear();
        c.set(year, month, 1);
        int firstDay = c.getFirstDayOfWeek();
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int offset = (c.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        float colW = width / 7f;
        float rowH = height / 8f;
        StringBuilder svg = new StringBuilder();
        svg.append(String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.1f\" height=\"%.1f\" viewBox=\"0 0 %.1f %.1f\">",
                width, height, width, height));
        svg.append(String.format(Locale.ROOT, "<text x=\"%.1f\" y=\"%.1f\" font-size=\"%.1f\" text-anchor=\"middle\" font-family=\"sans-serif\">%s %d</text>",
                width / 2f, rowH * 0.8f, rowH * 0.8f, symbols.getMonths()[month], year));
        String[] weekdays = symbols.getShortWeekdays();
        for (int col = 0; col < 7; col++) {
            int dow = (firstDay - 1 + col) % 7 + 1;
            svg.append(text(colW * (col + 0.5f), rowH * 1.8f, rowH * 0.5f, dow == Calendar.SUNDAY, weekdays[dow]));
        }
        for (int day = 1; day <= days; day++) {
            int cell = offset + day - 1;
            int dow = (firstDay - 1 + cell % 7) % 7 + 1;
            boolean red = dow == Calendar.SUNDAY || holidays && isFixedHoliday(month, day);
            svg.append(text(colW * (cell % 7 + 0.5f), rowH * (2.8f + cell / 7), rowH * 0.6f, red, Integer.toString(day)));
        }
        return svg.append("</svg>").toString();
    }

    private static boolean isFixedHoliday(int month, int day) {
        return month == Calendar.JANUARY && day == 1 || month == Calendar.DECEMBER && (day == 25 || day == 26);
    }

    private static String text(float x, float y, float size, boolean red, String value) {
        return String.format(Locale.ROOT, "<text x=\"%.1f\" y=\"%.1f\" font-size=\"%.1f\" text-anchor=\"middle\" font-family=\"sans-serif\" fill=\"%s\">%s</text>",
                x, y, size, red ? "#c00000" : "#000000", value.replace("&", "&amp;").replace("<", "&lt;"));
    }

    @Override
    public void setModel(ProjectDocumentCalendar document) {
        mDocument = document;
    }

    public ProjectDocumentCalendar getDocument() {
        return mDocument;
    }

    public CWResources getResources() {
        return mResources;
    }
}
