package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.view.View;

import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;

import std.Optional;
import std.datasource.DTO;

/**
 * How a ViewDesignChooserPB looks and acts: its background, columns and paddings (null paddings
 * take the chooser's defaults), whether the explaining header is shown, and, through its view
 * creator, the preview cells, the view shown over the grid (e.g. the zoomed previews) and what a
 * tap on a preview does.
 */
public class DesignChooserPBConfig {

    /**
     * Makes the chooser's views.
     *
     * @param <T> the type of the view shown over the grid
     */
    public interface ViewCreator<T extends View> {
        T createExtraView(UIController uiController);

        ViewImageWithDesignInfo createViewImageWithDesignInfo(Context context, IFeatureDescriptionProvider featureDescriptionProvider);

        /**
         * @return whether the extra view consumed the back press
         */
        boolean onBackButtonPress(T extraView);

        void setClickListenerForDownload(T extraView, ViewImage2 viewImage, Optional<DTO> dtOnlineAsset,
                                         DataSourceOnlineAssetsTransaction.PreviewOrientation orientation, UIController controller,
                                         ViewDesignChooserPB.OnStyleSelectedListener styleSelectedListener);
    }

    private int mDrawableIdBackground;
    private int mDesiredColumnCount = 2;
    private Integer mPaddingHorizontal;
    private Integer mPaddingVertical;
    private Integer mPaddingBetweenChildren;
    private boolean mShowHeader = true;
    private ViewDesignChooserPB.OnStyleSelectedListener mOnStyleSelectedListener;
    private ViewCreator<View> mViewCreator;
    private View mExtraView;

    public int getDrawableIdBackground() {
        return mDrawableIdBackground;
    }

    public void setDrawableIdBackground(int drawableIdBackground) {
        mDrawableIdBackground = drawableIdBackground;
    }

    /**
     * @return the number of columns of the grid, 1 or 2
     */
    public int getDesiredColumnCount() {
        return mDesiredColumnCount;
    }

    public void setDesiredColumnCount(int desiredColumnCount) {
        mDesiredColumnCount = desiredColumnCount;
    }

    public Integer getPaddingHorizontal() {
        return mPaddingHorizontal;
    }

    public void setPaddingHorizontal(Integer paddingHorizontal) {
        mPaddingHorizontal = paddingHorizontal;
    }

    public Integer getPaddingVertical() {
        return mPaddingVertical;
    }

    public void setPaddingVertical(Integer paddingVertical) {
        mPaddingVertical = paddingVertical;
    }

    public Integer getPaddingBetweenChildren() {
        return mPaddingBetweenChildren;
    }

    public void setPaddingBetweenChildren(Integer paddingBetweenChildren) {
        mPaddingBetweenChildren = paddingBetweenChildren;
    }

    public boolean isShowHeader() {
        return mShowHeader;
    }

    public void setShowHeader(boolean showHeader) {
        mShowHeader = showHeader;
    }

    public void setOnStyleSelectedListener(ViewDesignChooserPB.OnStyleSelectedListener onStyleSelectedListener) {
        mOnStyleSelectedListener = onStyleSelectedListener;
    }

    @SuppressWarnings("unchecked")
    public void setViewCreator(ViewCreator<? extends View> viewCreator) {
        mViewCreator = (ViewCreator<View>) viewCreator;
    }

    /**
     * Makes the view shown over the grid; null without a view creator.
     */
    public View createExtraView(UIController controller) {
        mExtraView = mViewCreator != null ? mViewCreator.createExtraView(controller) : null;
        return mExtraView;
    }

    /**
     * @return the view made by the last createExtraView, null before
     */
    public View getExtraView(UIController controller) {
        return mExtraView;
    }

    public boolean onExtraViewBackButtonPress() {
        return mViewCreator != null && mExtraView != null && mViewCreator.onBackButtonPress(mExtraView);
    }

    /**
     * A preview cell; without a view creator one with feature badges only.
     */
    public ViewImageWithDesignInfo createViewImageWithDesignInfo(Context context, IFeatureDescriptionProvider featureDescriptionProvider) {
        return mViewCreator != null ? mViewCreator.createViewImageWithDesignInfo(context, featureDescriptionProvider)
                : new ViewImageWithDesignInfo(context, featureDescriptionProvider);
    }

    /**
     * Lets the view creator decide what a tap on the preview does; a chosen style goes to the
     * style listener.
     */
    public void setClickListenerForDownload(ViewImage2 viewImage, Optional<DTO> dto,
                                            DataSourceOnlineAssetsTransaction.PreviewOrientation orientation, UIController controller) {
        if (mViewCreator != null) {
            mViewCreator.setClickListenerForDownload(mExtraView, viewImage, dto, orientation, controller, mOnStyleSelectedListener);
        }
    }
}
