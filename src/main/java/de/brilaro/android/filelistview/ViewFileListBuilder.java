/*
 * Collects the settings for a file list view and turns them into an ImplGenViewFileList on
 * build(). The settings are the layout kind, layout properties, view creator, header, footer and
 * bitmap info providers. Setters return the builder for chaining. The two view-type setters retype
 * it to the chosen marker type through raw casts, so the built IViewFileList carries that type.
 * Without a view-type call, the horizontal scroll list is used.
 */
package de.brilaro.android.filelistview;

import android.content.Context;
import android.view.View;

import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.filelist.IFileList;
import de.brilaro.android.views.IBitmapInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class ViewFileListBuilder<VT> {

	/**
	 * The raw double cast is needed because the compiler cannot know that VT is
	 * ViewTypeScrollListHorz.
	 */
	private Class<VT> mViewType = (Class<VT>) (Class) IViewFileList.ViewTypeScrollListHorz.class;
	private final IFileList mFileList;
	private final Context mContext;
	/**
	 * Providers accumulate in call order, duplicates included, and the whole list is handed over
	 * after construction in build().
	 */
	private List<IBitmapInfoProvider> mBitmapInfoProviders = new ArrayList<IBitmapInfoProvider>();
	private IDataSourceViewGetter.ViewCreator mViewCreator;
	private FileListLayoutProperties mFileListLayoutProperties;
	private View mFooterView;
	private View mHeaderView;

	public ViewFileListBuilder(Context context, IFileList fileList) {
		super();
		mContext = context;
		mFileList = fileList;
	}

	public ViewFileListBuilder<VT> addBitmapInfoProvider(IBitmapInfoProvider bitmapInfoProvider) {
		mBitmapInfoProviders.add(bitmapInfoProvider);
		return this;
	}

	public ViewFileListBuilder<IViewFileList.ViewTypeGridVertFixedSize> setViewTypeGridVert() {
		mViewType = (Class<VT>) (Class) IViewFileList.ViewTypeGridVertFixedSize.class;
		// Returns this same instance under a new type argument. The field was already reassigned,
		// so a reference kept under the old type also builds a vertical grid.
		return (ViewFileListBuilder<IViewFileList.ViewTypeGridVertFixedSize>) (ViewFileListBuilder) this;
	}

	public ViewFileListBuilder<IViewFileList.ViewTypeExperienceVert> setViewTypeExperienceVert() {
		mViewType = (Class<VT>) (Class) IViewFileList.ViewTypeExperienceVert.class;
		return (ViewFileListBuilder<IViewFileList.ViewTypeExperienceVert>) (ViewFileListBuilder) this;
	}


	public ViewFileListBuilder<VT> setFileListLayoutProperties(
			FileListLayoutProperties fileListLayoutProperties) {
		mFileListLayoutProperties = fileListLayoutProperties;
		return this;
	}

	public ViewFileListBuilder<VT> setFooter(View footerView) {
		mFooterView = footerView;
		return this;
	}

	public ViewFileListBuilder<VT> setHeader(View headerView) {
		mHeaderView = headerView;
		return this;
	}

	/**
	 * Every Integer and nested value stays null until set. A null makes ImplGenViewFileList use
	 * zero padding, its fixed background, or the branch's own default spacing and grid shape.
	 */
	public static class FileListLayoutProperties {

		public Integer getPaddingBetweenChildren() {
			return mPaddingBetweenChildren;
		}

		/**
		 * Sets both padding axes to one value; a later call to the horizontal or vertical setter
		 * overrides just that axis.
		 */
		public void setPaddingLayout(int paddingLayout) {
			mPaddingLayoutVertical = paddingLayout;
			mPaddingLayoutHorizontal = paddingLayout;
		}

		/**
		 * Defaults to true, and the constructor passes it to every widget except the experience
		 * list.
		 */
		private boolean mClipToPadding = true;

		public Integer getPaddingLayoutHorizontal() {
			return mPaddingLayoutHorizontal;
		}

		public Integer getPaddingLayoutVertical() {
			return mPaddingLayoutVertical;
		}

		public void setPaddingBetweenChildren(int paddingBetweenChildren) {
			mPaddingBetweenChildren = paddingBetweenChildren;
		}

		public void setPaddingLayoutHorizontal(Integer paddingLayoutHorizontal) {
			mPaddingLayoutHorizontal = paddingLayoutHorizontal;
		}

		public void setPaddingLayoutVertical(Integer paddingLayoutVertical) {
			mPaddingLayoutVertical = paddingLayoutVertical;
		}

		/**
		 * Each call replaces the previous pair. The item count is read as a row count by the
		 * horizontal grid and as a column count by the vertical grid.
		 */
		public void setDesiredItemCountAndRowHeight(Integer desiredItemCount, Integer desiredRowHeight) {
			mDesiredItemCountRowHeightProperties = new ItemCountRowHeightProperties(desiredItemCount, desiredRowHeight);
		}

		/**
		 * Applied after the row-height pair in both grid branches, so it is the later setting when
		 * both are set.
		 */
		public void setDesiredItemCountAndAspectRatio(Integer desiredItemCount, Float aspectRatio) {
			mDesiredItemCountAspectRatioProperties = new ItemCountAspectRatioProperties(desiredItemCount, aspectRatio);
		}

		private Integer mPaddingBetweenChildren;
		private Integer mPaddingLayoutHorizontal;
		private Integer mPaddingLayoutVertical;
		private ItemCountRowHeightProperties mDesiredItemCountRowHeightProperties;
		private ItemCountAspectRatioProperties mDesiredItemCountAspectRatioProperties;
		private Integer mBackgroundColor;
		private Integer mBackgroundResource;


		public Integer getBackgroundColor() {
			return mBackgroundColor;
		}

		public void setBackgroundColor(int backgroundColor) {
			mBackgroundColor = backgroundColor;
		}

		public Integer getBackgroundResource() {
			return mBackgroundResource;
		}

		public void setBackgroundResource(Integer backgroundResource) {
			mBackgroundResource = backgroundResource;
		}

		public ItemCountRowHeightProperties getDesiredItemCountRowHeightProperties() {
			return mDesiredItemCountRowHeightProperties;
		}

		public ItemCountAspectRatioProperties getDesiredItemCountAspectRatioProperties() {
			return mDesiredItemCountAspectRatioProperties;
		}

		public boolean isClipToPadding() {
			return mClipToPadding;
		}

		public void setClipToPadding(boolean clipToPadding) {
			mClipToPadding = clipToPadding;
		}
	}

	/**
	 * Item count and aspect ratio used by the fixed-size grid view types.
	 */
	public static class ItemCountAspectRatioProperties {

		public ItemCountAspectRatioProperties(Integer desiredItemCount, Float aspectRatio) {
			super();
			mDesiredItemCount = desiredItemCount;
			mAspectRatio = aspectRatio;
		}

		private Integer mDesiredItemCount;

		public Integer getDesiredLineCount() {
			return mDesiredItemCount;
		}

		public Float getAspectRatio() {
			return mAspectRatio;
		}

		private Float mAspectRatio;
	}

	/**
	 * Item count and row height used by the fixed-size grid view types.
	 */
	public static class ItemCountRowHeightProperties {

		public ItemCountRowHeightProperties(Integer desiredItemCount, Integer desiredRowHeight) {
			super();
			mDesiredItemCount = desiredItemCount;
			mDesiredRowHeight = desiredRowHeight;
		}

		public Integer getDesiredLineCount() {
			return mDesiredItemCount;
		}

		public Integer getDesiredRowHeight() {
			return mDesiredRowHeight;
		}

		private Integer mDesiredItemCount;
		private Integer mDesiredRowHeight;
	}

	/**
	 * Use the provided {@link IDataSourceViewGetter.ViewCreator} to create Views.
	 * Without one, a default creator is used.
	 */
	public ViewFileListBuilder<VT> setViewCreator(IDataSourceViewGetter.ViewCreator viewCreator) {
		mViewCreator = viewCreator;
		return this;
	}

	public IViewFileList<VT> build() {
		// Each call makes a new list view from the current settings. A header or footer set for
		// any type other than the vertical grid makes this throw NotYetImplementedException.
		ImplGenViewFileList<VT> implGenViewFileList = new ImplGenViewFileList<VT>(mContext, mFileList, mViewType, mFileListLayoutProperties,  mViewCreator, mFooterView, mHeaderView); 
		// Providers are added only after construction, so they reach the view getter that the
		// constructor created.
		implGenViewFileList.addBitmapInfoProvider(mBitmapInfoProviders);
		return implGenViewFileList;
	}

}
