/*
 * Lays out a product information page with a headline, a subtitle, text blocks, a picture
 * slideshow and a bottom bar that carries the price and a next button. Subclasses supply every
 * text, the pictures and the article id through abstract getters, which the constructor calls at
 * once. Portrait mode shows the pictures in a swipeable ViewPager with indicators, and landscape
 * mode shows them in a vertical ListView. Shipping time, price, article title and disclaimer are
 * computed in a forked task and then applied to the views through main.runLater. The next button
 * runs whatever action setNextAction stored last.
 */
package de.brilaro.cewe.applib.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.BubbleTextPopupWindow;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewExtendedRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ViewNewPIP extends ConstraintLayout {
    protected AppCompatTextView mTextHeadline;
    private final AppCompatTextView mTextSubtitle;
    protected AppCompatTextView mTextInformation;
    protected AppCompatTextView mTextKeypoints;
    protected AppCompatTextView mTextDelivery;
    protected ViewPager mSlideshow;
    protected TabLayout mIndicators;
    protected ListView mListView;
    protected ArrayList<AppCompatImageView> mImages;
    protected ViewExtendedRaisedButtonBottomBar mBottomBar;
    /**
     * Read only when the next button is pressed, so an action set after construction still
     * applies; null makes the press do nothing.
     */
    protected Runnable mOnNextClick;

    protected void setNextAction(Runnable onNext){
        mOnNextClick = onNext;
    }

    protected abstract void init();

    /**
     * Subclass getters run here, before subclass field initializers and constructor bodies, so
     * they must not depend on state set there.
     */
    public ViewNewPIP(Context context) {
        super(context);
        inflate(context, R.layout.new_pip_layout, this);

        mTextHeadline = findViewById(R.id.new_pip_headline);
        mTextSubtitle = findViewById(R.id.new_pip_subtitle);
        mTextInformation = findViewById(R.id.new_pip_infotext);
        mTextKeypoints = findViewById(R.id.new_pip_key_points);
        mTextDelivery = findViewById(R.id.new_pip_delivery_time);
        mBottomBar = findViewById(R.id.new_pip_bottombar);

        // Depending on orientation, either the slideshow fields or mListView are set; the others
        // stay null.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initViewPager();
        } else {
            initListView();
        }

        mTextHeadline.setText(getHeadlineText());
        // A null subtitle hides the view with GONE so it takes no space. getSubtitleText is called
        // twice here and should return the same value both times.
        if(getSubtitleText() == null){
            mTextSubtitle.setVisibility(GONE);
        } else {
            mTextSubtitle.setText(getSubtitleText());
        }
        mTextInformation.setText(getInformationText());
        mTextKeypoints.setText(getKeypointsText());
        mBottomBar.show();

        // Lookups that may be slow run in the forked task, and the views are only updated inside
        // the main.runLater block.
        Forked.forkRun(() -> {
            final String deliveryTime = getShippingTime();
            final String priceText = getPriceText(context);
            String articleName = ProjectSpecifics.getArticleTitle(getContext(),getArticleId());
            String disclaimer = PriceDisclaimer.getShortDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true);
            BubbleTextPopupWindow window = new BubbleTextPopupWindow(getContext());
            mBottomBar.setNextButtonClickListener(v -> {
                Runnable onNext = mOnNextClick;
                if(onNext != null){
                    onNext.run();
                }
            });

            main.runLater(() -> {
                mTextDelivery.setText(deliveryTime);
                // The popup reports its open state to the bottom bar, and the bar's info icon
                // toggles the popup, which keeps the two in step.
                window.setOnToggleListener(mBottomBar::setToggleInfo);
                mBottomBar.setInfoClickListener(window::toggle);
                mBottomBar.showInfoIcon();
                mBottomBar.setNextButtonText(getNextButtonText());
                if(getNextButtonSubtext() != null){
                    mBottomBar.setNextButtonSubText(getNextButtonSubtext());
                }
                mBottomBar.setPriceText(priceText);
                // Tapping the popup content opens the price list going forward, limited to the
                // EVENTBOX categories, with this article's category passed along.
                window.setContentOnClickListener(true, view -> {
                    ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, UIController.getInstance(context)
                            , "Going to Pricelist", PriceListCategories.EVENTBOX.asList(), ArticleCategory.fromId(getArticleId()), null);
                });
                // The popup text is HTML: the title and price on one line, a blank line, then the
                // short disclaimer.
                window.setText(
                        articleName + " "+ priceText +
                        "<br><br>" + disclaimer);

            });

        });

    }

    /**
     * Returns the formatted delivery text, or an empty string when the article is not found or has
     * no shipping time.
     */
    protected String getShippingTime() {
        ArticleProvider articleProvider = UtilArticles.getArticleProvider(getContext());
        String shippingTime = null;
        try {
            shippingTime = UtilProductInfo.getFromToShippingTime(articleProvider.getArticleById(getArticleId()), articleProvider);
        } catch (EntityNotFoundException e) {
            e.printStackTrace();
        }
        String text;
        if (shippingTime != null) {
            text = getResources().getString(R.string.st_tile_delivery_in_days, shippingTime);
        } else {
            text = "";
        }
        return text;
    }

    protected abstract String getPriceText(Context context);

    protected abstract CharSequence getHeadlineText();

    protected abstract CharSequence getKeypointsText();

    protected abstract CharSequence getInformationText();

    /**
     * May return null to hide the subtitle.
     */
    protected abstract CharSequence getSubtitleText();

    protected abstract Drawable[] getSlideshowPictures();

    protected abstract int getArticleId();

    protected abstract CharSequence getNextButtonText();

    /**
     * May return null to leave the bar's subtext unset.
     */
    protected abstract CharSequence getNextButtonSubtext();

    protected void initViewPager() {
        mSlideshow = findViewById(R.id.new_pip_slideshow);
        mIndicators = findViewById(R.id.new_pip_slideshow_indicators);
        mImages = new ArrayList<>();
        // Asking parents not to intercept keeps swipes inside the pager; returning false lets the
        // pager still handle the touch itself.
        mSlideshow.setOnTouchListener((v, event) -> {
            mSlideshow.requestDisallowInterceptTouchEvent(true);
            return false;
        });
        Drawable[] pictures = getSlideshowPictures();
        if (pictures.length > 0) {
            // Slide height follows the first picture's aspect ratio at full screen width. A
            // picture 800 wide and 600 high gives a ratio of 0.75, so a 1080-pixel-wide screen
            // gets an 810-pixel-tall pager. The context must be an Activity for the screen-size
            // lookup.
            float ratio = pictures[0].getMinimumHeight() / (float) pictures[0].getMinimumWidth();
            Point screenSize = new Point();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(screenSize);
            mSlideshow.getLayoutParams().height = (int) (screenSize.x * ratio);
            mSlideshow.requestLayout();
        }
        mImages = new ArrayList<>();
        // One image view is made per picture up front, and the adapter only attaches and detaches
        // these same views.
        List<Drawable> images = new ArrayList<>(Arrays.asList(getSlideshowPictures()));

        for (final Drawable picture : images) {
            AppCompatImageView imageView = new AppCompatImageView(getContext());
            imageView.setImageDrawable(picture);
            mImages.add(imageView);
        }
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mImages.get(position));
                return mImages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Pages are the image views themselves, so object identity is the match.
                return view == o;
            }
        };
        mSlideshow.setAdapter(adapter);
        mSlideshow.setCurrentItem(0);
        // Passing true lets the indicators refresh when the adapter's data changes.
        mIndicators.setupWithViewPager(mSlideshow, true);
    }

    protected void initListView() {
        mListView = findViewById(R.id.new_pip_slides_sideview);
        BaseAdapter adapter = new BaseAdapter() {
            // A copy of the pictures taken when the adapter is created.
            private ArrayList<Drawable> mList = new ArrayList<>(Arrays.asList(getSlideshowPictures()));

            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Object getItem(int position) {
                // getView reads mList directly, so these return placeholders.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Drawable drawable = mList.get(position);
                // Row height is the picture's aspect ratio times the list's measured width: a
                // picture 400 wide and 300 high on a 600-pixel list gives a 450-pixel row.
                float ratio = drawable.getMinimumHeight() / (float) drawable.getMinimumWidth();
                // A recycled row that is already an image view is reused, with its drawable and
                // height updated in place.
                if(convertView instanceof AppCompatImageView){
                    ((AppCompatImageView) convertView).setImageDrawable(drawable);
                    convertView.getLayoutParams().height = (int) (ratio * mListView.getMeasuredWidth());
                    return convertView;
                }
                AppCompatImageView imageView = new AppCompatImageView(getContext());
                imageView.setImageDrawable(drawable);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (ratio * mListView.getMeasuredWidth())
                ));
                return imageView;
            }
        };
        mListView.setAdapter(adapter);
        requestLayout();
    }

}
