/*
 * Bar variant using the extended layout, in which the action button has a big text line and an
 * optional small subtext line. The text and colour setters are redirected to those two views,
 * which are looked up by id on each call.
 */
package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import de.brilaro.cewe.applib.core.R;

public class ViewExtendedRaisedButtonBottomBar extends AbsViewRaisedButtonBar {
    public ViewExtendedRaisedButtonBottomBar(Context context) {
        super(context);
    }

    public ViewExtendedRaisedButtonBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewExtendedRaisedButtonBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.raise_button_bottom_bar_ext;
    }

    @Override
    public void setNextButtonText(CharSequence text) {
        ((TextView) mContent.findViewById(R.id.next_button_big_text)).setText(text);
    }

    public void setNextButtonSubText(CharSequence text) {
        // An empty text hides the subtext and leaves its old content in place; a null text throws.
        if (text.length() != 0) {
            ((TextView) mContent.findViewById(R.id.next_button_small_text)).setText(text);
            mContent.findViewById(R.id.next_button_small_text).setVisibility(VISIBLE);
        } else {
            mContent.findViewById(R.id.next_button_small_text).setVisibility(GONE);
        }
    }

    /**
     * Always shows the subtext, even when the resource string is empty, unlike the CharSequence
     * overload.
     */
    public void setNextButtonSubText(Context context, @StringRes int res) {
        ((TextView) mContent.findViewById(R.id.next_button_small_text)).setText(context.getString(res));
        showSubText();
    }

    public void showSubText(boolean isVisible) {
        mContent.findViewById(R.id.next_button_small_text).setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void showSubText() {
        mContent.findViewById(R.id.next_button_small_text).setVisibility(VISIBLE);
    }

    public void hideSubText() {
        mContent.findViewById(R.id.next_button_small_text).setVisibility(GONE);
    }

    /**
     * Colours both lines of the extended button and leaves the base class's next_button untouched.
     */
    @Override
    public void setNextButtonTextColor(@ColorInt int color) {
        ((TextView) mContent.findViewById(R.id.next_button_big_text)).setTextColor(color);
        ((TextView) mContent.findViewById(R.id.next_button_small_text)).setTextColor(color);
    }
}
