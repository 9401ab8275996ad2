package de.brilaro.android.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionMenu;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.UIController;
import de.brilaro.android.views.filepicker.IconFactory;

import static de.brilaro.android.core.ui.UIProperties.dipToPix;

/**
 * Contains a floating action menu and a bottom bar with a text.
 */
public abstract class AbsViewFabActionBar extends ViewGroup {

    /**
     * Holds a color resource id, or -1 when no enabled/disabled pair was given through
     * setColorActionButton(int, int); setActionButtonEnabled recolors only when the matching value
     * is not -1.
     */
    protected UIController mController;
    private int mColorEnabled = -1;  //only to check for enabled. like a cache
    private int mColorDisabled = -1; //only to check for disabled. like a cache

    protected FloatingActionMenu mFloatingActionMenu;
    private View mViewFadeBackground;
    protected TextView mViewBottomText;
    protected int mNrOfTextLines;
    private Drawable mClosedMenuDrawable;

    public AbsViewFabActionBar(UIController controller, int nrOfTextLines) {
        super(controller.getContext());
        this.mController = controller;
        this.mNrOfTextLines = nrOfTextLines;

        // While visible, this view swallows a down touch to close an open menu, so the touch does
        // not reach the bar or anything beneath. With the menu closed or the view hidden, touches
        // are dispatched as usual.
        mViewFadeBackground = new View(mController.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // a touch on the visible background closes an opened menu
                if (getVisibility() == View.VISIBLE) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mFloatingActionMenu.isOpened()) {
                            closeMenu(true);
                            return true;
                        }
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        mViewFadeBackground.setVisibility(GONE);
        mViewFadeBackground.setBackgroundColor(0x55FFFFFF);

        mViewBottomText = new TextView(mController.getContext());
        mViewBottomText.setText("test");
        mViewBottomText.setBackgroundColor(0xEA1F1F1F);
        mViewBottomText.setTextColor(Color.WHITE);
        mViewBottomText.setTextSize(22);
        mViewBottomText.setGravity(Gravity.CENTER_VERTICAL);

        mViewBottomText.setPadding(dipToPix(10), 0, dipToPix(10), 0);
        ViewCompat.setElevation(mViewBottomText, dipToPix(2));
        mViewBottomText.setVisibility(GONE);
        addView(mViewBottomText); //dont change - position, other wise the text is above the fab

        // dont change - position of the mViewFadeBackground: after the mViewText, because the disptchtouchevent
        // requires it properly, see above
        addView(mViewFadeBackground);

        // Inflated without a parent; addView then gives it this group's default layout params.
        mFloatingActionMenu = (FloatingActionMenu) LayoutInflater.from(mController.getContext()).inflate(R.layout.fab_menu, null, false);
        addView(mFloatingActionMenu);

        // The menu starts hidden and without icon animation; show() reveals it with an animation.
        mFloatingActionMenu.hideMenu(false);
        mFloatingActionMenu.setIconAnimated(false);
        mFloatingActionMenu.setOnMenuToggleListener(
                opened -> mViewFadeBackground.setVisibility(opened ? VISIBLE : GONE));

        // Elevations are menu 4, fade 3, bar text 2 (dp), so the fade covers the bar but never the
        // menu.
        ViewCompat.setElevation(mFloatingActionMenu, dipToPix(4));
        ViewCompat.setElevation(mViewFadeBackground, dipToPix(3));
    }

    public AbsViewFabActionBar(UIController controller) {
        this(controller, 1);
    }

