/*
 * Shows a list of image ids as swipeable pages over the screen. zoomImageFromThumb replaces the
 * ids, makes the inner adapter rebuild every page and shows the view, scaling it up from the
 * thumbnail's size. The adapter creates each page with the padding set at that moment and loads
 * its image on a thread of its own through ExpandedImageView.loadInto. Those threads are kept in
 * mLoaders and interrupted whenever the images are replaced or the view closes.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * Several images of one thing (the preview pages of a design), enlarged from a thumbnail and
 * paged through by swiping, with a bar holding a next button below them. Back (or a click, if
 * enabled) closes it. Hidden while nothing is enlarged.
 */
public class ExpandedViewPager extends FrameLayout {

    private final ViewPager mPager;
    private final FrameLayout mBottomBar;
    private final Button mNextButton;
    /**
     * The ids the adapter pages through. ViewPager needs the adapter's count to stay in step, so
     * this changes only together with a notifyDataSetChanged.
     */
    private final List<Id> mImages = new ArrayList<>();
    /**
     * Holds one thread per page created since the last stopLoading. Finished threads stay in the
     * list until then, and interrupting them has no effect.
     */
    private final List<Thread> mLoaders = new ArrayList<>();
    /**
     * Applied to a page when the adapter creates it, so a change reaches only pages created
     * afterwards.
     */
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private boolean mClickToClose = true;
    private int mBottomBarVisibility = View.GONE;

    public ExpandedViewPager(UIController<?> controller) {
        super(controller.getContext());
        mPager = new ViewPager(getContext());
        mPager.setAdapter(new ImagesAdapter());
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBottomBar = new FrameLayout(getContext());
        mNextButton = new Button(getContext());
        mNextButton.setText(R.string.button_next);
        mBottomBar.addView(mNextButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        addView(mBottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBottomBar.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    /**
     * Whether a click on an image closes the view.
     */
    public void setClickToCloseEnabled(boolean enabled) {
        mClickToClose = enabled;
    }

    /**
     * The visibility of the bar with the next button while images are shown.
     */
    public void setBottomBarVisibility(int visibility) {
        mBottomBarVisibility = visibility;
        if (getVisibility() == View.VISIBLE) {
            mBottomBar.setVisibility(visibility);
        }
    }

    public void setNextButtonClickListener(OnClickListener listener) {
        mNextButton.setOnClickListener(listener);
    }

    /**
     * Shows the images, the first one first, growing out of the thumbnail.
     */
    public void zoomImageFromThumb(View thumb, List<Id> images) {
        // Interrupts the loads for the previous images, whose pages are about to be dropped.
        stopLoading();
        mImages.clear();
        mImages.addAll(images);
        // Because getItemPosition returns POSITION_NONE, this destroys every existing page and
        // creates new ones, so no page keeps an image from the old list.
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        setVisibility(View.VISIBLE);
        bringToFront();
        mBottomBar.setVisibility(mBottomBarVisibility);
        // Scales only when both views are laid out. For example, a 200 px wide thumbnail under a
        // 1000 px wide view starts at scale 0.2 and grows to 1 in 300 ms.
        if (thumb != null && thumb.getWidth() > 0 && getWidth() > 0) {
            setScaleX((float) thumb.getWidth() / getWidth());
            setScaleY((float) thumb.getHeight() / getHeight());
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }

    /**
     * Closes the images.
     *
     * @return true when images were shown, so the back press is used up
     */
    public boolean onBackButtonPress() {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        // The pages stay in the pager, and mImages keeps its ids until the next zoomImageFromThumb
        // replaces them.
        stopLoading();
        setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        return true;
    }

    private void stopLoading() {
        for (Thread loader : mLoaders) {
            loader.interrupt();
        }
        mLoaders.clear();
    }

    private final class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new view for each page. The page object returned is this view itself,
            // which isViewFromObject relies on.
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            // Reads mClickToClose at click time, so setClickToCloseEnabled also affects pages
            // already created.
            image.setOnClickListener(v -> {
                if (mClickToClose) {
                    onBackButtonPress();
                }
            });
            container.addView(image);
            // Before the first layout the container is 0 by 0, so the display size is the smallest
            // size requested. For example, a 1080 px wide display loads for 1080 px.
            int width = Math.max(container.getWidth(), getResources().getDisplayMetrics().widthPixels);
            int height = Math.max(container.getHeight(), getResources().getDisplayMetrics().heightPixels);
            // Sets the image only while the page is still in the pager: destroyItem removes it, so
            // a late load for a page swiped away is dropped.
            mLoaders.add(ExpandedImageView.loadInto(image, mImages.get(position), width, height, () -> image.getParent() != null));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // the images change all at once
            return POSITION_NONE;
        }
    }
}
