package de.brilaro.cewe.applib.print.util;

import android.content.Context;

import de.brilaro.cewe.applib.print.model.PrintType;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Names and lengths of print formats. A format whose sides are whole inches (4 x 6, 5 x 7...)
 * is told in inches, any other in centimetres.
 */
public final class UtilPrintInfo {

    private static final float CM_PER_INCH = 2.54f;
    /** How far from a whole inch a side may be and still count as one (the sizes are whole mm). */
    private static final float INCH_TOLERANCE = 0.03f;

    private UtilPrintInfo() {
    }

    /**
     * @return whether the format's sides are whole inches and not whole centimetres
     */
    public static boolean useImperialSystem(Context context, PrintType type) {
        if (type == null) {
            return false;
        }
        return isWholeInch(type.getSize().x) && isWholeInch(type.getSize().y)
                && !(isWholeCm(type.getSize().x) && isWholeCm(type.getSize().y));
    }

    private static boolean isWholeInch(float cm) {
        float inch = cm / CM_PER_INCH;
        return Math.abs(inch - Math.round(inch)) <= INCH_TOLERANCE;
    }

    private static boolean isWholeCm(float cm) {
        return Math.abs(cm - Math.round(cm)) < 0.01f;
    }

    /**
     * @param lengthCm a length in centimetres
     * @param step     the precision, e.g. 0.1
     * @return the length in inches, rounded to the step, in the app's locale (e.g. "5.5")
     */
    public static String formatInInch(Context context, float lengthCm, float step) {
        return format(context, lengthCm / CM_PER_INCH, step);
    }

    /**
     * @param lengthCm a length in centimetres
     * @param step     the precision, e.g. 0.1
     * @return the length in centimetres, rounded to the step, in the app's locale (e.g. "10,2")
     */
    public static String formatInCm(Context context, float lengthCm, float step) {
        return format(context, lengthCm, step);
    }

    private static String format(Context context, float value, float step) {
        final Locale locale = context.getResources().getConfiguration().locale;
        final NumberFormat format = NumberFormat.getNumberInstance(locale != null ? locale : Locale.getDefault());
        int digits = 0;
        for (float s = step; s < 1f - 1e-6f && digits < 6; s *= 10f) {
            digits++;
        }
        format.setMaximumFractionDigits(digits);
        format.setMinimumFractionDigits(0);
        format.setGroupingUsed(false);
        final float rounded = step > 0 ? Math.round(value / step) * step : value;
        return format.format(rounded);
    }

    /**
     * @return the format's name by its size: "10 x 15" in centimetres, "4 x 6″" in inches, the
     *         article's name for a format without a size, "" for none
     */
    public static String getProductName(Context context, PrintType type) {
        if (type == null) {
            return "";
        }
        final float width = type.getSize().x;
        final float height = type.getSize().y;
        if (width <= 0 || height <= 0) {
            return type.getName() != null ? type.getName() : "";
        }
        if (useImperialSystem(context, type)) {
            return String.format("%s x %s\u2033", formatInInch(context, width, 0.1f), formatInInch(context, height, 0.1f));
        }
        return String.format("%s x %s", formatInCm(context, width, 0.1f), formatInCm(context, height, 0.1f));
    }
}
