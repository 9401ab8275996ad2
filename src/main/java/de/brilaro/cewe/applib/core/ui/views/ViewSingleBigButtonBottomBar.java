package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A bar at the bottom of a screen with one big button across it (or of a given width, centred).
 * It starts shown; hide and show slide it out and in.
 */
public class ViewSingleBigButtonBottomBar extends FrameLayout {

    private static final int BAR_HEIGHT_DP = 64;
    private static final int BUTTON_MARGIN_DP = 8;
    private static final long ANIMATION_MS = 200;

    private final Button mButton;

    /**
     * The height of the bar, for content that must stay reachable above it.
     */
    public static int getBottomBarHeight() {
        return UIProperties.dipToPix(BAR_HEIGHT_DP);
    }

    /**
     * A bar whose button spans the bar.
     */
    public ViewSingleBigButtonBottomBar(Context context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * @param buttonWidth the width of the centred button in pixels
     */
    public ViewSingleBigButtonBottomBar(Context context, int buttonWidth) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBottomBarHeight()));
        mButton = new Button(context);
        int margin = UIProperties.dipToPix(BUTTON_MARGIN_DP);
        LayoutParams lp = new LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        lp.setMargins(margin, margin, margin, margin);
        addView(mButton, lp);
        setBarBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getBottomBarHeight(), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        mButton.setText(text);
    }

    public void setBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setOnClickActionButton(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setActionButtonEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    /**
     * Slides the bar in from the bottom.
     */
    public void show() {
        animate().cancel();
        if (getVisibility() == View.VISIBLE && getTranslationY() == 0) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setTranslationY(getBottomBarHeight());
        }
        setVisibility(View.VISIBLE);
        animate().translationY(0).setDuration(ANIMATION_MS).start();
    }

    /**
     * Slides the bar out to the bottom.
     */
    public void hide() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        animate().translationY(getBottomBarHeight()).setDuration(ANIMATION_MS).withEndAction(() -> setVisibility(View.GONE)).start();
    }
}
