/*
 * Builds a file list widget in one of five layouts, chosen by the view-type class, and fills it
 * from an IFileList through a FileListAdapter backed by an ImplDataSourceViewGetter. The
 * constructor first registers a listener that styles image and video views as the getter creates
 * them. It then installs a view creator, picks the widget, applies the layout properties or fixed
 * fallbacks, and attaches the adapter last. The mViewImageFitAndFill flag is shared between the
 * constructor and that listener. Later calls such as scrollTo, registerListener and destroy
 * forward to the chosen widget, the getter or the adapter.
 */
package de.brilaro.android.filelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ExperienceVert;
import de.brilaro.android.core.ui.mvw.widgets.MVW_GridHorzFixedSize;
import de.brilaro.android.core.ui.mvw.widgets.MVW_GridVertFixedSize;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ScrollListHorz;
import de.brilaro.android.core.ui.mvw.widgets.MVW_SlideListHorz;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.datasourceviewgetter.ImplDataSourceViewGetter;
import de.brilaro.android.filelist.IFileList;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.lang.NotYetImplementedException;

import java.util.List;

import std.Destroyable;
import std.Optional;
import std.datasource.DTO;

class ImplGenViewFileList<VT> implements IViewFileList<VT> {

	private final ImplDataSourceViewGetter	mDataSourceViewGetter;
	private final MVW_BasicScrollList mViewFileList;

	/**
	 * Chooses fit-inside-and-fill over plain fit-inside for image views. Only the vertical
	 * fixed-size grid branch turns it off.
	 */
	private boolean mViewImageFitAndFill = true;
	
