/*
 * Builds one title view per page of the pager's adapter in a horizontal row and keeps it in step
 * with the pager through a page change listener. Scrolling stores the current page and its offset,
 * scrolls the row and redraws; selecting a page dims the other titles. onDraw then draws the
 * indicator line from the stored position and offset. setViewPager must be called before any
 * titles appear, and notifyDataSetChanged again whenever the adapter's pages change.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of the page titles of a view pager, with a line under the current one that
 * follows the pager while it scrolls. Clicking a title shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    /**
     * Starts in the text colour. setTextColor resets it too, so setIndicatorColor must be called
     * after setTextColor for its colour to last.
     */
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private ViewPager mPager;
    /**
     * The page at the left of the pager's visible part, and the fraction (0 to below 1) scrolled
     * towards the next page. The listener writes both and onDraw reads them.
     */
    private int mCurrentPosition;
    private float mCurrentOffset;
    private boolean mSmoothScroll = true;
    private int mTextColor = Color.BLACK;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        // A view group skips onDraw unless told otherwise, and the indicator is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Converts dp sizes to pixels: at density 2 the line is 6 px high and the titles get 32 px
        // of side padding.
        mIndicatorHeight = Math.round(3 * density);
        mTabPadding = Math.round(16 * density);
        // the theme's text colour, so the titles read on the theme's background
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true)) {
            // A colour given by reference yields a resource id, whose default colour is taken; a
            // direct colour value is held in data.
            mTextColor = value.resourceId != 0 ? context.getResources().getColorStateList(value.resourceId, context.getTheme()).getDefaultColor() : value.data;
        }
        mIndicatorPaint.setColor(mTextColor);
    }

    /**
     * Shows the titles of the pager's pages and follows it.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from an earlier pager so its scrolling no longer moves this strip. The new
        // pager must not be null.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Whether clicking a title scrolls the pager to its page or jumps there.
     */
    public void setSmoothScroll(boolean smoothScroll) {
        mSmoothScroll = smoothScroll;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mIndicatorPaint.setColor(color);
        // Every child is a TextView, since notifyDataSetChanged adds only those.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(color);
        }
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Builds the titles again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        // Without a pager or adapter the row stays empty and onDraw draws nothing.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(mTextColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(mTabPadding, mTabPadding / 2, mTabPadding, mTabPadding / 2);
            // Each title captures its own page index.
            tab.setOnClickListener(v -> mPager.setCurrentItem(position, mSmoothScroll));
            mTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Puts the indicator on the current page with no offset, since the listener reports
        // nothing until the pager scrolls.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentOffset = 0;
        updateSelection(mCurrentPosition);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
            // The selected title is fully opaque and the others are at 70 %.
            mTabs.getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
        }
    }

    private void scrollToTab(int position, float offset) {
        // Guards against calls before the titles are built or after the adapter shrank.
        if (position < 0 || position >= mTabs.getChildCount()) {
            return;
        }
        View tab = mTabs.getChildAt(position);
        // For example, a 100 px title at 300 px, half scrolled, in a 500 px wide strip gives left
        // 350 and a scroll to 350 - 200 = 150, centring a title-wide span that starts at 350.
        int left = tab.getLeft() + Math.round(tab.getWidth() * offset);
        // keeps the current title near the middle
        smoothScrollTo(left - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without titles, or while the stored position lies past them until the
        // listener updates it.
        if (mTabs.getChildCount() == 0 || mCurrentPosition >= mTabs.getChildCount()) {
            return;
        }
        View current = mTabs.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // While scrolling, both ends slide toward the next title. A current title at 0–100, a next
        // one at 100–250 and offset 0.4 give a line from 40 to 160.
        if (mCurrentOffset > 0 && mCurrentPosition + 1 < mTabs.getChildCount()) {
            View next = mTabs.getChildAt(mCurrentPosition + 1);
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // Drawn along the bottom edge, mIndicatorHeight tall.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
