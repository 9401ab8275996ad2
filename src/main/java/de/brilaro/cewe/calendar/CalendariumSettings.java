package de.brilaro.cewe.calendar;

import java.util.Locale;

/**
 * What a new calendar is made from: its design style, the month and year it starts with, whether
 * holidays are printed, the locale of the month and day names, and whether it is made only for a
 * style preview.
 */
public class CalendariumSettings {

    /**
     * The months, in calendar order: ordinal 0 is January, as in java.util.Calendar.MONTH.
     */
    public enum Month {
        JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

        /**
         * @param id the zero-based month, as java.util.Calendar.MONTH
         */
        public static Month fromId(int id) {
            return values()[id];
        }

        /**
         * @return the zero-based month, as java.util.Calendar.MONTH
         */
        public int getId() {
            return ordinal();
        }
    }

    private String mDesignId;
    private String mCustomDefaultStyle;
    private Month mStartMonth = Month.JANUARY;
    private int mStartYear;
    private boolean mHolidays;
    private Locale mLocale = Locale.getDefault();
    private boolean mForPreview;

    public String getDesignId() {
        return mDesignId;
    }

    public void setDesignId(String designId) {
        mDesignId = designId;
    }

    /**
     * @return the stylesheet that the design style's texts use, null for the style's own
     */
    public String getCustomDefaultStyle() {
        return mCustomDefaultStyle;
    }

    public void setCustomDefaultStyle(String customDefaultStyle) {
        mCustomDefaultStyle = customDefaultStyle;
    }

    public Month getStartMonth() {
        return mStartMonth;
    }

    public void setStartMonth(Month startMonth) {
        mStartMonth = startMonth;
    }

    public int getStartYear() {
        return mStartYear;
    }

    public void setStartYear(int startYear) {
        mStartYear = startYear;
    }

    public boolean isHolidays() {
        return mHolidays;
    }

    public void setHolidays(boolean holidays) {
        mHolidays = holidays;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    public boolean isForPreview() {
        return mForPreview;
    }

    public void setForPreview(boolean forPreview) {
        mForPreview = forPreview;
    }
}
