package de.brilaro.android.views;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

/**
 * Finds the font size at which a text fits into a box.
 */
public final class UtilTextMeasure {

    private UtilTextMeasure() {
    }

    /**
     * The box and the allowed font sizes (in pixels). A bound below 0 is absent: the range then
     * ends at the default size.
     */
    public static final class TextFitParams {
        public float defFontSize = -1;
        public float minFontSize = -1;
        public float maxFontSize = -1;
        public float maxWidth;
        public float maxHeight;
        public TextPaint paint;
        private TextUtils.TruncateAt mTruncateAt;

        /**
         * @param where where a text that does not fit even at the smallest size is shortened;
         *              null to keep it whole
         */
        public void setTruncateAt(TextUtils.TruncateAt where) {
            mTruncateAt = where;
        }

        public TextUtils.TruncateAt getTruncateAt() {
            return mTruncateAt;
        }

        @Override
        public int hashCode() {
            return Objects.hash(defFontSize, minFontSize, maxFontSize, maxWidth, maxHeight,
                    paint == null ? 0 : paint.getTypeface(), mTruncateAt);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TextFitParams)) {
                return false;
            }
            final TextFitParams p = (TextFitParams) o;
            return Float.compare(p.defFontSize, defFontSize) == 0
                    && Float.compare(p.minFontSize, minFontSize) == 0
                    && Float.compare(p.maxFontSize, maxFontSize) == 0
                    && Float.compare(p.maxWidth, maxWidth) == 0
                    && Float.compare(p.maxHeight, maxHeight) == 0
                    && Objects.equals(p.paint == null ? null : p.paint.getTypeface(),
                            paint == null ? null : paint.getTypeface())
                    && p.mTruncateAt == mTruncateAt;
        }
    }

    /**
     * The text as it is to be shown, and the paint with the chosen size.
     */
    public static final class TextFit {
        public final CharSequence text;
        public final TextPaint textPaint;

        TextFit(CharSequence text, TextPaint textPaint) {
            this.text = text;
            this.textPaint = textPaint;
        }
    }

    /**
     * Takes the largest size in the range at which the text fits into the box (checked to a
     * tenth of a pixel). If it fits at no size, the smallest size is taken and the text is
     * shortened where the params say.
     *
     * @return the fit; null when the params give no box or no paint
     */
    public static TextFit fitText(String text, TextFitParams params) {
        if (params.paint == null || params.maxWidth <= 0 || params.maxHeight <= 0 || params.defFontSize <= 0) {
            return null;
        }
        final float min = params.minFontSize > 0 ? params.minFontSize : params.defFontSize;
        final float max = params.maxFontSize > 0 ? params.maxFontSize : params.defFontSize;
        final TextPaint paint = new TextPaint(params.paint);

        if (fits(text, paint, max, params)) {
            paint.setTextSize(max);
            return new TextFit(text, paint);
        }
        float lo = min;
        float hi = max;
        if (!fits(text, paint, lo, params)) {
            paint.setTextSize(min);
            CharSequence shown = text;
            if (params.getTruncateAt() != null) {
                final int lines = Math.max(1, (int) (params.maxHeight / paint.getFontSpacing()));
                shown = TextUtils.ellipsize(text, paint, params.maxWidth * lines, params.getTruncateAt());
            }
            return new TextFit(shown, paint);
        }
        while (hi - lo > 0.1f) {
            final float mid = (lo + hi) / 2f;
            if (fits(text, paint, mid, params)) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        paint.setTextSize(lo);
        return new TextFit(text, paint);
    }

    private static boolean fits(String text, TextPaint paint, float size, TextFitParams params) {
        paint.setTextSize(size);
        final StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) params.maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .build();
        if (layout.getHeight() > params.maxHeight) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > params.maxWidth) {
                return false;
            }
        }
        return true;
    }
}