	@SuppressWarnings("unchecked")
	ImplGenViewFileList(Context context, IFileList fileList, Class<VT> clazzViewType, ViewFileListBuilder.FileListLayoutProperties fileListLayoutProperties, IDataSourceViewGetter.ViewCreator viewCreator, View footerView, View headerView) {
		super();
		mDataSourceViewGetter = new ImplDataSourceViewGetter(context, SourceManager.getDSP());
		// Registered before the view creator and widget exist; only the image and video callbacks
		// do any work, and the others are left empty.
		mDataSourceViewGetter.registerListener(new IDataSourceViewGetter.OnViewCreatedListener<View,View,View,ViewImage2,ViewVideo>() {

			
			@Override
			public void onReusingViewImage(ViewImage2 viewImage,
					int dataSourceIndex, Optional<DTO> dataTransferObject,
					boolean selected) {
			}
			
			@Override
			public void onCreatedViewVideo(ViewVideo viewVideo,
					int dataSourceIndex, DTO dataTransferObject, boolean selected) {
				viewVideo.setBackgroundColor(0xff646464);
				viewVideo.setEnableSelectAnim(false);
			}
			
			@Override
			public void onCreatedViewRegular(View viewRegular, int dataSourceIndex,
					DTO dataTransferObject, boolean selected) {

			}
			
			@Override
			public void onCreatedViewLoadingPage(View viewLoadingPage, boolean selected) {

			}
			
			@Override
			public void onCreatedViewImage(ViewImage2 viewImage, int dataSourceIndex,
					Optional<DTO> dataTransferObject, boolean selected) {
				viewImage.setSelectionAnimationEnabled(false);
				// Both checks are needed because the properties object may be null and its
				// background color is an Integer that stays null until set. The chosen color is
				// used for loading, fill and error alike, so all three always match.
				if(fileListLayoutProperties != null && fileListLayoutProperties.getBackgroundColor() != null) {
					int bgColor = fileListLayoutProperties.getBackgroundColor();
					viewImage.setLoadingColor(bgColor);
					// The field is read each time this callback runs rather than captured at
					// registration, so the false assigned later in the vertical grid branch still
					// applies here.
					if(mViewImageFitAndFill) {
						viewImage.setScaleTypeFitInsideAndFill(bgColor);
					} else {
						viewImage.setScaleTypeFitInside();
					}
					viewImage.setErrorColor(bgColor);
				} else {
					// With no configured color, one fixed color serves for loading, fill and
					// error.
					viewImage.setLoadingColor(0xff646464);
					if(mViewImageFitAndFill) {
						viewImage.setScaleTypeFitInsideAndFill(0xff646464);
					} else {
						viewImage.setScaleTypeFitInside();
					}
					viewImage.setErrorColor(0xff646464);
				}
			}
			
			@Override
			public void onCreatedViewDirectory(View viewDirectory, int dataSourceIndex,
					DTO dataTransferObject, boolean selected) {
			}
		});
		// A caller-supplied creator is used instead of the default. The default returns null for
		// every view kind except images.
		if(viewCreator != null) {
			mDataSourceViewGetter.setViewCreator(viewCreator);
		} else {
			mDataSourceViewGetter.setViewCreator(new IDataSourceViewGetter.ViewCreator() {

				@Override
				public View createViewVideo(Context context, ListeningExecutorService executorService) {
					return null;
				}

				@Override
				public View createViewRegular(Context context) {
					return null;
				}

				@Override
				public View createViewLoadingPage(Context context) {
					return null;
				}

				@Override
				public View createViewImage(Context context) {
					// The empty drawSelection override, together with the disabled selection
					// animation in the listener, means these images draw no selection state.
					ViewImage2 viewImage = new ViewImage2(context) {

						@Override
						protected void drawSelection(Canvas canvas, boolean selected) {
						}
					};
					return viewImage;
				}

				@Override
				public View createViewDirectory(Context context, ListeningExecutorService executorService) {
					return null;
				}
			});
		}


		// Created once here; the last line of the constructor attaches it to whichever widget the
		// branch below picked.
		FileListAdapter fileListAdapter = new FileListAdapter(fileList, mDataSourceViewGetter, true);
		
		// Matched by class identity, not instanceof. Any class not listed, including
		// ViewTypeScrollListHorz, falls to the horizontal scroll list in the final else.
		if(clazzViewType == ViewTypeSlideListHorz.class) {
			// These checks run before any widget is built, so build() throws for this type if a
			// header or footer was set. Only the vertical fixed-size grid accepts them.
			if(footerView != null) {
				throw new NotYetImplementedException("Footer is not implemented for viewtype: "+ clazzViewType);
			}
			if(headerView != null) {
				throw new NotYetImplementedException("Header is not implemented for viewtype: " + clazzViewType);
			}

			MVW_SlideListHorz viewFilelist = new MVW_SlideListHorz(context);
			if(fileListLayoutProperties != null) {
				setBackgroundFromProperties(fileListLayoutProperties, viewFilelist);
				if(fileListLayoutProperties.getPaddingBetweenChildren() != null) {
					viewFilelist.setPaddingBetweenChildreen(fileListLayoutProperties.getPaddingBetweenChildren());
				}
				// A missing padding value counts as zero. Horizontal padding goes to left and
				// right, vertical to top and bottom, so horizontal 8 with no vertical gives
				// setPaddingLayout(8, 0, 8, 0).
				int verticalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutVertical() != null) {
					verticalPadding = fileListLayoutProperties.getPaddingLayoutVertical();
				}
				int horizontalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutHorizontal() != null) {
					horizontalPadding = fileListLayoutProperties.getPaddingLayoutHorizontal();
				}
				
				viewFilelist.setPaddingLayout(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
				viewFilelist.setClipToPadding(fileListLayoutProperties.isClipToPadding());
			} else {
				// Without properties this list gets only the fallback background; unlike the grid
				// and scroll branches, it sets no 2 dip child spacing.
				viewFilelist.setBackgroundColor(0xff787878);
			}
			mViewFileList = viewFilelist;
			ViewTypeSlideListHorz viewTypeSlideListHorz = new IViewFileList.ViewTypeSlideListHorz() {
			};
		} else if(clazzViewType == ViewTypeGridHorzFixedSize.class) {
			if(footerView != null) {
				throw new NotYetImplementedException("Footer is not implemented for viewtype: "+ clazzViewType);
			}
			if(headerView != null) {
				throw new NotYetImplementedException("Header is not implemented for viewtype: " + clazzViewType);
			}

			MVW_GridHorzFixedSize viewFilelist = new MVW_GridHorzFixedSize(context);
			// Two rows at aspect ratio 1 are set first, so properties only change them when given.
			viewFilelist.setDesiredRowsCountAndAspectRatio(2, 1f);
			viewFilelist.setGravity(Gravity.TOP);
			if(fileListLayoutProperties != null) {
				setBackgroundFromProperties(fileListLayoutProperties, viewFilelist);
				if(fileListLayoutProperties.getPaddingBetweenChildren() != null) {
					viewFilelist.setPaddingBetweenChildreen(fileListLayoutProperties.getPaddingBetweenChildren());
				} else {
					viewFilelist.setPaddingBetweenChildreen(UIProperties.dipToPix(2));
				}
				// The row-height setting runs before the aspect-ratio setting, so when both are
				// present the aspect-ratio call is the later one. The desired line count is used
				// here as a row count.
				if(fileListLayoutProperties.getDesiredItemCountRowHeightProperties() != null) {
					viewFilelist.setDesiredRowsCountAndColumnWidth(fileListLayoutProperties.getDesiredItemCountRowHeightProperties().getDesiredLineCount(), fileListLayoutProperties.getDesiredItemCountRowHeightProperties().getDesiredRowHeight());
				}
				if(fileListLayoutProperties.getDesiredItemCountAspectRatioProperties() != null) {
					viewFilelist.setDesiredRowsCountAndAspectRatio(fileListLayoutProperties.getDesiredItemCountAspectRatioProperties().getDesiredLineCount(), fileListLayoutProperties.getDesiredItemCountAspectRatioProperties().getAspectRatio());
				}
				
				int verticalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutVertical() != null) {
					verticalPadding = fileListLayoutProperties.getPaddingLayoutVertical();
				}
				int horizontalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutHorizontal() != null) {
					horizontalPadding = fileListLayoutProperties.getPaddingLayoutHorizontal();
				}
				
