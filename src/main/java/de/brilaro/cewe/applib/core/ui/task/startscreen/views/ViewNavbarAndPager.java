package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import de.brilaro.cewe.applib.core.ui.views.PagerSlidingTabStrip;

/**
 * A bar with the titles of the pages above a pager of them; clicking a title shows its page, and
 * the bar follows the pager.
 */
public class ViewNavbarAndPager extends LinearLayout {

    private final PagerSlidingTabStrip mNavbar;
    private final ViewPager2 mPager;

    public ViewNavbarAndPager(Context context) {
        this(context, null);
    }

    public ViewNavbarAndPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mNavbar = new PagerSlidingTabStrip(context);
        mPager = new ViewPager2(context);
        mPager.setId(generateViewId());
        addView(mNavbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public PagerSlidingTabStrip getNavbar() {
        return mNavbar;
    }

    public ViewPager2 getPager() {
        return mPager;
    }

    /**
     * Shows the pages of the adapter; the bar shows their titles.
     */
    public void setAdapter(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
        mNavbar.setViewPager(mPager);
    }
}
