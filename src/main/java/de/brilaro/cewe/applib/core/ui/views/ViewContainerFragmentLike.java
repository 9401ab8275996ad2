package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.UIStates;

/**
 * Shows a main view and the sub view opened from it, the way fragments of a master and its detail
 * do: on tablets side by side (the main view stays), on smartphones one at a time, the sub view
 * sliding in from the side of its direction.
 */
public class ViewContainerFragmentLike extends LinearLayout {

    private static final long SLIDE_MS = 250;

    private final boolean mTabletView;
    private final FrameLayout mMainFrame;
    private final FrameLayout mSubFrame;

    public ViewContainerFragmentLike(Context context) {
        this(context, null);
    }

    public ViewContainerFragmentLike(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mTabletView = UIProperties.IsScreenTablet();
        mMainFrame = new FrameLayout(context);
        mSubFrame = new FrameLayout(context);
        addView(mMainFrame, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, mTabletView ? 2 : 1));
        addView(mSubFrame, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, mTabletView ? 3 : 1));
        // on smartphones only one of the two is shown
        mSubFrame.setVisibility(mTabletView ? VISIBLE : GONE);
    }

    /**
     * Whether main and sub view are shown side by side.
     */
    public boolean isTabletView() {
        return mTabletView;
    }

    /**
     * The view everything starts from (e.g. the list of categories).
     */
    public void addMainView(View view) {
        mMainFrame.removeAllViews();
        mMainFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the view as the sub view, replacing the one shown; going forward it comes in from
     * the right, going back from the left.
     */
    public void addSubView(View view, UIStates.UIDirection direction) {
        mSubFrame.removeAllViews();
        mSubFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!mTabletView) {
            mMainFrame.setVisibility(GONE);
            mSubFrame.setVisibility(VISIBLE);
        }
        float from = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        view.setTranslationX(direction == UIStates.UIDirection.Backward ? -from : from);
        view.animate().translationX(0).setDuration(SLIDE_MS).start();
    }
}
