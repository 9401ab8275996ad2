package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A radio button with a bold title line above its text (e.g. a payment method with its price
 * above its description).
 */
public class RadioButtonWithTitle extends AppCompatRadioButton {

    private CharSequence mDescription;
    private CharSequence mTitledText;

    public RadioButtonWithTitle(Context context) {
        this(context, null);
    }

    public RadioButtonWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the title above the text set before.
     */
    public void setTitle(CharSequence title) {
        if (mDescription == null || !TextUtils.equals(getText(), mTitledText)) {
            mDescription = getText();
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (title != null) {
            text.append(title);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mDescription != null && mDescription.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(mDescription);
        }
        setText(text);
        mTitledText = text;
    }
}
