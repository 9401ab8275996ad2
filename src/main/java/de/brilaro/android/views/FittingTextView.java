package de.brilaro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A TextView which fits its text size into the available space.
 * <p>
 * The TextView has to give 2 informations to the TextView, in order to autfit appropriate.
 * a) the maximum text width
 * b) the maximum height
 * <p>
 * Finally:
 * (1) auto-fitting can increase or decrease the textsize, that means:
 * (2) a _higher_ priorized layout, might shrink the height of this view, and a lower priorized
 * layout might increase it again and so on...
 */

public class FittingTextView extends AppCompatTextView {

    /**
     * A value of 0 or less means no user bound, and the measure spec is used instead.
     */
    private float mUserMaxTextWidth;
    private float mUserMaxTextHeight;
    private UtilTextMeasure.TextFitParams mTextFitParams;
    /**
     * Stores the fit-params hash XOR the text hash of the last applied fit. It starts at 0, so the
     * first measure with text fits.
     */
    private int mParamHash = 0;
    private String mOrigText;
    private boolean mMeasuring = false; //neceassry: setText impacts  requestLayout() and means that the onMeasure may change its results after onMeasure has returned
    private boolean mDoFitting = false;
    private boolean mIsSpannable = false;

    public FittingTextView(Context context) {
        this(context, null);
    }

    public FittingTextView(final Context pContext, final AttributeSet pAttr) {
        this(pContext, pAttr, android.R.attr.textViewStyle);
    }


