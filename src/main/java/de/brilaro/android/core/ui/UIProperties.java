package de.brilaro.android.core.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Screen dependent sizes of the user interface. The activity creates one instance from its
 * resources (and offers it as a service); the static accessors then answer for that screen. Before
 * that, the system's display metrics are used.
 * <p>
 * Methods taking several values pick one by screen class, the largest screen first:
 * two values are (tablet, smartphone); three are (big tablet, tablet, smartphone); four are
 * (big tablet, tablet, smartphone, small smartphone).
 */
public class UIProperties {

    /**
     * Smallest screen width in dp from which a screen counts as a tablet.
     */
    public static final int TABLET_MIN_WIDTH_DP = 600;
    /**
     * Smallest screen width in dp from which a screen counts as a big tablet.
     */
    public static final int TABLET_BIG_MIN_WIDTH_DP = 720;
    /**
     * Smallest screen width in dp below which a smartphone counts as small.
     */
    public static final int SMARTPHONE_SMALL_MAX_WIDTH_DP = 360;

    private static volatile float sDensity = -1;
    private static volatile int sSmallestWidthDp = -1;

    public UIProperties(Context context) {
        update(context.getResources());
    }

    /**
     * Takes density and screen class from the given resources.
     */
    public static void update(Resources res) {
        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration cfg = res.getConfiguration();
        sDensity = dm.density;
        if (cfg.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            sSmallestWidthDp = cfg.smallestScreenWidthDp;
        } else {
            sSmallestWidthDp = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
        }
    }

    private static void ensure() {
        if (sDensity <= 0) {
            update(Resources.getSystem());
        }
    }

    public static float getDensity() {
        ensure();
        return sDensity;
    }

    public static int getSmallestWidthDp() {
        ensure();
        return sSmallestWidthDp;
    }

    public static boolean IsScreenTablet() {
        return getSmallestWidthDp() >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean IsScreenTabletBig() {
        return getSmallestWidthDp() >= TABLET_BIG_MIN_WIDTH_DP;
    }

    public static boolean IsScreenSmarphone() {
        return !IsScreenTablet();
    }

    /**
     * Index into a list of per screen class values, see the class comment.
     */
    static int screenClassIndex(int count) {
        switch (count) {
            case 1:
                return 0;
            case 2:
                return IsScreenTablet() ? 0 : 1;
            case 3:
                return IsScreenTabletBig() ? 0 : (IsScreenTablet() ? 1 : 2);
            default:
                if (IsScreenTabletBig()) {
                    return 0;
                } else if (IsScreenTablet()) {
                    return 1;
                } else if (getSmallestWidthDp() >= SMARTPHONE_SMALL_MAX_WIDTH_DP) {
                    return 2;
                }
                return 3;
        }
    }

    private static float select(float first, float[] more) {
        final int idx = screenClassIndex(more.length + 1);
        return idx == 0 ? first : more[idx - 1];
    }

    public static int dipToPix(int dip) {
        return dipToPix((float) dip);
    }

    public static int dipToPix(float dip) {
        return Math.round(dipToSubPix(dip));
    }

    public static float dipToSubPix(float dip) {
        return dip * getDensity();
    }

    /**
     * Pixels for the dp value of this screen class.
     */
    public static int dipToPix(float first, float second, float... more) {
        final float[] rest = new float[more.length + 1];
        rest[0] = second;
        System.arraycopy(more, 0, rest, 1, more.length);
        return dipToPix(select(first, rest));
    }

    /**
     * The value of this screen class in points, as given (for TypedValue.COMPLEX_UNIT_PT).
     */
    public static float pt(float first, float... more) {
        return select(first, more);
    }

    /**
     * The value of this screen class, as given.
     */
    public static int pix(int first, int... more) {
        final float[] rest = new float[more.length];
        for (int i = 0; i < more.length; i++) {
            rest[i] = more[i];
        }
        return (int) select(first, rest);
    }

    /**
     * Inner padding of views: 10dp on smartphones, 15dp on tablets.
     */
    public static int GetPadding() {
        return dipToPix(15, 10);
    }

    /**
     * Outer margin between views: 10dp on smartphones, 20dp on tablets.
     */
    public static int GetMargin() {
        return dipToPix(20, 10);
    }

    /**
     * The smallest margin between views.
     */
    public static int GetMarginMin() {
        return dipToPix(5);
    }

    /**
     * The smallest size of a touchable element.
     */
    public static int GetMinSize() {
        return dipToPix(48);
    }

    /**
     * Gives an animation the standard duration and easing of settings panels.
     */
    public static void SetDefaultSettingsAnimation(Animation animation) {
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
    }
}
