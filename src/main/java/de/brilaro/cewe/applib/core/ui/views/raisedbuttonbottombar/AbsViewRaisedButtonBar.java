/*
 * Bar view that inflates a layout chosen by the subclass into itself. The layout holds a price
 * text, an action button in a text form and an icon form, and an info icon that can be toggled.
 * The content starts hidden and is shown or hidden as one block, either with a slide transition or
 * without one. Both button forms share the click listener and the enabled state. Once an icon is
 * set, the icon form replaces the text form. The layout must contain the ids looked up in init, or
 * later setters fail on a null view.
 */
package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public abstract class AbsViewRaisedButtonBar extends FrameLayout {
    protected View mContent;
    private AppCompatTextView mPriceView;
    private View mNextButton;
    private AppCompatImageView mNextButtonWithIcon;

    private AppCompatImageView mInfoIcon;
    /**
     * Remembers the last info state so that showInfoIcon can reapply the matching image.
     */
    private boolean mToggledOn;

    private final int icon_off = R.drawable.ico_info_small_outline;
    private final int icon_on = R.drawable.ico_info_active;

    /**
     * Called through init from the base constructor, before subclass fields are initialised, so an
     * implementation must return a constant and not read instance state.
     */
    protected abstract int getLayoutRes();

    public AbsViewRaisedButtonBar(Context context) {
        super(context);
        init();
    }

    public AbsViewRaisedButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsViewRaisedButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Inflated with this view as the parent for layout params but not attached, then added
        // explicitly with addView.
        mContent = LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, false);
        addView(mContent);
        // Starts GONE, so nothing shows until show or showWithoutTransition is called.
        mContent.setVisibility(View.GONE);

        mPriceView = (AppCompatTextView) mContent.findViewById(R.id.price);
        mNextButton = mContent.findViewById(R.id.next_button);

        mNextButtonWithIcon = (AppCompatImageView) mContent.findViewById(R.id.next_button_icon);

        mInfoIcon = (AppCompatImageView) mContent.findViewById(R.id.bottom_bar_info_icon);

        mToggledOn = false;
    }

    public void setPriceText(CharSequence text) {
        mPriceView.setText(text);
    }

    /**
     * Requires next_button to be a TextView in the layout; the extended bar overrides this to
     * target its own text view.
     */
    public void setNextButtonText(CharSequence text) {
        ((TextView) mNextButton).setText(text);
    }

    /**
     * Both forms get the listener, so clicks work whichever form is currently visible.
     */
    public void setNextButtonClickListener(OnClickListener listener) {
        mNextButton.setOnClickListener(listener);
        mNextButtonWithIcon.setOnClickListener(listener);
    }

    public void setNextButtonTextColor(@ColorInt int color) {
        ((TextView) mNextButton).setTextColor(color);
    }

    public void setInfoClickListener(OnClickListener listener) {
        // The listener is only used at click time, so a null listener fails on click, not here.
        mInfoIcon.setOnClickListener(view -> {
            listener.onClick(view);
        });
    }

    public void setToggleInfo(boolean toggledOn) {
        if (toggledOn) {
            mInfoIcon.setImageResource(icon_on);
        } else {
            mInfoIcon.setImageResource(icon_off);
        }
        mToggledOn = toggledOn;
    }

    public void showInfoIcon() {
        mInfoIcon.setVisibility(View.VISIBLE);
        // Reapplies the image for the stored toggle state after the icon becomes visible.
        setToggleInfo(mToggledOn);
    }

    public void hideInfoIcon() {
        mInfoIcon.setVisibility(View.GONE);
    }

    public void setPriceViewClickListener(OnClickListener listener) {
        mPriceView.setOnClickListener(listener);
        // Also replaces the price view's background with the blue_if_clicked drawable.
        mPriceView.setBackgroundDrawable(getContext().getDrawable(R.drawable.blue_if_clicked));
    }

    public int getBottomBarHeight() {
        // A fixed 50 dp converted to pixels, independent of the inflated layout's measured height.
        return UIProperties.dipToPix(50);
    }

    public void setColorBarBackground(@ColorRes int color) {
        mContent.setBackgroundColor(getContext().getResources().getColor(color));
    }

    public void show() {
        // The transition is started before the visibility change so that the change is animated as
        // a slide; hide follows the same order.
        TransitionManager.beginDelayedTransition(this, new Slide());
        mContent.setVisibility(VISIBLE);
    }

    public void showWithoutTransition() {
        mContent.setVisibility(VISIBLE);
    }

    public void hide() {
        TransitionManager.beginDelayedTransition(this, new Slide());
        mContent.setVisibility(GONE);
    }

    /**
     * sets the icon of the action button. An action Button without icon is an textView.
     *
     * @param resIdOfIcon the RessourceId of the Icon for the Button
     * @param colorRes    the ColorRessourceId of a colorStateList
     */
    public void setIconActionButtonWithTint(@DrawableRes int resIdOfIcon, @ColorRes int colorRes) {
        Drawable icon = ContextCompat.getDrawable(getContext(), resIdOfIcon);
        // Wrapped so that DrawableCompat tinting can be applied to it.
        icon = DrawableCompat.wrap(icon);
        final ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), colorRes);
        DrawableCompat.setTintList(icon, colorStateList);
        setIconActionButton(icon);
    }

    /**
     * sets the icon of the action button. An action Button without icon is an textView.
     *
     * @param resIdOfIcon the RessourceId of the Icon for the Button
     */
    public void setIconActionButton(@DrawableRes int resIdOfIcon) {
        Drawable icon = ContextCompat.getDrawable(getContext(), resIdOfIcon);
        icon = DrawableCompat.wrap(icon);
        setIconActionButton(icon);
    }

    public void setIconActionButton(Drawable icon) {
        mNextButtonWithIcon.setImageDrawable(icon);
        // Hides the text button; nothing in this class makes it visible again.
        mNextButton.setVisibility(View.GONE);
        mNextButtonWithIcon.setVisibility(View.VISIBLE);
    }

    public void setActionButtonEnabled(boolean value) {
        mNextButton.setEnabled(value);
        mNextButtonWithIcon.setEnabled(value);
    }

    public void setBarBackground(final Drawable barBackground) {
        mContent.setBackground(barBackground);
    }

    public void setPriceViewTextColor(@ColorRes int priceViewTextColor) {
        mPriceView.setTextColor(getContext().getResources().getColor(priceViewTextColor));
    }

    public AppCompatTextView getPriceView() {
        return mPriceView;
    }

    /**
     * Shows the price and shipping strings on two lines. Example: "10 €" (lenPrice 4) and "incl.
     * shipping" combine to "10 €<br>incl. shipping". fromHtml turns the break into one character
     * at index 4, so the price spans 0 to 4 and the shipping text starts at 5 (lenPrice + 1). The
     * shipping line is set to 12 dp and gray. lenPrice is measured on the raw string, so the spans
     * line up only when the price string renders to the same length.
     */
    public void setFormattedPriceText(final String priceTextFormatted, final String shippingTextFormatted) {
        final String combinedHtml = String.format("%s<br>%s", priceTextFormatted, shippingTextFormatted);
        final Spanned spanned = Html.fromHtml(combinedHtml);
        final int len = spanned.length();
        final int lenPrice = priceTextFormatted.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, lenPrice, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.NORMAL), 0, lenPrice, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), lenPrice + 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(UIProperties.dipToPix(12)), lenPrice + 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.GRAY), lenPrice + 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setPriceText(builder);
    }

    /**
     * Splits the row by weight. For example, 0.7 gives both button forms weight 0.7 and the info
     * part 0.3. Values outside (0, 1] change nothing and return false. The casts require the
     * parent of these views to be a LinearLayout.
     */
    public boolean setNextButtonWidthInPercentage(float percentage) {
        if (0 < percentage && percentage <= 1) {
            LinearLayout.LayoutParams paramsNextbutton = (LinearLayout.LayoutParams) mNextButton.getLayoutParams();
            paramsNextbutton.weight = percentage;
            LinearLayout.LayoutParams paramsNextbuttonIcon = (LinearLayout.LayoutParams) mNextButtonWithIcon.getLayoutParams();
            paramsNextbuttonIcon.weight = percentage;
            LinearLayout.LayoutParams paramsInfopart = (LinearLayout.LayoutParams) findViewById(R.id.bottom_bar_info_part).getLayoutParams();
            paramsInfopart.weight = 1 - percentage;
            return true;
        } else {
            return false;
        }
    }
}