    public FittingTextView(Context context, AttributeSet attrs, int pDefStyle) {
        super(context, attrs, pDefStyle);
        if (mTextFitParams == null) {
            mTextFitParams = new UtilTextMeasure.TextFitParams();
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FittingTextView);

        // A default of -1 means the attribute is absent. Fitting is on if either bound is given.
        float minFontSize = a.getDimension(R.styleable.FittingTextView_minSize, -1);
        float maxFontSize = a.getDimension(R.styleable.FittingTextView_maxSize, -1);
        a.recycle();
        float defFontSize = super.getTextSize();
        mDoFitting = minFontSize > 0 || maxFontSize > 0;
        if (mDoFitting) {
            mTextFitParams.defFontSize = defFontSize;
            // The range always includes the default size. For example, default 40 px with min 50
            // gives min 40. An absent min stays -1.
            mTextFitParams.minFontSize = Math.min(minFontSize, defFontSize);
            mTextFitParams.maxFontSize = Math.max(defFontSize, maxFontSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {

        mMeasuring = true;
        try {
            if (!mIsSpannable && mDoFitting) {
                if (mUserMaxTextWidth <= 0){
                    // no user width was given, use measurespec
                    final int specMode = MeasureSpec.getMode(pWidthMeasureSpec);
                    final int specSize = MeasureSpec.getSize(pWidthMeasureSpec);

                    switch (specMode) {
                        case MeasureSpec.UNSPECIFIED:
                            // 9999 acts as an unbounded width.
                            mTextFitParams.maxWidth = 9999; //as the text is not used as a hint, we can consider the text to be only its real measure
                            break;
                        case MeasureSpec.AT_MOST:
                            //this means, we control it.
                            mTextFitParams.maxWidth = specSize - getPaddingLeft() - getPaddingRight();
                            break;
                        case MeasureSpec.EXACTLY:
                            mTextFitParams.maxWidth = specSize - getPaddingLeft() - getPaddingRight();
                    }
                }else{
                    mTextFitParams.maxWidth = mUserMaxTextWidth;
                }
                if (mUserMaxTextHeight <= 0){
                    // no user height was given, use measurespec
                    final int specMode = MeasureSpec.getMode(pHeightMeasureSpec);
                    final int specSize = MeasureSpec.getSize(pHeightMeasureSpec);

                    switch (specMode) {
                        case MeasureSpec.UNSPECIFIED:
                            mTextFitParams.maxHeight = 9999; //as the text is not used as a hint, we can consider the text to be only its real measure
                            break;
                        case MeasureSpec.AT_MOST:
                            //this means, we control it.
                            mTextFitParams.maxHeight = specSize - getPaddingTop() - getPaddingBottom();
                            break;
                        case MeasureSpec.EXACTLY:
                            mTextFitParams.maxHeight = specSize - getPaddingTop() - getPaddingBottom();
                    }
                }else{
                    mTextFitParams.maxHeight = mUserMaxTextHeight;
                }
                mTextFitParams.paint = getPaint();
                if (mOrigText != null) {
                    int paramHash = mTextFitParams.hashCode();
                    // Refits only when the params or the text changed, so repeated measure passes
                    // reuse the applied size.
                    if (mParamHash != (paramHash ^ mOrigText.hashCode())) {
                        UtilTextMeasure.TextFit fit = UtilTextMeasure.fitText(mOrigText.toString(), mTextFitParams);

                        float finalTextSizePix;

                        if (fit != null) {
                            finalTextSizePix = fit.textPaint.getTextSize();
                        } else {
                            finalTextSizePix = mTextFitParams.defFontSize;
                        }

                        // the paint size is changed first, so that the following setTextSize takes effect
                        if (fit != null) {
                            // Runs with mMeasuring set, so the overridden setText keeps mOrigText
                            // and requests no layout.
                            super.setText(fit.text);
                            // TextView relayouts only when the new size differs from the paint's
                            // size. Offsetting the paint by 10 px forces that difference.
                            getPaint().setTextSize(finalTextSizePix + 10);
                            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSizePix);
                        } else {
                            //to prevent a freeze, re-set it explicitly
                            super.setText(mOrigText);
                            getPaint().setTextSize(finalTextSizePix + 10);
                            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextFitParams.defFontSize);
                        }

                        // Recorded only after the size is applied, so a new text or bound triggers
                        // a fresh fit.
                        mParamHash = paramHash ^ mOrigText.hashCode();
                    }
                }
                super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
            } else {
                // Without fitting, the full original text is restored in case an earlier fit
                // shortened it.
                if (!mDoFitting && !mIsSpannable)
                    super.setText(mOrigText);
                super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
            }
        } finally {
            mMeasuring = false;
        }
    }


    @Override
    public void setTextSize(float sizeImDp) {
        // Stored in pixels as the fallback size when fitText returns null.
        mTextFitParams.defFontSize = UIProperties.dipToPix(sizeImDp);
        super.setTextSize(sizeImDp);
    }

    /**
     * @param min       min font size in dp
     * @param sizeImDip default font size in dp, passed to setTextSize(sizeInDip)
     * @param max       max font size in dp
     */
    public void setFontSize(final float min, final float sizeImDip, final float max) {
        mDoFitting = true;
        mTextFitParams.minFontSize = UIProperties.dipToPix(min);
        mTextFitParams.maxFontSize = UIProperties.dipToPix(max);
        setTextSize(sizeImDip);
    }

    public void setMaxTextWidth(float widthInPix) {
        mUserMaxTextWidth = widthInPix;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        //in our use case, when unsetting, we must make sure that the autofit routine is overriden, too
        if (text instanceof Spannable) {
            mIsSpannable = true;
            super.setText(text, type);
        } else {
            mIsSpannable = false;
            if (!mMeasuring) { //avoid a feedback loop
                // The unshortened text is kept so later fits can grow it back.
                mOrigText = text == null ? "" : text.toString();
                this.requestLayout();
                this.invalidate();

            }
            super.setText(text, type);
        }
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // the truncation is only kept in the fit params
        if (mTextFitParams == null) {
            mTextFitParams = new UtilTextMeasure.TextFitParams();
        }
        mTextFitParams.setTruncateAt(where);
    }

    @Override
    public void setMaxWidth(int pixels) {
        // super is not called. The value only bounds the fit and leaves TextView's own max width
        // untouched.
        mUserMaxTextWidth = pixels;
    }

    @Override
    public void setMaxHeight(int pixels) {
        // Same as setMaxWidth: the value only bounds the fit height.
        mUserMaxTextHeight = pixels;
    }

    @Override
    public CharSequence getText() {
        //always assume the original long version
        if (mDoFitting && !mIsSpannable) {
            return mMeasuring ? super.getText() : mOrigText; //see setText why this? Cannot return shortend version, if we want longer again later... but we need the shortend version later while measuring
        } else {
            return super.getText();
        }
    }
}
