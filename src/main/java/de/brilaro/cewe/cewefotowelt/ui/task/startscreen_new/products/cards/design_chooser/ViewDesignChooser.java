/*
 * Shows the designs of one category and article as a vertical grid of thumbnails, with a legend
 * bar at the bottom and an enlarged-image overlay. The constructor resolves the article and calls
 * getDesigns. On a worker thread, getDesigns lists design entries from the online asset source,
 * records their feature tags in the shared CardFeatureDescriptionProvider and then builds the
 * views on the main thread. Tapping a thumbnail opens it in the overlay. The overlay's next button
 * downloads the design, creates a project and moves to that project's screen; it does nothing when
 * a format still has to be chosen. A back press closes the overlay first and only then reaches the
 * listener.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.filelist.FileList;
import de.brilaro.android.filelistview.IViewFileList;
import de.brilaro.android.filelistview.ViewFileListBuilder;
import de.brilaro.android.sourcemanager.BmpInfoProvider_Err;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewKey;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ICeweScreen;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.pagerhor.ISupportArticleController;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewWorkspace;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib_book.ui.task.assistent.ViewImageWithDesignInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.provider.designsprovider.DesignsProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTTags;
import std.datasource.abstractions.dao.Id;

public class ViewDesignChooser extends FrameLayout {

    private FileList mFileList;
    private IViewFileList mViewFileSelection;
    private ViewKey mViewKey;
    /**
     * Runs the listing job away from the calling thread, and returns to the main thread through
     * main() to build the views.
     */
    private ViewThreads mDesignLoader = new ViewThreads(ViewDesignChooser.this);
    /**
     * Shared by the thumbnails and the legend. It is filled during loading, so it holds every
     * feature before the views that read it are built.
     */
    private CardFeatureDescriptionProvider mFeatureDescriptionProvider;
    private ExpandedImageView mExpandedImageView;
    private ISupportArticleController mArticleController;

    private int mPadding = UIProperties.dipToPix(50, 50, 25, 15);
    /**
     * Half of this value is passed to ViewKey in buildViews.
     */
    private int mKeyBarSize = UIProperties.dipToPix(75, 50);

    private DesignCategory mCategory;
    private int mArticleNr;
    private UtilDesignCategories mCategoryLoader;
    private ICeweScreen mCeweScreen;
    private DLCManager mDlcManager;
    private boolean mNeedToChooseFormat;
    private UIController mController;
    private ViewWorkspace.IBackButtonClickListener mBackButtonClickListener;
    private IProjectDataProvider mProjectCreationProvider;

    public ViewDesignChooser(UIController controller, DesignCategory category, int artNr,
                             ArticleProvider artcileProvider, DLCManager dlcManager,
                             boolean needToChooseFormat, ViewWorkspace.IBackButtonClickListener listener,
                             IProjectDataProvider projectCreationProvider) {
        super(controller.getContext());
        mCategory = category;
        mArticleNr = artNr;

        mDlcManager = dlcManager;
        mFeatureDescriptionProvider = new CardFeatureDescriptionProvider(category);
        mNeedToChooseFormat = needToChooseFormat;
        mController = controller;
        mBackButtonClickListener = listener;
        mProjectCreationProvider = projectCreationProvider;

        Article article = null;

        // An article id the provider cannot resolve ends construction with a RuntimeException, so
        // callers must pass a supported article number.
        try {
            article = artcileProvider.getArticleById(mArticleNr);
        } catch (EntityNotFoundException e) {
             throw new RuntimeException("The selected article is not supported!");
        }

        // Routes the action bar's up action through dispatchBackButtonClick, so an open overlay is
        // closed before the screen is left.
        controller.getActionbarConfigurator().setHierarchyUpAction(getContext().getString(R.string.as_timeline_style), item -> dispatchBackButtonClick()).apply();
        int background = R.drawable.default_structured_background;
        setBackground(getContext().getResources().getDrawable(background));



        // The background resource is passed on so that the grid and the overlay draw the same
        // background as this view.
        getDesigns(controller, article, background);

    }

    /**
     * Blocks a caller off the main thread until the background job has started and created its waiting dialog. The
     * retry path calls this again.
     */
    private synchronized void getDesigns(UIController controller, Article article, int backgroundResId) {
        // Signalled inside the job once its waiting dialog exists; the wait for it is at the end
        // of this method.
        SimpleCondition jobRegistered = new SimpleCondition();

        mDesignLoader.switchThread(() -> {
            WaitingDialog
                    dialog = new WaitingDialog(getContext(), true, Thread.currentThread());
            jobRegistered.signal();

            try {
                // Handing the worker thread to the dialog lets a cancel from the dialog reach this
                // job; an interrupt that ends the job is handled below as a back press.
                dialog.forwardCancellation(Thread.currentThread());
                List<Id> files = new ArrayList<>();
                // Lists the entries under an id built from the online asset source's own id, the
                // category id and the article type. The call blocks this worker until the list is
                // available, and any exception goes to the catch below.
                List<DTO> all = DS.list(SM.get().getSourceBySourceId("SourceOnlineAssets").get().getDataSource(), Id.create(SM.get().getSourceBySourceId("SourceOnlineAssets").get().getDataSource().getId(), mCategory.getId(), article.getType())).get();

                for (DTO descriptor : all) {
                    // Entries without an id cannot be shown as thumbnails, so their tags are not
                    // recorded either.
                    if(!descriptor.getAbstraction(DTId.class).isOk()){
                        continue;
                    }

                    List<String> tags = descriptor.get(DTTags.class).getOrDefault(new ArrayList<>());
                    // Tags that name no known feature map to null and are dropped. For example,
                    // three tags of which one is unknown yield two features.
                    List<FeaturesOnlineAssets> features = CollectionsKt.mapNotNull(tags, FeaturesOnlineAssets::fromString);

                    mFeatureDescriptionProvider.addFeatures(features);
                    files.add(descriptor.getAbstraction(DTId.class).get().getValue());
                }

                // The views are built only after every entry's features have been recorded, so the
                // legend and the thumbnail icons see the full set.
                mDesignLoader.main(() -> {
                    buildViews(controller, files, backgroundResId);
                });


            } catch (Throwable throwable) {
                // A cancelled load leaves the screen instead of showing an error.
                if (Interrupt.traceContainsInterrupt(throwable)) {
                    main.runNow(this::dispatchBackButtonClick);
                } else {
                    main.runNow(() -> {
                        // Retry reruns the whole job with the same article and background; the
                        // dismiss action goes back.
                        DefaultFutureManager.showExceptionDialog(getContext(), throwable, () -> {
                            //retry
                            getDesigns(controller, article, backgroundResId);
                        }, () -> {
                            dispatchBackButtonClick();
                        }, (errMsgResId1, errBody) -> {
                        });
                    });
                }
            } finally {
                // Runs on success, failure and cancel alike, so the dialog is closed on every
                // path.
                dialog.release();
            }
        });
        // Uninterruptible, so an interrupt on the calling thread cannot end the wait before the
        // job has started. The main thread does not wait: the job builds its dialog there.
        if (!main.isMain()) {
            jobRegistered.awaitUninterruptibly();
        }
    }

    /**
     * Must run on the main thread. The grid, the legend and the overlay are added in that order,
     * and a FrameLayout draws later children on top, so the overlay covers the grid while it is
     * shown.
     */
    private void buildViews(UIController controller, List<Id> files, int backgroundResId) {
        mFileList = new FileList();
        mFileList.setFiles(files);

        ViewFileListBuilder builder = new ViewFileListBuilder(getContext(), mFileList);
        builder.setViewTypeGridVert();

        // Only image items get a custom view, one that can show design info icons; the other
        // factory methods return null.
        builder.setViewCreator(new IDataSourceViewGetter.ViewCreator() {
            @Override
            public View createViewImage(Context context) {
                return new ViewImageWithDesignInfo(context, mFeatureDescriptionProvider);
            }

            @Override
            public View createViewLoadingPage(Context context) {
                return null;
            }

            @Override
            public View createViewDirectory(Context context, ListeningExecutorService executorService) {
                return null;
            }

            @Override
            public android.view.View createViewRegular(android.content.Context context) {
                return null;
            }

            @Override
            public View createViewVideo(Context context, ListeningExecutorService executorService) {
                return null;
            }
        });

        ViewFileListBuilder.FileListLayoutProperties layoutProperties = new ViewFileListBuilder.FileListLayoutProperties();
        layoutProperties.setBackgroundColor(Color.TRANSPARENT);
        layoutProperties.setBackgroundResource(backgroundResId);

        // Example for landscape: a controller height of 1200 px and a toolbar of 120 px give rows
        // of 540 px, with two items per row.
        if (UtilOrientation.isDeviceInLandscapeMode(mController)) {
            layoutProperties.setPaddingBetweenChildren(UIProperties.dipToPix(20));
            layoutProperties.setPaddingLayoutHorizontal(UIProperties.dipToPix(250, 150));
            layoutProperties.setDesiredItemCountAndRowHeight(2, (mController.getHeight() - mController.getActionbarConfigurator().getToolbarHeight()) / 2);
        } else {
            layoutProperties.setPaddingBetweenChildren(mPadding);
            layoutProperties.setPaddingLayout(mPadding);
        }

        builder.setFileListLayoutProperties(layoutProperties);
        builder.addBitmapInfoProvider(new BmpInfoProvider_Err(controller));

        mViewFileSelection = builder.build();

        // Item views are recycled, so on reuse the click listener and info icons are set again to
        // match the new entry.
        mViewFileSelection.registerListener(new IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo>() {
            @Override
            public void onCreatedViewImage(ViewImage2 view, int idx, Optional<DTO> data, boolean selected) {
                setClickListenerForDownload(view, data);
                setDesignInfoIcons(view, data);
            }

            @Override
            public void onReusingViewImage(ViewImage2 view, int idx, Optional<DTO> data, boolean selected) {
                setClickListenerForDownload(view, data);
                setDesignInfoIcons(view, data);
            }

            @Override
            public void onCreatedViewDirectory(View view, int idx, DTO file, boolean selected) {

            }

            @Override
            public void onCreatedViewRegular(View view, int idx, DTO file, boolean selected) {

            }

            @Override
            public void onCreatedViewLoadingPage(View view, boolean selected) {

            }

            @Override
            public void onCreatedViewVideo(ViewVideo view, int idx, DTO file, boolean selected) {

            }
        });

        addView(mViewFileSelection.getView());

        // Receives the shared feature provider, so it reflects the features recorded during
        // loading.
        mViewKey = new ViewKey(controller.getContext(), mPadding,
                mFeatureDescriptionProvider, (mKeyBarSize / 2));
        mViewKey.setPadding(mPadding, UIProperties.GetPadding(), mPadding, UIProperties.GetPadding());
        addView(mViewKey);


        int selectedImageMargin = UIProperties.dipToPix(50, 25);

        mExpandedImageView = new ExpandedImageView(mController);
        mExpandedImageView.setImagePadding(selectedImageMargin, selectedImageMargin, selectedImageMargin, selectedImageMargin);
        // A tap on the image does not close the overlay; it closes through
        // dispatchBackButtonClick.
        mExpandedImageView.setClickToCloseEnabled(false);
        mExpandedImageView.setBottomBarVisibility(View.VISIBLE);
        mExpandedImageView.setBackgroundResource(backgroundResId);

        addView(mExpandedImageView);
    }

    /**
     * Each flag is set in both directions because a recycled view may still carry the flags of an
     * earlier design.
     */
    private static void setInfoIcons(ViewImageWithDesignInfo view, List<String> tags) {

        if (tags.contains(FeaturesOnlineAssets.MULTICOLOR.getValue())) {
            view.setMulticolor(true);
        } else {
            view.setMulticolor(false);
        }

        if (tags.contains(FeaturesOnlineAssets.INITIAL_TEXT.getValue())) {
            view.setVariableNumbers(true);
        } else {
            view.setVariableNumbers(false);
        }

    }

    private void setDesignInfoIcons(ViewImage2 view, Optional<DTO> metaData) {
        // Views of other types and items without data are left unchanged.
        if (view instanceof ViewImageWithDesignInfo && metaData.isPresent()) {

            DTO data = metaData.get();

            setInfoIcons((ViewImageWithDesignInfo) view, data.get(DTTags.class, new ArrayList<>()));
        }
    }

    private void setClickListenerForDownload(ViewImage2 view, Optional<DTO> file) {
        // A tap on an item without data does nothing.
        view.setOnClickListener((thumb) -> {
            if(!file.isPresent()){
                return;
            }

            DTO data = file.get();

            // The next button is rebound on every tap, so it acts on the design that was opened
            // last.
            mExpandedImageView.setNextButtonClickListener((imageView) -> {

                // While a format still has to be chosen, the next button has no effect here.
                if(!mNeedToChooseFormat){
                    DTId resource = data.getAbstraction(DTId.class).get();

                    // The design is fetched by the last segment of its id. Project creation runs
                    // in the background, and the screen switch or error dialog runs on the main
                    // thread. A failed fetch skips project creation and passes its error on.
                    Task task = mDlcManager.getDesign(resource.getValue().getLastSegment()).whenDone(Exec.inBackground(), (result) -> {
                        if (result.isOk()) {
                            Result<? extends CWProject, DSErr> r = mProjectCreationProvider.createProjectWithDesign(result.get());
                            return r;
                        } else {
                            return Result.err(result.getErr());
                        }
                    }).whenDone(Exec.inMain(), (result) -> {
                        if(result.isOk()){
                            CWProject project = result.get();
                            ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, mController, "coming from UIS_DesignChooser", project, true);
                        }else{
                            DefaultFutureManager.showExceptionDialog(getContext(), result.getErr(), null, null, (errMsgResId, errBody) -> {

                            });
                        }
                        return null;
                    });

                    // The progress dialog cannot be cancelled, so the user waits until both steps
                    // have finished.
                    Dlg.showTask(getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, task).show();
                }

            });

            Id resourceId = data.get(DTId.class).get();
            // Zooms the overlay out of the tapped thumbnail.
            mExpandedImageView.zoomImageFromThumb(thumb, resourceId, -1);
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centering uses the controller's width rather than l and r. Example: a width of 1080 px
        // and a grid measured at 900 px give a left edge of 90 px.
        int width = mController.getWidth();
        int top = t;

        // Content starts below the toolbar, because the hosting state told the action bar not to
        // count in layout.
        top += mController.getActionbarConfigurator().getToolbarHeight();

        if (mViewFileSelection != null) {

            int fileSelectionLeftMargin = (width / 2) - (mViewFileSelection.getView().getMeasuredWidth() / 2);

            mViewFileSelection.getView().layout(fileSelectionLeftMargin, top, fileSelectionLeftMargin + mViewFileSelection.getView().getMeasuredWidth(), top + mViewFileSelection.getView().getMeasuredHeight());

            // The legend sits on the bottom edge. buildViews creates it together with the grid, so
            // it is only placed once the grid exists.
            if (mViewKey != null) {
                mViewKey.layout(l, b - mViewKey.getMeasuredHeight(), r, b);
            }
        }
        if (mExpandedImageView != null) {
            // The overlay spans from the top edge, including the toolbar area, down to the bottom.
            mExpandedImageView.layout(0, 0, r, b);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a spec height of 1800 px and a toolbar of 150 px leave 1650 px. A legend
        // measured at 200 px then leaves the grid exactly 1450 px.
        height = height - mController.getActionbarConfigurator().getToolbarHeight();

        int keyHeight = 0;

        // AT_MOST lets children be narrower than this view; onLayout centres the grid
        // horizontally.
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);

        if (mViewKey != null) {
            int smallHeight = MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
            mViewKey.measure(childWidthMeasureSpec, smallHeight);
            keyHeight = mViewKey.getMeasuredHeight();
        }

        if (mViewFileSelection != null) {
            int fileHeight = MeasureSpec.makeMeasureSpec(height - keyHeight, View.MeasureSpec.EXACTLY);
            mViewFileSelection.getView().measure(childWidthMeasureSpec, fileHeight);
        }
        if (mExpandedImageView != null) {
            mExpandedImageView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }


    public boolean dispatchBackButtonClick() {

        // An open overlay takes the press first, and the listener is not called.
        if(mExpandedImageView != null && mExpandedImageView.onBackButtonPress()){
            return true;
        }

        mBackButtonClickListener.onBackButtonClick();

        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Supplied by the host to turn a downloaded design into a project. It is called on a
     * background thread from the next button, and an error result is shown in an error dialog.
     */
    public interface IProjectDataProvider {
        Result<? extends CWProject, DSErr> createProjectWithDesign(DesignsProvider.DesignDefinition definition);
    }
}
