/*
 * A full-screen chooser that shows design previews for one article in a vertical grid, optionally
 * topped by filter tabs. The constructor starts a background check for network reachability, then
 * init loads online previews and falls back to offline ones, with each load forked into a shared
 * thread group. Load results are handed to the main thread, where initView rebuilds the whole
 * child hierarchy and restores the last scroll position. Switching a tab or tapping the offline
 * footer reloads through the same path. Detaching the view interrupts every forked task.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.filelist.FileList;
import de.brilaro.android.filelist.IFileList;
import de.brilaro.android.filelistview.IViewFileList;
import de.brilaro.android.filelistview.ViewFileListBuilder;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewWorkspace;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;
import de.brilaro.dsError.UtilDSError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTTags;
import std.datasource.abstractions.dao.Id;

public class ViewDesignChooserPB extends FrameLayout {
	private UIController mController;
	private int mArticleId;
	/**
	 * Every background task is forked into this group, so one interrupt in onDetachedFromWindow
	 * reaches all of them.
	 */
	private ThreadGroup mThreads;
	private ViewWorkspace.IBackButtonClickListener mBackButtonClickListener;
	private IFeatureDescriptionProvider mFeatureDescriptionProvider;

	private WaitingView mWaitingView;

	private List<String> mStyleWhitelist;
	/**
	 * Starts as PORTRAIT but the constructor overwrites it. Click listeners and name lookups use
	 * it, while initView recomputes its own local orientation for layout.
	 */
	private DataSourceOnlineAssetsTransaction.PreviewOrientation mPreviewOrientation = DataSourceOnlineAssetsTransaction.PreviewOrientation.PORTRAIT;
	/**
	 * Set only by the initial reachability check and reused for every tab-triggered reload, so
	 * switching tabs never retries the online path after a failed check.
	 */
	private boolean mOnline;
	private DesignChooserPBConfig mDesignChooserConfig;

	private boolean isTestMode;
	private List<FilterTab> mFilterTabList;
	/**
	 * When a tab list is given, this is the given filter or else the first tab. It stays null
	 * without tabs, which makes both loaders request with a null filter tag.
	 */
	private FilterTab mActiveFilter;
	private LinearLayout mTabLayout;

	private IViewFileList mViewFileSelection;
	/**
	 * Saved when a tab is clicked and applied after the next rebuild, so the grid keeps roughly
	 * the same position across filter changes.
	 */
	private int mLastScrollY = 0;

	private LinearLayout mContentView;
	/**
	 * Created once and reused across rebuilds, so later rebuilds can animate its content swap with
	 * a delayed transition.
	 */
	private FrameLayout mAnimationLayout;

	public ViewDesignChooserPB(final UIController controller, final int articleId, final ViewWorkspace.IBackButtonClickListener backButtonListener, final DesignChooserPBConfig designChooserConfig) {
		// Chains with no tabs, no active filter, the default title and the online check enabled.
		this(controller, articleId, backButtonListener, designChooserConfig, null, null, null);
	}


	public ViewDesignChooserPB(final UIController controller, final int articleId,
							   final ViewWorkspace.IBackButtonClickListener backButtonListener, final DesignChooserPBConfig designChooserConfig, final List<FilterTab> list,
							   final FilterTab filterTab, final Integer actionBarTitleResId) {
		this(controller, articleId, backButtonListener, designChooserConfig, list, filterTab, actionBarTitleResId, false);
	}


	public ViewDesignChooserPB(final UIController controller, final int articleId,
							   final ViewWorkspace.IBackButtonClickListener backButtonListener, final DesignChooserPBConfig designChooserConfig, final List<FilterTab> list,
							   final FilterTab filterTab, final Integer actionBarTitleResId, boolean skipOnlineCheck) {
		super(controller.getContext());
		// The group is a child of the creating thread's group and is named after this class.
		mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), ViewDesignChooserPB.class.getName());

		// Added first so a loading indicator exists before any preview data arrives.
		addWaitingView();

		mArticleId = articleId;
		mPreviewOrientation = UtilDesignPreviews.getPreviewOrientation(controller, articleId);

		mFeatureDescriptionProvider = new PhotobookFeatureDescriptionProvider();

		mController = controller;
		// Test mode is on whenever a download server is configured. It later controls whether
		// previews can be marked as whitelisted.
		isTestMode = mController.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().getDlpServer() != null;
		mBackButtonClickListener = backButtonListener;
		mDesignChooserConfig = designChooserConfig;

		int title = actionBarTitleResId != null ? actionBarTitleResId : R.string.as_timeline_style;
		mController.getActionbarConfigurator().setHierarchyUpAction(getContext().getString(title), v -> dispatchBackButtonClick());

		// An empty list is treated like null, so no tab bar is built.
		if (list != null && list.size() >= 1) {
			mFilterTabList = list;
			if (filterTab != null) {
				mActiveFilter = filterTab;
			} else {
				mActiveFilter = list.get(0);
			}
		}

		setBackground(getResources().getDrawable(mDesignChooserConfig.getDrawableIdBackground()));

		final WaitingDialog waitingDialog = new WaitingDialog(getContext(), false, null);
		// The reachability check performs network I/O, so it runs off the main thread.
		Forked.forkInto(mThreads, () -> {
			// when the check is skipped, the view starts in offline mode
			boolean onlineAssetsAvailable;
			try {
				onlineAssetsAvailable = !skipOnlineCheck && isOnlineAssetsAvailable();
			} finally {
				// Released in finally so the dialog is dropped even if the check throws.
				waitingDialog.release();
			}

			// An interrupt here means the view was detached during the check, so no load is
			// started for a view that is gone.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			mOnline = onlineAssetsAvailable;
			init(onlineAssetsAvailable);
		});
	}


	private boolean isOnlineAssetsAvailable() {
		HttpURLConnection conn = null;
		try {
			// Reaching the fixed endpoint stands in for "online assets available"; the response
			// code itself is ignored.
			conn = (HttpURLConnection) URI.create("https://clients3.google.com/generate_204").toURL().openConnection();
			// Connect and read each time out after 5000 ms, so a dead network can block this
			// background thread for up to about ten seconds.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any HTTP status, including errors, counts as reachable; only an IOException yields
			// false.
			conn.getResponseCode();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	private void addWaitingView() {
		mWaitingView = new WaitingView(getContext());
		addView(mWaitingView);
	}


	public FilterTab getActiveFilter() {
		return mActiveFilter;
	}


	public void init(boolean online) {
		Forked.forkInto(mThreads, () -> {
			try {
				// Short-circuit order matters. When online, the online load runs first without an
				// error dialog, and offline runs only if it fails or returns no items. Offline
				// does show its error dialog. If both fail, the chooser closes through the back
				// handler on the main thread.
				if ((online && awaitInitOnline(false)) ||
						awaitInitOffline(true)) {
					return;
				}
				main.run(() -> dispatchBackButtonClick());
			} catch (InterruptedException e) {
				// interrupted
			}
		});
	}


	/**
	 * Loads online only, with the error dialog enabled. On failure the current grid stays, and the
	 * dialog's retry action calls this method again.
	 */
	public void retryInitOnline() {
		Forked.forkInto(mThreads, () -> {
			try {
				awaitInitOnline(true);
			} catch (InterruptedException e) {
				// interrupted
			}
		});
	}


	public void showWait() {
		mWaitingView.showWait();
	}


	public void hideWait() {
		mWaitingView.hideWait();
	}


	private boolean awaitInitOnline(boolean showDSErrorDialog) throws InterruptedException {
		// The callback passed to the loader shows the waiting view on the main thread, and the
		// next line hides it once the result is in, whatever the outcome.
		Result<FileList, DSErr> fileListRes = UtilDesignPreviews.getOnlineDesignPreviews(mController, mArticleId, mActiveFilter != null ? mActiveFilter.getFilterTagForRequest() : null, () -> main.run(() -> mWaitingView.showWait()));
		main.run(() -> mWaitingView.hideWait());

		// An empty but successful online list counts as failure, so init falls through to the
		// offline previews.
		if (fileListRes.isOk() && fileListRes.get().getCount() > 0) {
			main.run(() -> initView(fileListRes.get(), false));
			return true;
		} else if (showDSErrorDialog && fileListRes.hasErr() && !UtilDSError.isInterrupt(fileListRes.getErr())) {
			main.run(() -> showDSErrorDialog(fileListRes.getErr()));
		}
		return false;
	}


	private boolean awaitInitOffline(boolean showDSErrorDialog) {
		String filterTagForRequest = mActiveFilter != null ? mActiveFilter.getFilterTagForRequest() : null;
		Result<FileList, DSErr> fileListRes = UtilDesignPreviews.getOfflineDesignPreviews(mController, mArticleId, filterTagForRequest);
		// Unlike the online path, a successful but empty offline list still counts as success and
		// is shown.
		if (fileListRes.isOk()) {
			main.run(() -> initView(fileListRes.get(), true));
			return true;
		}
		if (showDSErrorDialog && !UtilDSError.isInterrupt(fileListRes.getErr())) {
			main.run(() -> showDSErrorDialog(fileListRes.getErr()));
		}
		return false;
	}


	private void showDSErrorDialog(DSErr err) {
		// A ServiceUnavailable error gets the maintenance dialog; any other error falls to the
		// unmatched branch, whose exception dialog offers retryInitOnline as its retry action.
		Lang.matchTrace(err,
				Lang.unmatched(unmatched -> {
					DefaultFutureManager.showExceptionDialog(getContext(), err, this::retryInitOnline, null, null);
					return None.NIL;
				}),
				Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable,
						serviceUnavailable -> {
							main.run(() -> DefaultFutureManager.getDialogForMaintenance(getContext(), err.asException(), null).show());
							return None.NIL;
						}
				)
		);
	}


	private void initView(FileList fileList, boolean offlineMode) {
		// On a rebuild the old grid is removed inside a delayed transition, so the new grid's
		// appearance animates.
		if (mAnimationLayout != null) {
			TransitionManager.beginDelayedTransition(mAnimationLayout, new AutoTransition());
			mAnimationLayout.removeAllViews();
		} else {
			mAnimationLayout = new FrameLayout(getContext());
		}
		if (mContentView != null) {
			mContentView.removeAllViews();
		}
		// Clearing every child also drops the waiting view, so it is recreated right away to stay
		// available for the next load.
		this.removeAllViews();
		addWaitingView();

		ViewFileListBuilder<?> builder = new ViewFileListBuilder<>(getContext(), fileList);
		builder.setViewTypeGridVert();
		fileList.registerListener(new IFileList.FileListListener() {
			@Override
			public void onListChanged() {
			}
		});

		// Only image cells are produced; the other cell kinds return null.
		builder.setViewCreator(new IDataSourceViewGetter.ViewCreator() {
			@Override
			public View createViewImage(Context context) {
				return mDesignChooserConfig.createViewImageWithDesignInfo(context, mFeatureDescriptionProvider);
			}


			@Override
			public View createViewVideo(Context context, ListeningExecutorService executorService) {
				return null;
			}


			@Override
			public View createViewDirectory(Context context, ListeningExecutorService executorService) {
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
		});


		ViewFileListBuilder.FileListLayoutProperties props = new ViewFileListBuilder.FileListLayoutProperties();
		props.setBackgroundColor(Color.TRANSPARENT);

		int padding;
		DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation = UtilDesignPreviews.getPreviewOrientation(mController, mArticleId);
		boolean isDeviceInLandscapeMode = UtilOrientation.isDeviceInLandscapeMode(getContext());
		// Landscape devices pad only the sides, by an amount chosen per preview orientation.
		// Portrait devices use a default padding that the config may override per axis.
		if (isDeviceInLandscapeMode) {
			padding = getHorizontalPaddingForPreviewOrientation(previewOrientation);
			props.setPaddingLayoutHorizontal(padding);
		} else {
			padding = UIProperties.dipToPix(50, 50, 25, 15);
			if (mDesignChooserConfig.getPaddingHorizontal() == null && mDesignChooserConfig.getPaddingVertical() == null) {
				props.setPaddingLayout(padding);
			} else {
				// Each axis falls back separately, so setting only horizontal padding keeps the
				// default for vertical.
				int horizontalPadding = mDesignChooserConfig.getPaddingHorizontal() != null ? mDesignChooserConfig.getPaddingHorizontal() : padding;
				int verticalPadding = mDesignChooserConfig.getPaddingVertical() != null ? mDesignChooserConfig.getPaddingVertical() : padding;
				props.setPaddingLayoutHorizontal(horizontalPadding);
				props.setPaddingLayoutVertical(verticalPadding);
			}
		}
		props.setClipToPadding(false);
		props.setPaddingBetweenChildren(mDesignChooserConfig.getPaddingBetweenChildren() != null ? mDesignChooserConfig.getPaddingBetweenChildren() : UIProperties.dipToPix(20));

		// getAspectRatioForPreviewOrientation throws for any column count other than 1 or 2, so
		// the config must give one of those.
		props.setDesiredItemCountAndAspectRatio(mDesignChooserConfig.getDesiredColumnCount(), getAspectRatioForPreviewOrientation(mDesignChooserConfig.getDesiredColumnCount(), previewOrientation, isDeviceInLandscapeMode));
		builder.setFileListLayoutProperties(props);

		// Only the offline grid gets the footer, which invites the user to tap and retry online.
		if (offlineMode) {
			builder.setFooter(createFooter());
		}
		if (mDesignChooserConfig.isShowHeader()) {
			TextView headerView = new TextView(getContext());
			headerView.setText(R.string.book_style_wizard_subtext);
			headerView.setGravity(Gravity.CENTER_HORIZONTAL);
			headerView.setTextColor(getContext().getResources().getColor(R.color.fg_80));
			int pad = (int) getContext().getResources().getDimension(R.dimen.defaultPadding);
			// Horizontal header padding reuses the grid's side padding so the text lines up with
			// the cells.
			headerView.setPadding(padding, pad, padding, pad);
			builder.setHeader(headerView);
		}

		// Reloaded on every rebuild; isInWhiteList reads it for each cell.
		mStyleWhitelist = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.cfb_style_whitelist)));
		mViewFileSelection = builder.build();
		mViewFileSelection.registerListener(new IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo>() {
			@Override
			public void onCreatedViewVideo(ViewVideo child, int position, DTO dto, boolean reused) {

			}


			@Override
			public void onCreatedViewImage(ViewImage2 child, int position, Optional<DTO> dto, boolean reused) {
				// Created and reused image cells get identical setup, so a recycled cell never
				// keeps the previous design's listener or flags.
				setClickListenerForDownload(child, dto, mPreviewOrientation, mController);
				setDesignInfoIconsAndName(child, dto);
			}


			@Override
			public void onCreatedViewDirectory(View child, int position, DTO dto, boolean reused) {

			}


			@Override
			public void onCreatedViewRegular(View child, int position, DTO dto, boolean reused) {

			}


			@Override
			public void onCreatedViewLoadingPage(View child, boolean reused) {

			}


			@Override
			public void onReusingViewImage(ViewImage2 reused, int position, Optional<DTO> dto, boolean fading) {
				setClickListenerForDownload(reused, dto, mPreviewOrientation, mController);
				setDesignInfoIconsAndName(reused, dto);
			}
		});

		mContentView = new LinearLayout(getContext());
		mContentView.setOrientation(LinearLayout.VERTICAL);

		LayoutParams contentContainerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(mContentView, contentContainerLayoutParams);

		// Tabs are added to the vertical content view before the grid, which places them above it.
		if (mFilterTabList != null) {
			addTabLayout();
		}

		mAnimationLayout.addView(mViewFileSelection.getView());

		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContentView.addView(mAnimationLayout, contentViewLayoutParams);

		View extra = mDesignChooserConfig.createExtraView(mController);

		// The optional extra view is added directly to this FrameLayout, so it is layered over the
		// content.
		if (extra != null) {
			addView(extra);
		}

		// Posted so the scroll is applied after the new grid has been laid out; scrolling right
		// away would have no content to move.
		mController.post(new Runnable() {
			public void run() {
				mViewFileSelection.scrollTo(0, mLastScrollY);
			}
		});
	}


	private void addTabLayout() {
		mTabLayout = new LinearLayout(getContext());
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (final FilterTab tab : mFilterTabList) {
			TextView textView = new EdgeSelectionTextView(getContext());
			textView.setText(tab.getDescription());
			textView.setTextColor(tab.getTextColor());
			textView.setBackgroundColor(tab.getBackgroundColor());
			textView.setTag(tab.getDescription());
			textView.setGravity(Gravity.CENTER);

			int heightPixels = mController.getToolBar().getHeight();
			// Each tab gets an equal share of the controller's width. For example, a width of 1080
			// px with 3 tabs gives 360 px per tab, with height equal to the toolbar's.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mController.getWidth() / mFilterTabList.size(), heightPixels);
			mTabLayout.addView(textView, layoutParams);
			// Selection is marked by equality with the active filter when the bar is built, and
			// the bar is rebuilt on every reload.
			textView.setSelected(tab.equals(mActiveFilter));

			textView.setOnClickListener((clicked) -> {
				for (FilterTab oTab : mFilterTabList) {
					// The clicked view is matched back to its tab through the description stored
					// as its tag. Clicking the already active tab does nothing.
					if (oTab.getDescription().equals(clicked.getTag()) && !mActiveFilter.equals(oTab)) {
						mActiveFilter = oTab;
						if (mViewFileSelection != null) {
							mLastScrollY = mViewFileSelection.getView().getScrollY();
						}
						// Reloads with the result of the first reachability check, following the
						// same online-then-offline path as the first load.
						init(mOnline);
					}
				}
			});
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContentView.addView(mTabLayout, layoutParams);
	}


	private LinearLayout createFooter() {
		int p = UIProperties.GetPadding();
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(p, p, p, p);
		container.setGravity(Gravity.CENTER);
		// These 50 dp top and bottom values replace the uniform padding set above, and the side
		// padding becomes zero.
		container.setPadding(0, UIProperties.dipToPix(50), 0, UIProperties.dipToPix(50));

		TextView textView = new TextView(getContext());
		textView.setText(getContext().getString(R.string.assistant_style_more_styles));
		textView.setTextAppearance(getContext(), R.style.TextAppearance_MediumGray);
		textView.setTextColor(getContext().getResources().getColor(R.color.fg_80));
		textView.setGravity(Gravity.CENTER);
		container.addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView suggestOnline = new TextView(getContext());
		suggestOnline.setText(R.string.assistant_style_more_styles_subtext);
		suggestOnline.setTextColor(getContext().getResources().getColor(R.color.fg_80));
		suggestOnline.setGravity(Gravity.CENTER);
		suggestOnline.setPadding(0, 0, 0, UIProperties.dipToPix(20));
		container.addView(suggestOnline, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView img = new ImageView(getContext());
		img.setImageResource(R.drawable.ic_refresh_white_48dp);
		container.addView(img);

		// The whole footer, not only the refresh icon, reacts to taps.
		container.setOnClickListener(v -> retryInitOnline());

		return container;
	}


	private int getHorizontalPaddingForPreviewOrientation(final DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation) {
		// Returns the side padding for landscape devices. Portrait previews get the widest values
		// because their cells are tall and narrow.
		switch (previewOrientation) {
			case PORTRAIT:
				return UIProperties.dipToPix(250, 150);
			case LANDSCAPE:
				return UIProperties.dipToPix(100, 70);
			case SQUARE:
				return UIProperties.dipToPix(150, 70);
			default:
				return UIProperties.dipToPix(150, 50);
		}
	}


	private float getAspectRatioForPreviewOrientation(final int columnCount, final DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, boolean isDeviceInLandscapeMode) {
		if (columnCount == 2) {
			// Portrait devices add 0.2 to the base ratio. For example, two columns of PORTRAIT
			// previews give 0.9 + 0.2 = 1.1 on a portrait device and 0.9 in landscape. An unknown
			// orientation returns 1 with no extra.
			float extraPadding = isDeviceInLandscapeMode ? 0.0f : 0.2f;
			switch (previewOrientation) {
				case PORTRAIT:
					return extraPadding + 0.9f;
				case LANDSCAPE:
					return extraPadding + 0.65f;
				case SQUARE:
					return extraPadding + 0.75f;
				default:
					return 1f;
			}
		} else if (columnCount == 1) {
			float extraPadding = isDeviceInLandscapeMode ? 0.0f : 0.2f;
			switch (previewOrientation) {
				case PORTRAIT:
					return extraPadding + 0.75f;
				case LANDSCAPE:
					return extraPadding + 0.5f;
				case SQUARE:
					return extraPadding + 0.65f;
				default:
					return 1f;
			}
		}

		// Any column count other than 1 or 2 ends here, which makes an invalid config fail during
		// initView.
		throw new IllegalArgumentException("columnCount not spec'd");
	}


	private boolean isInWhiteList(final Id id) {
		// An empty whitelist admits every id; otherwise the id's segment at index 2 must appear in
		// the list.
		return mStyleWhitelist.isEmpty() || mStyleWhitelist.contains(id.getSegment(2));
	}


	private void setDesignInfoIconsAndName(ViewImage2 child, Optional<DTO> dto) {
		// Only design-info cells with a present item are updated; other cells and empty positions
		// are left as they are.
		if (child instanceof ViewImageWithDesignInfo && dto.isPresent()) {
			dto.get().get(DTTags.class)
					.ifOk(tags -> {
						// Each flag is set explicitly in both directions because cells are reused
						// and must not keep a previous design's state.
						if (tags.contains(FeaturesOnlineAssets.MULTICOLOR.getValue())) {
							((ViewImageWithDesignInfo) child).setMulticolor(true);
						} else {
							((ViewImageWithDesignInfo) child).setMulticolor(false);
						}
						if (tags.contains(FeaturesOnlineAssets.INITIAL_TEXT.getValue())) {
							((ViewImageWithDesignInfo) child).setVariableNumbers(true);
						} else {
							((ViewImageWithDesignInfo) child).setVariableNumbers(false);
						}
						if (tags.contains(FeaturesOnlineAssets.TEST_STATUS.getValue())) {
							((ViewImageWithDesignInfo) child).setIsTest(true);
						} else {
							((ViewImageWithDesignInfo) child).setIsTest(false);
						}
						return Result.none();
					});
			dto.get().get(DTId.class)
					.onOk(id -> ((ViewImageWithDesignInfo) child).setIsWhitelisted(isTestMode && isInWhiteList(id)));
			if (child instanceof ViewImageWithDesignInfoAndName) {
				// Online items take their shown name from the item's display name. Other sources
				// look up the name from stored design metadata by id and orientation, and if no
				// metadata is found the cell's name is left unchanged.
				if (dto.get().getDataSourceId().equals("onlineassets")) {
					dto.get().get(DTDisplayName.class).ifOk(name -> {
						((ViewImageWithDesignInfoAndName) child).setName(name);
						return Result.none();
					});
				} else {
					DLCManager.DesignStyleMeta meta = UtilDesignPreviews.findMetaForId(mController, mPreviewOrientation, dto.get().getAbstraction(DTId.class).get().getValue());
					if (meta != null) {
						((ViewImageWithDesignInfoAndName) child).setName(meta.getName());
					}
				}
			}
		}
	}


	private void setClickListenerForDownload(ViewImage2 viewImage, Optional<DTO> dto, DataSourceOnlineAssetsTransaction.PreviewOrientation previewOrientation, UIController controller) {
		mDesignChooserConfig.setClickListenerForDownload(viewImage, dto, previewOrientation, controller);
	}


	public boolean dispatchBackButtonClick() {
		// The extra view gets the first chance to consume back. Both branches return true, so
		// callers always see the press as handled.
		if (mDesignChooserConfig.getExtraView(mController) != null && mDesignChooserConfig.onExtraViewBackButtonPress()) {
			return true;
		}
		mBackButtonClickListener.onBackButtonClick();
		return true;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops pending checks and loads; the forked tasks test for interruption or catch
		// InterruptedException and end without touching the view.
		mThreads.interrupt();
	}


	public interface OnStyleSelectedListener {
		void onStyleSelected(String style);
	}

}
