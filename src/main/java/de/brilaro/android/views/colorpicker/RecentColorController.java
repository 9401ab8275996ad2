package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the colours used last, the latest first, in the shared preferences under a key.
 */
public class RecentColorController {

    private static final String PREFERENCES = "recent_colors";

    private final SharedPreferences mPreferences;
    private final String mKey;
    private final int mMaxColors;

    /**
     * @param key       the name of the list, so different pickers keep different lists
     * @param maxColors how many colours are kept
     */
    public RecentColorController(Context context, String key, int maxColors) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mKey = key;
        mMaxColors = maxColors;
    }

    /**
     * @return the colours used last, the latest first
     */
    public List<Integer> getColors() {
        final List<Integer> colors = new ArrayList<>();
        final String stored = mPreferences.getString(mKey, "");
        for (String part : stored.split(",")) {
            if (!part.isEmpty()) {
                try {
                    colors.add((int) Long.parseLong(part, 16));
                } catch (NumberFormatException ignored) {
                    // a damaged entry is dropped
                }
            }
        }
        return colors;
    }

    /**
     * Puts the colour first; an older use of it and the oldest colour beyond the limit go.
     */
    public void addColor(int color) {
        final List<Integer> colors = getColors();
        colors.remove(Integer.valueOf(color));
        colors.add(0, color);
        while (colors.size() > mMaxColors) {
            colors.remove(colors.size() - 1);
        }
        final StringBuilder sb = new StringBuilder();
        for (int c : colors) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Integer.toHexString(c));
        }
        mPreferences.edit().putString(mKey, sb.toString()).apply();
    }
}
