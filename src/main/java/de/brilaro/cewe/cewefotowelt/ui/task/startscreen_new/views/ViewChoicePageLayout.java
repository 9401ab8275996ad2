package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.cewefotowelt.databinding.StartDisclaimerBinding;
import de.brilaro.cewe.cewefotowelt.databinding.StartScrollviewAndContentBinding;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.core.concurrent.Forked;

import org.slf4j.LoggerFactory;

/**
 * The scrolling body of a start screen page: a column of teaser, tiles and footer, a price
 * disclaimer below them, a progress bar while tiles are made, and decor views over the page.
 * A page with snap lines comes to rest at the nearest line when the user lets go.
 */
public class ViewChoicePageLayout extends FrameLayout implements IParentScrollController {

    private final StartScrollviewAndContentBinding mBinding;
    private StartDisclaimerBinding mDisclaimer;
    private SnapLines mSnapLines;
    private Runnable mSnap;

    public ViewChoicePageLayout(Context context) {
        super(context);
        mBinding = StartScrollviewAndContentBinding.inflate(LayoutInflater.from(context), this, false);
        mBinding.waiting.setVisibility(GONE);
        addView(mBinding.getRoot(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBinding.scrollview.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // a finger that catches the page stops the snap
                removeCallbacks(mSnap);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                snap();
            }
            return false;
        });
    }

    /**
     * Waits until the layout is loaded.
     */
    public void isLoaded() {
        // the layout is inflated in the constructor: nothing to wait for
    }

    /**
     * @return the column that holds teaser, tiles and footer
     */
    public LinearLayout getContent() {
        return mBinding.content;
    }

    /**
     * @return the frame over the whole page, which holds the decor views
     */
    public RelativeLayout getOuterContentFrame() {
        return mBinding.contentFrame;
    }

    public void addViewToContent(View view, ViewGroup.LayoutParams params) {
        mBinding.content.addView(view, params);
    }

    public void addDecorView(View view, RelativeLayout.LayoutParams params) {
        mBinding.contentFrame.addView(view, params);
    }

    /**
     * Shows the progress bar while tiles are made; may be called from any thread.
     */
    public void setWaiting(boolean waiting) {
        main.run(() -> mBinding.waiting.setVisibility(waiting ? VISIBLE : GONE));
    }

    public int getContentScrollY() {
        return mBinding.scrollview.getScrollY();
    }

    @Override
    public void scrollToPosition(int x, int y, boolean animated) {
        if (animated) {
            mBinding.scrollview.smoothScrollTo(x, y);
        } else {
            mBinding.scrollview.scrollTo(x, y);
        }
    }

    public void setSnapLines(SnapLines snapLines) {
        mSnapLines = snapLines;
    }

    private void snap() {
        final SnapLines lines = mSnapLines;
        if (lines == null) {
            return;
        }
        // after the fling has settled: the page stays where it is from one frame to the next
        removeCallbacks(mSnap);
        mSnap = new Runnable() {
            private int mLastY = Integer.MIN_VALUE;

            @Override
            public void run() {
                final int y = getContentScrollY();
                if (y != mLastY) {
                    mLastY = y;
                    postOnAnimation(this);
                    return;
                }
                final int target = lines.snap(y);
                if (target != y) {
                    scrollToPosition(0, target, true);
                }
            }
        };
        postOnAnimation(mSnap);
    }

    /**
     * Shows the price disclaimer of the config below the content; a click on it opens the price
     * list. With a teaser the disclaimer sits at the end of the column, else it stays below the
     * scrolling part.
     */
    public void setDisclaimerConfig(DisclaimerConfig config, boolean hasTeaser) {
        if (mDisclaimer != null) {
            ((ViewGroup) mDisclaimer.getRoot().getParent()).removeView(mDisclaimer.getRoot());
            mDisclaimer = null;
        }
        if (config == null || !config.isShown()) {
            return;
        }
        final StartDisclaimerBinding disclaimer = StartDisclaimerBinding.inflate(LayoutInflater.from(getContext()));
        mDisclaimer = disclaimer;
        if (hasTeaser) {
            mBinding.content.addView(disclaimer.getRoot());
        } else {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mBinding.contentFrame.addView(disclaimer.getRoot(), params);
            // the tiles scroll above it, the last one not hidden under it
            ((RelativeLayout.LayoutParams) mBinding.scrollview.getLayoutParams()).addRule(RelativeLayout.ABOVE, disclaimer.getRoot().getId());
        }
        if (config.getPriceListCategories() != null) {
            disclaimer.disclaimer.setOnClickListener(v -> ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
                    UIController.getInstance(getContext()), "disclaimer", config.getPriceListCategories(), config.getCategory(), null));
        }
        Forked.fork(() -> {
            try {
                final String text = PriceDisclaimer.getPriceDisclaimer(getContext(), config.getType(), true);
                main.run(() -> disclaimer.disclaimer.setText(text));
            } catch (Exception e) {
                LoggerFactory.getLogger(ViewChoicePageLayout.class).warn("no price disclaimer", e);
            }
        });
    }
}
