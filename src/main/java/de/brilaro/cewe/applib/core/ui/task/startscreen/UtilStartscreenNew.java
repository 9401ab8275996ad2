package de.brilaro.cewe.applib.core.ui.task.startscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the start screen remembers between visits: the page the user chose last and how far each
 * page was scrolled. Both live in one preferences file, so a fresh start (after an order) forgets
 * them together.
 */
public final class UtilStartscreenNew {

    private static final String PREFERENCES = "startscreen_selection";
    private static final String KEY_SCROLL_POS = "scroll_pos_";

    private UtilStartscreenNew() {
    }

    /**
     * The preferences the start screen keeps its selection state in.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @param key names the page
     * @return the saved scroll position of the page, 0 when none is saved
     */
    public static int loadLastStartScreenScrollPos(Context context, String key) {
        return getPreferences(context).getInt(KEY_SCROLL_POS + key, 0);
    }

    public static void saveLastStartScreenScrollPos(Context context, String key, int scrollPos) {
        getPreferences(context).edit().putInt(KEY_SCROLL_POS + key, scrollPos).apply();
    }

    /**
     * Forgets the chosen page and every scroll position, so the start screen opens at its
     * beginning.
     */
    public static void clearSavedStartScreenSelectionState(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
