package de.brilaro.cewe.applib.core.utils;

import java.util.Calendar;

/**
 * The season the app dresses up for: winter from November to February, summer the rest of the
 * year. A debug setting can force one.
 */
public enum Season {
    WINTER,
    SUMMER;

    /** Forces a season for tests of the designs; null uses the date. */
    public static Season DEBUG_SEASON = null;

    /**
     * @return the forced season if one is set, else the season of today's date
     */
    public static Season getCurrentSeason() {
        if (DEBUG_SEASON != null) {
            return DEBUG_SEASON;
        }
        final int month = Calendar.getInstance().get(Calendar.MONTH);
        return month >= Calendar.NOVEMBER || month <= Calendar.FEBRUARY ? WINTER : SUMMER;
    }

    /**
     * @return whether today lies in the weeks before Christmas, from November 1 to December 24;
     *         a forced season says yes for winter and no for summer
     */
    public static boolean isCoreChristmasSeason() {
        if (DEBUG_SEASON != null) {
            return DEBUG_SEASON == WINTER;
        }
        final Calendar now = Calendar.getInstance();
        final int month = now.get(Calendar.MONTH);
        return month == Calendar.NOVEMBER || (month == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) <= 24);
    }
}
