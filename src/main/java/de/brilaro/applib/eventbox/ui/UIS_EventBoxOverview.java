/*
 * Shows an event box project as two live cover previews, outer and inner. A draggable mSchuber
 * image showing the slip case sits over the covers and slides aside on its own after a delay. init
 * either loads a saved project by id or creates a new one from the article id, design and photo
 * pair, both on background threads. It builds the views at once, but defers everything that needs
 * the project (layout ratios, rendering, the price popup, editor launches and adding to the cart)
 * to mProjectInited callbacks. View changes made from background work are posted through
 * main.runNow or main.runLater.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.applib.eventbox.editor.ActivityEditorEventbox;
import de.brilaro.applib.eventbox.editor.EventBoxProject;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.AbsParcelableArgsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorGestureDetector;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.views.BubbleTextPopupWindow;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewExtendedRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.event_box.EventBoxEditor;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.cewe.grendelppm.PreviewPPM;
import de.brilaro.cewe.grendelppm.TextureViewPPM;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.lang.Pair;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Result;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class UIS_EventBoxOverview extends AbsParcelableArgsUIS<Bundle> {
    /**
     * Signalled by fetchProject or initProject once mCurrentProject and mEditor are set. Callbacks
     * registered with then wait for that signal and wrap any view work in main.runNow.
     */
    private TriggerCondition mProjectInited = new TriggerCondition(Forked::forkRun);
    private TriggerCondition mPhotosProvided = new TriggerCondition(Forked::forkRun);


    /**
     * Non-null means an existing project is loaded instead of a new one being created. It may come
     * from restored state or from the bundle.
     */
    private String mProjectId;
    private String mDesignId;
    private int mArticleId;
    /**
     * First is the outer cover image and second the inner, matching the order fetchProject reads
     * them back from the document.
     */
    private Pair<Id, Id> mPhotos;
    private FrameLayout mContent;

    private ViewExtendedRaisedButtonBottomBar mBottomBar;

    private EventBoxEditor mEditor;
    private CWProjectEventBox mCurrentProject;
    /**
     * Built lazily by ensureDsp and reused for every preview rendering after that.
     */
    private DataSourcePool mDsp;
    private TextureViewPPM mInnerView;
    private TextureViewPPM mOuterView;
    private ImageViewWithTransparency mBottomLeft;
    private ImageViewWithTransparency mBottomMid;
    private ImageViewWithTransparency mBottomRight;
    /**
     * Distinguishes a tap from a drag on the slip case; reset at each gesture start.
     */
    private AtomicBoolean mIsMovingSchuber = new AtomicBoolean(false);
    /**
     * Stays empty until the first drag, which fills it from mSchuber's drawing rect.
     */
    private Rect mSchuberRect = new Rect();
    private AppCompatImageView mSchuber;
    private ConstraintLayout mFlap;


    public UIS_EventBoxOverview(UIController controller) throws SwitchingException {
        super(controller);

    }

    /**
     * The overview again from the back stack (e.g. back from the cart), with the project it saved.
     */
    public UIS_EventBoxOverview(UIController controller, Bundle state) throws SwitchingException {
        // Restoring after the delegating constructor puts mProjectId in place before onCreate
        // reaches init.
        this(controller);
        onRestoreInstanceState(state);
    }

    /**
     * The keys must match the ones onCreate and onSaveInstanceState use. With null photos the
     * selection keys are absent, and onCreate then builds a pair of two null ids.
     */
    public static Bundle createBundle(UIController controller, int articleId, Pair<Id, Id> photos,
                                      String designId, String projectId) throws
            SwitchingException {
        Bundle bundle = new Bundle();
        bundle.putInt("state_article_id", articleId);
        if (photos != null) {
            bundle.putSerializable("state_selection_first", photos.getFirst());
            bundle.putSerializable("state_selection_second", photos.getSecond());
        }
        bundle.putString("state_design", designId);
        bundle.putString("state_project_id", projectId);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle state) {
        // A missing article id reads as 0, which fetchProject treats as unknown when deciding
        // whether it can fall back to creating a project.
        init(state.getInt("state_article_id"), new Pair<>((Id) state.get("state_selection_first"), (Id) state.get("state_selection_second")), state.getString("state_design"),
                state.getString("state_project_id"));
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // init overwrites mProjectId only with a non-null argument, so the restored id survives a
        // bundle without one.
        mProjectId = state.getString("state_project_id");
        super.onRestoreInstanceState(state);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Dereferences mPhotos, so this relies on init having run.
        Bundle state = super.onSaveInstanceState();
        state.putInt("state_article_id", mArticleId);
        state.putSerializable("state_selection_first", mPhotos.getFirst());
        state.putSerializable("state_selection_second", mPhotos.getSecond());
        state.putString("state_design", mDesignId);
        // Before the project is loaded no id is stored, so restoring then starts a new project
        // unless the bundle supplies one.
        if (mCurrentProject != null) {
            state.putSerializable("state_project_id", mCurrentProject.getId());
        }
        return state;
    }


    private void init(final int articleId, final Pair<Id, Id> photos, final String designId,
                      String projectId) {
        getActionbarConfigurator()
                .clear()
                .setHierarchyUpAction(p -> dispatchBackButtonClick())
                .setTitle(R.string.productgroup_eventbox)
                .apply();
        mArticleId = articleId;
        mPhotos = photos;
        mDesignId = designId;

        if (projectId != null) {
            mProjectId = projectId;
        }

        // Both branches return immediately and finish on a background thread, so the views below
        // are built while the project is still loading.
        if (mProjectId != null) {
            fetchProject(mProjectId);
        } else {
            mPhotosProvided.signal();
            initProject();
        }
        View v = ViewGroup.inflate(getContext(), R.layout.eventbox_assistant_layout, null);
        addView(v);


        mContent = v.findViewById(R.id.assistant_content);
        mBottomBar = v.findViewById(R.id.assistant_bottom_bar);
        mBottomBar.setNextButtonClickListener(e -> onClickedNext());
        mBottomBar.setNextButtonText(getContext().getString(R.string.button_done));
        mBottomBar.setNextButtonSubText(getContext().getString(R.string.nav_to_shoppingcart));
        mBottomBar.showWithoutTransition();

        // actual Layout
        ConstraintLayout root = (ConstraintLayout) ViewGroup.inflate(getContext(), R.layout.eventbox_overview, null);
        mContent.addView(root);
        mSchuber = root.findViewById(R.id.event_box_overview_mask);

        mOuterView = root.findViewById(R.id.event_box_overview_outer);
        mInnerView = root.findViewById(R.id.event_box_overview_inner);
        mBottomLeft = root.findViewById(R.id.event_box_overview_inner_bottom_left);
        mBottomRight = root.findViewById(R.id.event_box_overview_inner_bottom_right);
        mBottomMid = root.findViewById(R.id.event_box_overview_inner_bottom_background);

        mFlap = root.findViewById(R.id.event_box_overview_flap_layout);
        // The price and name come from the project's first article id, not mArticleId, so they are
        // right on both the load and the create path.
        mProjectInited.then(() -> main.runNow(() -> {
            String cartText = getPriceText(getContext(), mCurrentProject.getArticleIds().get(0)).toString();
            String name = ProjectSpecifics.getArticleTitle(getContext(), mCurrentProject.getArticleIds().get(0));
            mBottomBar.setPriceText(cartText);

            BubbleTextPopupWindow popup = new BubbleTextPopupWindow(getContext());
            popup.setOnToggleListener(mBottomBar::setToggleInfo);
            // Name, price and the short disclaimer, separated by <br> line breaks.
            popup.setText(name + " " + cartText + "<br><br>" + PriceDisclaimer.getShortDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.NORMAL, true));
            // Opens the price list with the category of the project's first article selected.
            popup.setContentOnClickListener(true, clickedView ->
                    ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), "Going to Pricelist", PriceListCategories.EVENTBOX.asList(), ArticleCategory.fromId(mCurrentProject.getArticleIds().get(0)), null));


            mBottomBar.setInfoClickListener(popup::toggle);
            mBottomBar.showInfoIcon();
        }));
        mProjectInited.then(() -> {
            try {
                AbsApplicationCewe.setWorkingProject(getContext(), mCurrentProject);
                // Each ratio is width over height of the cover's single-page cut plane.
                // bottomRatio is innerRatio times 6, so a strip as wide as the inner view is one
                // sixth of its height. Example: inner plane 200 by 100 gives innerRatio 2 and
                // bottomRatio 12.
                Plane innerPlane = mEditor.getModel().getPlane(GroupId.InnerCover, PlaneType.SinglePageCut);
                final float outerRatio;
                final float innerRatio;
                final float bottomRatio;
                innerRatio = innerPlane.getWidth() / innerPlane.getHeight();
                Plane outerPlane = mEditor.getModel().getPlane(GroupId.OuterCover, PlaneType.SinglePageCut);
                outerRatio = outerPlane.getWidth() / outerPlane.getHeight();
                bottomRatio = innerRatio * 6;
                ConstraintSet set = new ConstraintSet();
                set.clone(root);
                set.setDimensionRatio(mInnerView.getId(), innerRatio + "");
                set.setDimensionRatio(mOuterView.getId(), outerRatio + "");
                set.setDimensionRatio(mBottomMid.getId(), bottomRatio + "");
                // helper_view exists only in some layouts. It gets the outer ratio when it is
                // present.
                if (root.findViewById(R.id.helper_view) != null) {
                    set.setDimensionRatio(R.id.helper_view, outerRatio + "");
                }
                final int slipCaseDrawable = EventBoxProject.getSlipCaseRes(AbsApplicationCewe.getCeweResources(getContext()), mArticleId).getDrawableResId();
                main.runNow(() -> {
                    set.applyTo(root);
                    mSchuber.setImageDrawable(getContext().getDrawable(slipCaseDrawable));
                    // The slide distance is the outer view's width derived from its height (height
                    // times outerRatio) plus 20dp. Example: height 400 and ratio 0.75 move
                    // mSchuber to -(300 + 20dp).
                    final int outerViewHeight = mOuterView.getMeasuredHeight();
                    initSchuberAnimation(-(outerViewHeight * outerRatio + UIProperties.dipToPix(20)));
                    Forked.forkRun(() -> {
                        ensureDsp();
                        // Renders the outer cover off the main thread at the outer view's size, so
                        // the bottom crops can be cut from it.
                        Bitmap outer = PreviewPPM.renderGroup(getContext(), mDsp, mCurrentProject.getModel().get().getGroup(GroupId.OuterCover), (int) (outerViewHeight * outerRatio), outerViewHeight, false, R.style.renderThemeEventBoxPreview);
                        // helperWidth is half the width difference between outer and inner views
                        // of the same height, and bottomHeight works out to height / 6. Example:
                        // height 400, outerRatio 1.0, innerRatio 0.8 gives widths 400 and 320,
                        // helperWidth 40 and bottomHeight 66.
                        int helperWidth = (int) ((outerViewHeight * outerRatio - (outerViewHeight * innerRatio)) / 2);
                        int bottomHeight = (int) ((outerViewHeight * innerRatio) / bottomRatio);
                        // Cuts the top-left and top-right strips of the outer rendering for the
                        // bottom corners.
                        Bitmap leftCrop = Bitmap.createBitmap(outer, 0, 0, helperWidth, bottomHeight);
                        Bitmap rightCrop = Bitmap.createBitmap(outer, (int) (outerViewHeight * outerRatio) - helperWidth, 0, helperWidth, bottomHeight);
                        Drawable gradient = getInsideGradient();
                        // The full rendering is recycled only after both crops are taken.
                        outer.recycle();
                        main.runLater(() -> {
                            mBottomLeft.setImageBitmap(leftCrop);
                            mBottomRight.setImageBitmap(rightCrop);
                            mBottomMid.setImageDrawable(gradient);
                            // The shadow parts and flap become visible only after their images are
                            // set.
                            makeBoxShadowVisible();
                        });
                    });
                    // Taps on a preview open the editor on that cover.
                    mOuterView.setOnClickListener(listener -> editArea(GroupId.OuterCover));
                    mInnerView.setOnClickListener(listener -> editArea(GroupId.InnerCover));
                });
                // Merges the shared sources with the project's own pool so the texture views can
                // resolve the project's images.
                DataSourcePool ppmPool = DataSourcePool.merge(SourceManager.getDSP(), mCurrentProject.getDSPool());
                mOuterView.renderGroup(ppmPool, mCurrentProject.getModel().get().getGroup(GroupId.OuterCover));
                mInnerView.renderGroup(ppmPool, mCurrentProject.getModel().get().getGroup(GroupId.InnerCover));
            } catch (InterruptedException e) {
            }
        });
        // Attached at once, before the project is ready. A tap is still safe because editArea
        // waits on mProjectInited.
        initSchuberListener(root);
    }

    /**
     * Defaults to light gray at the top over white. Article categories can override the colors,
     * and Easter is checked second, so it wins if both categories match. If reading the categories
     * fails, the error is logged and the defaults are kept.
     */
    private GradientDrawable getInsideGradient(){
        int end = getContext().getResources().getColor(R.color.white);
        int start = getContext().getResources().getColor(R.color.light_gray);

        try{
            List<ArticleCategory> artCategories = AbsApplicationCewe.getInstance(getContext()).getCeweResources().getArticleProvider().getArticleCategories(mArticleId);
            if(artCategories.contains(ArticleCategory.EventBoxValentinesDay)){
                end = Color.parseColor("#c30c15");
                start = Color.parseColor("#73000a");
            }
            if(artCategories.contains(ArticleCategory.EventBoxEaster)){
                end = Color.parseColor("#22BB3E");
                start = Color.parseColor("#1b8c30");
            }
        }catch (Exception e){
            Log.e(UIS_EventBoxOverview.class.getName(), e.getMessage());
        }

        // BOTTOM_TOP puts the first color at the bottom. Stops fall at 0, 0.25, 0.5, 0.75 and 1,
        // so the end color is solid up to three quarters of the height, then fades to the start
        // color at the top.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                end, end, end, end, start});
    }

    /**
     * Unlike the first rendering in init, this sizes everything from the views' current measured
     * sizes. The sizes are read before forking, while still on the calling thread. The crops match
     * mBottomLeft's size, and the gradient is left as it is.
     */
    private void redrawBitmaps() {
        int outerViewWidth = mOuterView.getMeasuredWidth();
        int outerViewBottomLeftWidth = mBottomLeft.getMeasuredWidth();
        int outerViewBottomLeftHeight = mBottomLeft.getMeasuredHeight();
        int outerViewHeight = mOuterView.getMeasuredHeight();
        Forked.forkRun(() -> {
            ensureDsp();
            Bitmap outer = PreviewPPM.renderGroup(getContext(), mDsp, mCurrentProject.getModel().get().getGroup(GroupId.OuterCover), outerViewWidth, outerViewHeight, false, R.style.renderThemeEventBoxPreview);
            Bitmap leftCrop = Bitmap.createBitmap(outer, 0, 0, outerViewBottomLeftWidth, outerViewBottomLeftHeight);
            Bitmap rightCrop = Bitmap.createBitmap(outer, outerViewWidth - outerViewBottomLeftWidth, 0, outerViewBottomLeftWidth, outerViewBottomLeftHeight);
            outer.recycle();
            main.runLater(() -> {
                mBottomLeft.setImageBitmap(leftCrop);
                mBottomRight.setImageBitmap(rightCrop);
            });
        });
    }

    /**
     * Builds the merged pool once; later calls return at once and reuse it.
     */
    private void ensureDsp() {
        if (mDsp != null) {
            return;
        }
        mDsp = DataSourcePool.merge(SourceManager.getDSP(), mCurrentProject.getDSPool());
    }

    private void initSchuberListener(View root) {
        EditorGestureDetector gestureDetector = new EditorGestureDetector(new EditorGestureDetector.EditorGestureListener() {
            @Override
            public void onStart() {
                mIsMovingSchuber.set(false);
            }

            @Override
            public void onDone() {
                // A gesture that never moved more than 5 px counts as a tap and opens the outer
                // cover editor. Otherwise mSchuber snaps to min if the last drag step went left,
                // or back to 0 if it went right.
                if (!mIsMovingSchuber.get()) {
                    editArea(GroupId.OuterCover);
                } else {

                    mSchuber.animate().translationX(mIsOpening.get() ? min : 0);
                    // The view's animator keeps the 2000 ms delay set by initSchuberAnimation, so
                    // the delay is cleared before the snap.
                    mSchuber.animate().setStartDelay(0);
                    mSchuber.animate().start();
                }
            }

            @Override
            public void onZoom(float focusX, float focusY, float zoom) {

            }

            // mIsOpening holds the direction of the latest drag step only. min is the leftmost
            // translation; the initial 250 is replaced on the first drag.
            AtomicBoolean mIsOpening = new AtomicBoolean(false);
            float min = 250;

            @Override
            public void onDrag(float dx, float dy) {
                // The threshold applies per drag event. Once passed, the flag stays true until the
                // next onStart.
                if (Math.abs(dx) > 5) {
                    mIsMovingSchuber.set(true);
                }
                mIsOpening.set(dx < 0);
                if (mSchuberRect.isEmpty()) {
                    mSchuber.getDrawingRect(mSchuberRect);
                    // The leftmost position moves mSchuber past its own width plus 20dp.
                    min = -((mSchuberRect.right - mSchuberRect.left) + UIProperties.dipToPix(20));
                }
                if (mIsMovingSchuber.get()) {
                    // Cancelling stops the intro animation or a snap still running, so it does not
                    // fight the finger.
                    mSchuber.animate().cancel();
                    float newTrans = mSchuber.getTranslationX() + dx;
                    // Clamps the translation to the range from min to 0. Example: with min -320,
                    // at -300 a dx of -50 gives -350, clamped to -320; at -50 a dx of +400 gives
                    // 350, clamped to 0.
                    mSchuber.setTranslationX(newTrans < min ? min : newTrans > 0 ? 0 : newTrans);

                }
            }
        });
        View listenWholeSchuber = root.findViewById(R.id.event_box_overview_draglistener);
        listenWholeSchuber.setOnTouchListener((v, event) -> {
            gestureDetector.onMotionEvent(event);
            // Returning true consumes every touch on the drag area, so the views beneath never get
            // it.
            return true;
        });

    }

    private void makeBoxShadowVisible() {
        mBottomLeft.setVisibility(View.VISIBLE);
        mBottomMid.setVisibility(View.VISIBLE);
        mBottomRight.setVisibility(View.VISIBLE);
        mFlap.setVisibility(View.VISIBLE);
    }

    /**
     * Waits 2000 ms, then slides mSchuber to end over 1000 ms, slowing toward the end with factor
     * 2.
     */
    private void initSchuberAnimation(float end) {
        mSchuber.animate().translationX(end);
        mSchuber.animate().setInterpolator(new DecelerateInterpolator(2));
        mSchuber.animate().setStartDelay(2000);
        mSchuber.animate().setDuration(1000);
        mSchuber.animate().start();
    }

    private void fetchProject(String projectId) {
        // Runs on a background thread. On success it takes the article id, design and photos from
        // the saved document, overwriting the bundle values, then signals.
        Forked.forkRunIgnoreInterrupt(() -> {
            Result r = AbsApplicationCewe.getWorkspace(getContext()).load(CWProjectEventBox.class, projectId);
            if (r.isOk()) {
                mCurrentProject = (CWProjectEventBox) r.get();
                final ProjectDocumentEventBox projectDocument = mCurrentProject.getModel().get();
                mEditor = new EventBoxEditor(projectDocument);
                // The photo pair is read back from the image areas of the two covers.
                final Id outerImage = mEditor.getImageArea(GroupId.OuterCover).getAbstraction(AreaImage.class).getImage();
                final Id innerImage = mEditor.getImageArea(GroupId.InnerCover).getAbstraction(AreaImage.class).getImage();

                mArticleId = mCurrentProject.getArticleIds().get(0);
                mDesignId = projectDocument.getDesign();
                mPhotos = new Pair<>(outerImage, innerImage);
                mPhotosProvided.signal();
                mProjectInited.signal();
            } else if (!(mArticleId == 0 || mPhotos == null)) {
                mPhotosProvided.signal();
                initProject();
            } else {
                throw new RuntimeException("Could neither find existing project nor create a new one");
            }
        });
    }

    private void initProject() {
        // Creates the workspace project, fills it with an empty event box document built from the
        // article, design and both photos, and saves it.
        Forked.forkRunIgnoreInterrupt(() -> {
            try {
                mCurrentProject = AbsApplicationCewe.getWorkspace(getContext()).create(CWProjectEventBox.class, UtilProject.getProjectName(getContext()), DTProjectStatus.ProjectStatus.Normal).get();
                ProjectDocumentEventBox doc = EventBoxProject.createEmptyProject(getContext(), mArticleId, mDesignId, mCurrentProject.getData(), mPhotos.getFirst(), mPhotos.getSecond());
                mEditor = new EventBoxEditor(doc);

                // The model is set and saved before the signal, so every mProjectInited callback
                // sees a stored project with an id.
                mCurrentProject.setModel(doc);
                EventBoxProject.saveProject(getContext(), mCurrentProject);
                mProjectInited.signal();
            } catch (Throwable e) {
                // Interrupts propagate as interrupts; any other failure is wrapped and thrown.
                Interrupt.rethrow(e);
                throw new RuntimeException(e);
            }
        });
    }

    private void onClickedNext() {
        // Waits for the project, then runs the project check. The callback that receives areas
        // opens the editor on the first area's group. The next one adds the project to the cart
        // off the main thread and then switches forward to the shopping cart. The last does
        // nothing.
        mProjectInited.then(() ->
                UtilProject.runProjectCheck(getContext(), mCurrentProject, (areas) -> ActivityEditorEventbox.startEventboxEditor(getContext(), mCurrentProject.getId(), areas.get(0).getGroupId()), () -> {
                    Forked.forkRun(() -> {
                        try {
                            AbsApplicationCewe.getMCart(getContext()).addProject(mCurrentProject.getId());
                            main.runNow(() -> UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(getContext()), () -> new UIS_Shoppingcart<>((UIController) mController)));
                        } catch (InterruptedException ex) { // actually ignore
                        }
                    });
                }, () -> {
                })
        );
    }

    @Override
    public void activityOnResume() {
        // Re-renders on return, since the editor opened from here may have changed the covers.
        // This waits until mProjectInited is signalled.
        mProjectInited.then(() -> main.runNow(() -> {
            // Rebuilds the merged pool each time rather than reusing mDsp.
            DataSourcePool ppmPool = DataSourcePool.merge(SourceManager.getDSP(), mCurrentProject.getDSPool());
            mOuterView.renderGroup(ppmPool, mCurrentProject.getModel().get().getGroup(GroupId.OuterCover));
            mInnerView.renderGroup(ppmPool, mCurrentProject.getModel().get().getGroup(GroupId.InnerCover));
            redrawBitmaps();
        }));
    }

    private void editArea(GroupId groupId) {
        // A tap before the project is ready is held by then and opens the editor once it is.
        mProjectInited.then(() ->
                ActivityEditorEventbox.startEventboxEditor(getContext(), mCurrentProject.getId(), groupId));
    }

    /**
     * Formats the price of one article. Used for the bottom bar and the info popup.
     */
    protected CharSequence getPriceText(Context ctx, final int articleId) {
        return UtilProductInfo.getPrice(articleId, false, ctx, UtilArticles.getArticleProvider(ctx), true);
    }
}