				viewFilelist.setPaddingLayout(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
				viewFilelist.setClipToPadding(fileListLayoutProperties.isClipToPadding());
			} else {
				viewFilelist.setBackgroundColor(0xff787878);
				viewFilelist.setPaddingBetweenChildreen(UIProperties.dipToPix(2));
			}
			mViewFileList = viewFilelist;
			ViewTypeGridHorzFixedSize viewTypeGridHorzFixedSize = new IViewFileList.ViewTypeGridHorzFixedSize();
		} else if(clazzViewType == ViewTypeExperienceVert.class) {
			if(footerView != null) {
				throw new NotYetImplementedException("Footer is not implemented for viewtype: "+ clazzViewType);
			}
			if(headerView != null) {
				throw new NotYetImplementedException("Header is not implemented for viewtype: " + clazzViewType);
			}
			// No layout properties are applied to this widget, neither background nor padding.
			mViewFileList = new MVW_ExperienceVert(context);
			ViewTypeExperienceVert viewTypeExperienceVert = new IViewFileList.ViewTypeExperienceVert();
		} else if(clazzViewType == ViewTypeGridVertFixedSize.class) {

			MVW_GridVertFixedSize viewFilelist = new MVW_GridVertFixedSize(context);
			// Defaults to two columns at aspect ratio 1. Here the desired line count from the
			// properties becomes a column count, not a row count as in the horizontal grid.
			viewFilelist.setDesiredColumnsCountAndAspectRatio(2, 1f);
			if(fileListLayoutProperties != null) {
				setBackgroundFromProperties(fileListLayoutProperties, viewFilelist);
				if(fileListLayoutProperties.getPaddingBetweenChildren() != null) {
					viewFilelist.setPaddingBetweenChildreen(fileListLayoutProperties.getPaddingBetweenChildren());
				} else {
					viewFilelist.setPaddingBetweenChildreen(UIProperties.dipToPix(2));
				}
				if(fileListLayoutProperties.getDesiredItemCountRowHeightProperties() != null) {
					viewFilelist.setDesiredColumnsCountAndRowHeight(fileListLayoutProperties.getDesiredItemCountRowHeightProperties().getDesiredLineCount(), fileListLayoutProperties.getDesiredItemCountRowHeightProperties().getDesiredRowHeight());
				}
				if(fileListLayoutProperties.getDesiredItemCountAspectRatioProperties() != null) {
					viewFilelist.setDesiredColumnsCountAndAspectRatio(fileListLayoutProperties.getDesiredItemCountAspectRatioProperties().getDesiredLineCount(), fileListLayoutProperties.getDesiredItemCountAspectRatioProperties().getAspectRatio());
				}
				
				int verticalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutVertical() != null) {
					verticalPadding = fileListLayoutProperties.getPaddingLayoutVertical();
				}
				int horizontalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutHorizontal() != null) {
					horizontalPadding = fileListLayoutProperties.getPaddingLayoutHorizontal();
				}
				
				viewFilelist.setPaddingLayout(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
				viewFilelist.setClipToPadding(fileListLayoutProperties.isClipToPadding());
			} else {
				viewFilelist.setBackgroundColor(0xff787878);
				viewFilelist.setPaddingBetweenChildreen(UIProperties.dipToPix(2));
			}
			// This is the only branch that attaches a header or footer rather than rejecting them.
			if(footerView != null) {
				viewFilelist.setViewFooter(footerView);
			}
			if(headerView != null) {
				viewFilelist.setViewHeader(headerView);	
			}
			// Switches grid images from fill scaling to plain fit-inside. This works only because
			// the listener above reads the field when each image view is created.
			mViewImageFitAndFill = false;
			mViewFileList = viewFilelist;
			ViewTypeGridVertFixedSize viewTypeGridVertFixedSize = new IViewFileList.ViewTypeGridVertFixedSize();
		} else {
			if(footerView != null) {
				throw new NotYetImplementedException("Footer is not implemented for viewtype: "+ clazzViewType);
			}
			if(headerView != null) {
				throw new NotYetImplementedException("Header is not implemented for viewtype: " + clazzViewType);
			}

			MVW_ScrollListHorz viewFilelist = new MVW_ScrollListHorz(context);
			viewFilelist.setGravity(Gravity.FILL);
			if(fileListLayoutProperties != null) {
				setBackgroundFromProperties(fileListLayoutProperties, viewFilelist);
				if(fileListLayoutProperties.getPaddingBetweenChildren() != null) {
					viewFilelist.setPaddingBetweenChildreen(fileListLayoutProperties.getPaddingBetweenChildren());
				} else {
					viewFilelist.setPaddingBetweenChildreen(UIProperties.dipToPix(2));
				}
				
				int verticalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutVertical() != null) {
					verticalPadding = fileListLayoutProperties.getPaddingLayoutVertical();
				}
				int horizontalPadding = 0;
				if(fileListLayoutProperties.getPaddingLayoutHorizontal() != null) {
					horizontalPadding = fileListLayoutProperties.getPaddingLayoutHorizontal();
				}
				
				viewFilelist.setPaddingLayout(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
				viewFilelist.setClipToPadding(fileListLayoutProperties.isClipToPadding());
			} else {
				viewFilelist.setBackgroundColor(0xff787878);
				viewFilelist.setPaddingBetweenChildreen(UIProperties.dipToPix(2));
			}
			mViewFileList = viewFilelist;
			ViewTypeScrollListHorz viewTypeScrollListHorz = new IViewFileList.ViewTypeScrollListHorz();
		}
		// Every branch assigns mViewFileList before this line, so the final field is set whichever
		// type was chosen.
		mViewFileList.setAdapter(fileListAdapter);
	}

	/**
	 * The color is set first and the resource second; each call replaces the view's background, so
	 * a given resource wins over the color. A null color falls back to the fixed default.
	 */
	private void setBackgroundFromProperties(ViewFileListBuilder.FileListLayoutProperties fileListLayoutProperties, View viewFilelist) {
		if(fileListLayoutProperties.getBackgroundColor() != null) {
			viewFilelist.setBackgroundColor(fileListLayoutProperties.getBackgroundColor());
		} else {
			viewFilelist.setBackgroundColor(0xff787878);
		}
		if(fileListLayoutProperties.getBackgroundResource() != null) {
			viewFilelist.setBackgroundResource(fileListLayoutProperties.getBackgroundResource());
		}
	}

	@Override
	public View getView() {
		return mViewFileList.getThis();
	}

	@Override
	public void scrollTo(int x, int y) {
		mViewFileList.scrollTo(x, y);
	}

	@Override
	public IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> registerListener(
			IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> listener) {
		// Hands the listener to the same getter that holds the constructor's styling listener, and
		// returns the same object so the caller keeps a typed reference.
		mDataSourceViewGetter.registerListener(listener);
		return listener;
	}

	@Override
	public void destroy() {
		// Only the adapter is destroyed, and only when it implements Destroyable. The widget and
		// the view getter are not touched.
		if(mViewFileList.getAdapter() instanceof Destroyable) {
			((Destroyable)(mViewFileList.getAdapter())).destroy();
		}
	}

	/**
	 * Called by the builder right after construction, so the providers reach the getter after the
	 * adapter and widget are already set up.
	 */
	void addBitmapInfoProvider(List<IBitmapInfoProvider> bitmapInfoProviders) {
		mDataSourceViewGetter.addCustomInfoProvider(bitmapInfoProviders);
	}

}