    protected abstract void onFabActionBarLayout(boolean changed, int l, int t, int r, int b);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The fade spans from this group's origin to (r, b). The bar and menu are placed by the
        // subclass.
        mViewFadeBackground.layout(0, 0, r, b);
        onFabActionBarLayout(changed, l, t, r, b);
    }

    protected abstract void onFabActionBarMeasure(int widthMeasureSpec, int heightMeasureSpec);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sized exactly to the controller, not to the specs given to this group, so the fade
        // covers the whole controller area.
        mViewFadeBackground.measure(MeasureSpec.makeMeasureSpec(mController.getWidth(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mController.getHeight(), MeasureSpec.EXACTLY));

        onFabActionBarMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void show() {
        // Already visible: returns early so the slide-in is not restarted.
        if (mViewBottomText.getVisibility() == View.VISIBLE) return;

        // Slides up from one bar height below its place. For example, a measured height of 120 px
        // starts 120 px lower. Before the first measure the height is 0 and nothing visibly moves.
        TranslateAnimation a = new TranslateAnimation(
                0, 0, mViewBottomText.getMeasuredHeight(),
                0);

        UIProperties.SetDefaultSettingsAnimation(a);

        mViewBottomText.startAnimation(a);
        mViewBottomText.setVisibility(VISIBLE);
        mFloatingActionMenu.showMenu(true);
    }

    public void setOnClickListenerForText(View.OnClickListener l) {
        mViewBottomText.setOnClickListener(l);
    }

    @Override
    public boolean isShown() {
        // True only when both the bar and the menu are visible. Ancestor visibility is not
        // checked.
        return mViewBottomText.getVisibility() == VISIBLE && mFloatingActionMenu.getVisibility() == VISIBLE;
    }

    /**
     * The enabled flag is set even when no color pair is cached. In that case the button keeps its
     * current color.
     */
    public void setActionButtonEnabled(boolean enabled) {
        mFloatingActionMenu.setEnabled(enabled);
        if (!enabled && mColorDisabled != -1) {
            setColorActionButton(mColorDisabled);
        } else if (enabled && mColorEnabled != -1) {
            setColorActionButton(mColorEnabled);
        }

    }

    /**
     * Util method to call setText with <code>text</code> to the generated bottom
     * text field.
     *
     * @param text
     */
    public void setText(String text) {
        mViewBottomText.setText(text);
    }

    /**
     * see {@link #setText(String)}
     *
     * @param text
     */
    public void setText(Spanned text) {
        mViewBottomText.setText(text);
    }

    /**
     * Util method to call setBackgroundColor with <code>color</code> to the generated bottom
     * bar.
     *
     * @param colorRes the id of the resource, like R.color.my.
     *                 NOTE: this is _not_ the retrieved color id!
     */
    public void setColorBarBackground(@ColorRes int colorRes) {
        mViewBottomText.setBackgroundColor(ContextCompat.getColor(mController.getContext(), colorRes));
    }

    /**
     * Util method to call setBackgrounDrawable with <code>drawable</code> to the generated bottom
     * text field
     *
     * @param drawable
     */
    public void setBarBackground(Drawable drawable) {
        mViewBottomText.setBackgroundDrawable(drawable);
    }

    /**
     * @param color the PLAIN INTEGER to set!!! A color as 0xFFFFFFFF.
     */
    public void setTextColor(int color) {
        mViewBottomText.setTextColor(color);
    }

    public abstract int getBottomBarHeight();

    /**
     * @param colorRes the resourceID containing the color.
     */
    public void setColorActionButton(@ColorRes int colorRes) {
        mFloatingActionMenu.setMenuButtonColorNormal(ContextCompat.getColor(mController.getContext(), colorRes));
    }

    /**
     * sets explicitly the menu button colors
     *
     * @param enabledRes  color of enabled button
     * @param disabledRes color of disabled button
     */
    public void setColorActionButton(@ColorRes int enabledRes, @ColorRes int disabledRes) {
        // Both ids are cached for setActionButtonEnabled. The disabled color also serves as the
        // pressed and ripple color.
        mColorEnabled = enabledRes;
        mColorDisabled = disabledRes;
        mFloatingActionMenu.setMenuButtonColorNormal(ContextCompat.getColor(mController.getContext(), enabledRes));
        mFloatingActionMenu.setMenuButtonColorPressed(ContextCompat.getColor(mController.getContext(), disabledRes));
        mFloatingActionMenu.setMenuButtonColorRipple(ContextCompat.getColor(mController.getContext(), disabledRes));
    }

    /**
     * Sets the icon of the menu button.
     *
     * @param iconRes the drawable resource of the icon
     */
    public void setIconActionButton(int iconRes) {
        // Kept so closeMenu can put this icon back.
        mClosedMenuDrawable = ContextCompat.getDrawable(mController.getContext(), iconRes);
        mFloatingActionMenu.getMenuIconView().setImageDrawable(mClosedMenuDrawable);
    }

    public void setIconForOpenMenu(int iconRes) {
    }

    public void setIconActionButtonWithTint(int iconRes, int colorRes) {
        // The bitmap is drawn 100 dp tall in white and then tinted with the color state list, so
        // button state changes recolor the icon.
        int action_bar_height = dipToPix(100);
        Bitmap bmp = IconFactory.createIconSimple(getContext(), action_bar_height, Color.WHITE, iconRes);
        mClosedMenuDrawable = DrawableCompat.wrap(new BitmapDrawable(bmp));
        DrawableCompat.setTintList(mClosedMenuDrawable, AppCompatResources.getColorStateList(mController.getContext(), colorRes));
        mFloatingActionMenu.getMenuIconView().setImageDrawable(mClosedMenuDrawable);
    }

    public void setMenuButtonLabelText(String text) {
        mFloatingActionMenu.setMenuButtonLabelText(text);
    }

    public void closeMenu(boolean animate) {
        // Also hides the fade. The closed icon is restored only if one of the setIconActionButton
        // methods stored one.
        mFloatingActionMenu.close(animate);
        mViewFadeBackground.setVisibility(GONE);
        if (mClosedMenuDrawable != null)
            mFloatingActionMenu.getMenuIconView().setImageDrawable(mClosedMenuDrawable);
    }

    public void setOnClickActionButton(final View.OnClickListener l) {
        mFloatingActionMenu.setOnMenuButtonClickListener(
                view -> {
                    // Checked on each click rather than at registration, so clicks on a disabled
                    // menu are dropped. A null listener is ignored.
                    boolean enabled = mFloatingActionMenu.isEnabled();
                    if (enabled && l != null) l.onClick(view);
                });
    }
}
