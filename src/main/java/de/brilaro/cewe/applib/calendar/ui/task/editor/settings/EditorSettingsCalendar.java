package de.brilaro.cewe.applib.calendar.ui.task.editor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.calendar.ui.task.assistent.ViewHolidayConfiguration;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.ViewStartDate;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.calendar.CalendariumSettings;

import java.util.Calendar;

/**
 * The calendar settings the user picks before the editor opens: start month, start year and
 * whether holidays are printed. They are kept in the app's preferences, so every view that edits
 * them (start date, holidays) and the assistant that reads them share one state.
 */
public class EditorSettingsCalendar {

    private static final String PREFERENCES = "editor_settings_calendar";
    private static final String KEY_MONTH = "start_month";
    private static final String KEY_YEAR = "start_year";
    private static final String KEY_HOLIDAYS = "holidays";

    private final Context mContext;

    public EditorSettingsCalendar(UIController<?> controller) {
        this(controller.getContext());
    }

    public EditorSettingsCalendar(Context context) {
        mContext = context;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @param month the zero-based month of java.util.Calendar
     */
    public void setMonthValue(int month) {
        getPreferences().edit().putInt(KEY_MONTH, month).apply();
    }

    /**
     * @return the zero-based start month; January when none was set
     */
    public int getMonthValue() {
        return getPreferences().getInt(KEY_MONTH, Calendar.JANUARY);
    }

    public void setYearValue(int year) {
        getPreferences().edit().putInt(KEY_YEAR, year).apply();
    }

    public CalendariumSettings.Month getStartMonth() {
        return CalendariumSettings.Month.fromId(getMonthValue());
    }

    /**
     * @return the start year; the current year when none was set
     */
    public int getStartYear() {
        return getPreferences().getInt(KEY_YEAR, Calendar.getInstance().get(Calendar.YEAR));
    }

    public void setHolidays(boolean holidays) {
        getPreferences().edit().putBoolean(KEY_HOLIDAYS, holidays).apply();
    }

    public boolean isHolidays() {
        return getPreferences().getBoolean(KEY_HOLIDAYS, false);
    }

    /**
     * The view that edits these settings: the start date above the holiday configuration.
     */
    public View getViewConfiguration() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new ViewStartDate(mContext));
        layout.addView(new ViewHolidayConfiguration(mContext));
        return layout;
    }
}
