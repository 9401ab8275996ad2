package de.brilaro.cewe.applib.core.ui.task.editor;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.effects.FilmStrip;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.athentech.perfectlyclear.PerfectlyClearPro;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.configuration.ViewConfiguration;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.draw.DrawController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.AbsMenuBar;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.MenuBarImage;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.ViewFontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewProjectNavigation;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;

import de.brilaro.core.concurrent.Forked;
import de.brilaro.html.Unit;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.SepiaACV;

import kotlin.collections.CollectionsKt;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * The editor of a project: the engine controller shows a group of the project and lets the user
 * work on it, the page strip below it moves between the groups, the bars (photos, layouts,
 * backgrounds, texts...) of the product's bar controller sit in the drag layer, and the action
 * bar offers undo, redo, the product's settings and going on to the order, after the project
 * check. The product's editor (photo book, poster, calendar...) says how its groups are navigated
 * ({@link #getPrjNavigation()}), makes its engine controller and bar controller, and adds its
 * settings to the product configuration.
 * <p>
 * The bar controller is made in the constructor; the engine controller once the state is shown
 * or measured, after the product's editor has finished its constructor.
 *
 * @param <D> the project's document
 * @param <E> the engine controller of the product
 */
public abstract class UIS_Editor<C extends UIController<?>, A extends WDYActivity, D extends ProjectDocument, E extends CWPrjEngineCtrl<?>>
        extends AbsUIS<C, A> implements MenuBarImage.IMenuBarImage {

    /**
     * How the groups of the project are navigated: their order, their names and which of them
     * can be moved or removed.
     */
    public interface IProjectNavigation {

        /**
         * How far the user areas of a group are filled.
         */
        enum GroupState {
            EMPTY,
            PARTLY_FILLED,
            FILLED
        }

        int getGroupCount();

        /**
         * @return the shown group; null while there is no engine
         */
        GroupId getCurrentGrpId();

        GroupId getGroupIdCover();

        /**
         * @return the groups in order; null while there is no engine
         */
        List<GroupId> getGroupIdsOrdered();

        boolean isGroupRemovable(GroupId groupId);

        boolean isGroupMovable(GroupId groupId);

        GroupState getGroupState(GroupId groupId);

        /**
         * @param page the position of the group in the order
         * @return the name of the group's pages; null for none
         */
        String getFormattedPageNumber(int page);
    }

    private static final String KEY_PROJECT_ID = "editor.project";
    private static final String KEY_TITLE = "editor.title";
    /** The width and height of the project's preview, in pixels. */
    private static final int PREVIEW_SIZE = 400;

    private final CWProject<D> mProject;
    private final String mTitle;
    private final boolean mIsNew;
    private final ImageController mImageController;
    private final DnDViewLayer mDnDLayer;
    private final DnDContext mDnDContext;
    private final ViewBarTools mBarTools;
    private final FrameLayout mEngineFrame;
    private final List<CWPrjEngineCtrl.ListenerOnChangeGroupId> mGroupIdChangeListeners = new ArrayList<>();
    private final AbsBarController mBarController;
    private IProjectNavigation mNavigation;
    private E mPrjEngineCtrl;
    /** Over the tool bar: the menu of the selected area, while one is selected. */
    private final HorizontalScrollView mMenuStrip;
    private MenuBarImage mMenuBarImage;
    private AbsMenuBar<?> mMenuBar;
    /** Over the tool bar: the font settings of the selected text, while one is selected. */
    private final FrameLayout mTextStrip;
    private ViewFontSettings mFontSettings;
    /** The text whose font settings are shown, and its settings as they were; null while none. */
    private Area mTextArea;
    private String mTextBefore;

    /** The page strip, over the bottom of the engine. */
    protected final ViewProjectNavigation mViewNavigation;
    /** The dialog of the product configuration; made anew when null. */
    protected Dialog mDialogConfig;

    /**
     * @param title          the name of the state
     * @param isNew          true for a project just made
     * @param transitionViews views of the screen before, from whose place the editor grows in
     */
    public UIS_Editor(C controller, String title, CWProject project, boolean isNew, View... transitionViews) throws SwitchingException {
        super(controller, title);
        if (project == null || !project.getModel().isPresent()) {
            throw new SwitchingException("no project to edit");
        }
        @SuppressWarnings("unchecked") final CWProject<D> typed = (CWProject<D>) project;
        mProject = typed;
        mTitle = title;
        mIsNew = isNew;
        mImageController = ImageController.create(controller.getGraphicsForEngines(),
                DataSourcePool.merge(project.getDSPool(), controller.getGlobalVFSPool()));

        mDnDLayer = new DnDViewLayer(getContext());
        mDnDContext = new DnDContext(mDnDLayer);
        final LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        mEngineFrame = new FrameLayout(getContext());
        column.addView(mEngineFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mViewNavigation = new ViewProjectNavigation(getContext());
        mEngineFrame.addView(mViewNavigation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mMenuStrip = new HorizontalScrollView(getContext());
        mMenuStrip.setBackgroundColor(0xFF333333);
        mMenuStrip.setVisibility(View.GONE);
        column.addView(mMenuStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextStrip = new FrameLayout(getContext());
        mTextStrip.setBackgroundColor(Color.WHITE);
        mTextStrip.setVisibility(View.GONE);
        // the height of the font settings' wheels
        column.addView(mTextStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(204)));
        mBarTools = new ViewBarTools(getContext());
        column.addView(mBarTools, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDnDLayer.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mDnDLayer);

        mViewNavigation.setListener(groupId -> {
            if (mPrjEngineCtrl != null) {
                mPrjEngineCtrl.setCurrentPrjGrpId(groupId);
            }
        });
        mBarController = createBarController(project.getId(), this, mDnDLayer, mBarTools, mDnDContext);
        growFrom(transitionViews);
    }

    /**
     * Opens the project that {@link #onSaveInstanceState()} saved, from the workspace.
     */
    public UIS_Editor(C controller, Bundle bundle) throws SwitchingException, InterruptedException {
        this(controller, bundle.getString(KEY_TITLE, ""), load(controller, bundle.getString(KEY_PROJECT_ID)), false);
    }

    private static CWProject<?> load(UIController<?> controller, String projectId) throws SwitchingException, InterruptedException {
        if (projectId == null) {
            throw new SwitchingException("no project in the saved state of the editor");
        }
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        final Result<CWProject, DSErr> loaded = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace().load(projectId);
        if (loaded.hasErr()) {
            throw new SwitchingException("can't open the project " + projectId, loaded.getErr().asException());
        }
        return loaded.get();
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle bundle = super.onSaveInstanceState();
        bundle.putString(KEY_PROJECT_ID, mProject.getId());
        bundle.putString(KEY_TITLE, mTitle);
        return bundle;
    }

    /**
     * Lets the editor grow in from the place of the first view of the screen before.
     */
    private void growFrom(View... views) {
        if (views == null || views.length == 0 || views[0] == null || views[0].getWidth() == 0) {
            return;
        }
        final View from = views[0];
        final int[] pos = new int[2];
        from.getLocationOnScreen(pos);
        final View content = mDnDLayer;
        content.post(() -> {
            if (content.getWidth() == 0 || content.getHeight() == 0) {
                return;
            }
            final int[] own = new int[2];
            content.getLocationOnScreen(own);
            content.setPivotX(0);
            content.setPivotY(0);
            content.setScaleX((float) from.getWidth() / content.getWidth());
            content.setScaleY((float) from.getHeight() / content.getHeight());
            content.setTranslationX(pos[0] - own[0]);
            content.setTranslationY(pos[1] - own[1]);
            content.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(300).start();
        });
    }

    // ---------------------------------------------------------------- what the product gives

    /**
     * @return how the product's groups are navigated
     */
    protected abstract IProjectNavigation getPrjNavigation();

    /**
     * Makes the product's bar controller, in the constructor.
     *
     * @param projectId the id of the project
     */
    protected abstract AbsBarController createBarController(String projectId, UIS_Editor<C, A, D, E> editor, DnDViewLayer dndLayer,
                                                            ViewBarTools barTools, DnDContext dndContext);

    /**
     * Makes the product's engine controller, once the editor is shown or measured.
     */
    protected abstract E createPrjEngineCtrl(C controller);

    /**
     * The project passed the check: the product goes on to the order.
     */
    protected abstract void onCheckSuccess(CWProject<D> project);

    /**
     * @return the category the price list opens with for this product
     */
    protected abstract ArticleCategory getPriceListSelectedCategory();

    /**
     * Adds the product's own settings to the configuration.
     */
    protected abstract void addSpecificsToConfigView(ViewConfiguration viewConfiguration);

    /**
     * @return whether the action bar offers the product configuration
     */
    protected boolean showActionbarConfigProduct() {
        return false;
    }

    /**
     * @return the title of the product configuration: the product's name
     */
    protected String getConfigTitle() {
        return getRString(R.string.editor_configure_product);
    }

    protected float getPaddingLeft(GroupId groupId) {
        return UIProperties.GetPadding();
    }

    protected float getPaddingTop(GroupId groupId) {
        return UIProperties.GetPadding();
    }

    protected float getPaddingRight(GroupId groupId) {
        return UIProperties.GetPadding();
    }

    protected float getPaddingBottom(GroupId groupId) {
        return UIProperties.GetPadding();
    }

    /**
     * Sets the engine's padding for the group: the product's paddings, the bottom one above the
     * page strip.
     */
    protected void setPrjEnginePadding(GroupId curGrpId) {
        getPrjEngineCtrl().setPadding(Math.round(getPaddingLeft(curGrpId)), Math.round(getPaddingTop(curGrpId)),
                Math.round(getPaddingRight(curGrpId)), Math.round(getPaddingBottom(curGrpId)) + mViewNavigation.getSolidHeight());
    }

    // ---------------------------------------------------------------- access

    /**
     * The controller, also as the menu bars and bar controllers that hold the editor without its
     * type arguments see it.
     */
    @Override
    public C getController() {
        return super.getController();
    }

    public CWProject<D> getProject() {
        return mProject;
    }

    /**
     * The project, as the product's pieces that work on the whole project name it.
     */
    public CWProject<D> getProjectManager() {
        return mProject;
    }

    public D getProjectData() {
        return mProject.getModel().get();
    }

    public boolean isNewProject() {
        return mIsNew;
    }

    public ImageController getImageController() {
        return mImageController;
    }

    /**
     * @return the engine controller; null until it is made
     */
    public E getPrjEngineCtrl() {
        return mPrjEngineCtrl;
    }

    public AbsBarController getBarController() {
        return mBarController;
    }

    public ViewBarTools getBarTools() {
        return mBarTools;
    }

    public DnDContext getDnDContext() {
        return mDnDContext;
    }

    /**
     * Adds a view over the engine, e.g. the drop targets of a bar.
     */
    public void addExtraView(View view) {
        mEngineFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts a bar of the bar controller into the drag layer, at its bottom over the tool bar; the
     * bar controller shows it while its tool is open. A bar the layer holds stays.
     */
    public void addDndBar(ViewBarDnD bar) {
        if (bar.getParent() == null) {
            mDnDLayer.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /**
     * Puts the views over the engine back in their order: the engine at the bottom, the page
     * strip above it, the extra views on top.
     */
    public void resetOrderOfViews() {
        if (mPrjEngineCtrl != null) {
            mEngineFrame.removeView(mPrjEngineCtrl);
            mEngineFrame.addView(mPrjEngineCtrl, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEngineFrame.removeView(mViewNavigation);
        mEngineFrame.addView(mViewNavigation, mPrjEngineCtrl != null ? 1 : 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Tells the listener when another group is shown; listeners added before the engine exists
     * are told once it does.
     */
    public void addGroupIdChangeListener(CWPrjEngineCtrl.ListenerOnChangeGroupId listener) {
        mGroupIdChangeListeners.add(listener);
        if (mPrjEngineCtrl != null) {
            mPrjEngineCtrl.addListenerOnChangeGroupId(listener);
        }
    }

    /**
     * Selects the area of the shown group with the id.
     */
    public boolean select(String areaId) {
        return mPrjEngineCtrl != null && mPrjEngineCtrl.select(areaId);
    }

    // ---------------------------------------------------------------- the engine

    private void ensurePrjEngineCtrl() {
        if (mPrjEngineCtrl != null || isDisappearingOrDisappeared()) {
            return;
        }
        final E engine = createPrjEngineCtrl(getController());
        mPrjEngineCtrl = engine;
        mEngineFrame.addView(engine, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (CWPrjEngineCtrl.ListenerOnChangeGroupId l : mGroupIdChangeListeners) {
            engine.addListenerOnChangeGroupId(l);
        }
        engine.addListenerOnChangeGroupId(groupId -> {
            setPrjEnginePadding(groupId);
            mViewNavigation.refresh();
        });
        engine.setListenerOnSelection(this::onAreaSelected);
        engine.setListenerOnUndoneRedone(action -> {
            mViewNavigation.refresh();
            onUndoneRedone(action);
            applyActionbar();
        });
        mNavigation = getPrjNavigation();
        mViewNavigation.setNavigation(mNavigation);
        if (engine.getCurrentPrjGrpId() != null) {
            setPrjEnginePadding(engine.getCurrentPrjGrpId());
        }
        if (mBarController != null) {
            mBarController.setup(engine);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensurePrjEngineCtrl();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAppear() {
        super.onAppear();
        ensurePrjEngineCtrl();
        applyActionbar();
    }

    // ---------------------------------------------------------------- the selected area's menu

    /**
     * The user selected an area of the shown group, or none: a photo of the user's shows its menu
     * over the tool bar, with this editor as the menu's listener (the open bar, which stands there
     * too, closes), a text of the user's its font settings; other areas and none hide them.
     */
    protected void onAreaSelected(Area area) {
        applyFontSettings();
        final boolean user = area != null && area.getParentSubGroup().getId().isUser();
        if (user && area.getType() == AreaType.Html) {
            if (mFontSettings == null) {
                mFontSettings = new ViewFontSettings(getController());
                mTextStrip.addView(mFontSettings, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final HtmlTextEditorPPM text = HtmlTextEditorPPM.editHTML(area.getAbstraction(AreaHtml.class));
            final FontManager fonts = AndroidGraphics.getInstance().getFontManager();
            FontFamily family = text.getFontFamilies().isEmpty() ? null : fonts.getFontFamily(text.getFontFamilies().get(0));
            if (family == null) {
                family = fonts.getFontFamilies().get(0);
            }
            final FontSettings settings = new FontSettings(family.getName(), family.getTypefaces().get(0), Math.round(text.getTextSize(Unit.POINT)),
                    text.getAlignment());
            mTextArea = area;
            mTextBefore = describe(settings);
            mFontSettings.setFontSettings(settings);
        }
        mTextStrip.setVisibility(mTextArea != null ? View.VISIBLE : View.GONE);
        AbsMenuBar<?> menu = null;
        if (user && area.getType() == AreaType.Image) {
            if (mMenuBarImage == null) {
                mMenuBarImage = new MenuBarImage(this, mProject);
                mMenuBarImage.setListenerImage(this);
            }
            menu = mMenuBarImage;
        }
        if (mMenuBar != null && mMenuBar != menu) {
            mMenuBar.setSelectedArea(null);
        }
        mMenuBar = menu;
        mMenuStrip.removeAllViews();
        if (menu != null) {
            mMenuStrip.addView(menu);
            menu.setSelectedArea(area);
            if (mBarController != null) {
                mBarController.close();
            }
        }
        mMenuStrip.setVisibility(menu != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The text whose font settings were shown is left: the settings the user changed are given
     * to the whole text.
     */
    private void applyFontSettings() {
        final Area area = mTextArea;
        mTextArea = null;
        if (area == null || describe(mFontSettings.getFontSettings()).equals(mTextBefore)) {
            return;
        }
        final FontSettings settings = mFontSettings.getFontSettings();
        synchronized (area.getParentDocument()) {
            final HtmlTextEditorPPM text = HtmlTextEditorPPM.editHTML(area.getAbstraction(AreaHtml.class));
            text.setFont(settings.typeface);
            text.setTextSize(settings.size, Unit.POINT);
            text.setAlignment(settings.modeAlignment);
            text.invalidate();
        }
        onAreaChangedFromMenu();
    }

    private static String describe(FontSettings settings) {
        return settings.typeface.getFamilyName() + "/" + settings.typeface + "/" + settings.size + "/" + settings.modeAlignment;
    }

    /**
     * The area was changed from its menu: the page is drawn anew and the change recorded for undo.
     */
    private void onAreaChangedFromMenu() {
        if (mPrjEngineCtrl != null) {
            mPrjEngineCtrl.invalidate();
            mPrjEngineCtrl.dispatchUndoSnapshot(HistoryAction.SET_CONTENT);
        }
    }

    /**
     * The menu's drawing, offered where the device has a touch screen: the user draws over the
     * photo, and the drawing goes onto the page over it.
     */
    @Override
    public void onAreaDraw(AreaImage image) {
        DrawController.draw(getContext(), mProject, image, this::onAreaChangedFromMenu);
    }

    /**
     * The effects of the selected photo: each effect of the app, ticked where the photo shows it;
     * the ticked ones become the photo's effects.
     */
    @Override
    public void onAreaEffect() {
        final Area area = mPrjEngineCtrl == null ? null : mPrjEngineCtrl.getSelArea();
        if (area == null || area.getType() != AreaType.Image) {
            return;
        }
        final AreaImage image = area.getAbstraction(AreaImage.class);
        final List<String> ids = new ArrayList<>(ImageFilterFactory.getFilterIds());
        ids.remove("none");
        final List<String> shown = new ArrayList<>();
        for (String id : image.getImageEffects()) {
            shown.add(id.trim());
        }
        final String[] names = new String[ids.size()];
        final boolean[] ticked = new boolean[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            final String id = ids.get(i);
            names[i] = id.equals(SepiaACV.ID) ? getRString(R.string.effect_sepia) : id.equals(FilmStrip.ID) ? getRString(R.string.effect_filmstrip)
                    : id.equals(PerfectlyClearPro.ID) ? getRString(R.string.effect_auto_enhance) : id;
            ticked[i] = shown.contains(id);
        }
        new AlertDialog.Builder(getContext()).setTitle(R.string.dlg_adjust_effect)
                .setMultiChoiceItems(names, ticked, (dialog, which, isChecked) -> ticked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final List<String> effects = new ArrayList<>();
                    for (int i = 0; i < ids.size(); i++) {
                        if (ticked[i]) {
                            effects.add(ids.get(i));
                        }
                    }
                    synchronized (area.getParentDocument()) {
                        image.setImageEffects(effects);
                    }
                    onAreaChangedFromMenu();
                    select(area.getId());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the name of the area's photo and its size in pixels.
     */
    @Override
    public void onAreaDetails(AreaImage image) {
        final Id photo = image.getImage();
        if (photo == null) {
            return;
        }
        Forked.fork(() -> {
            final Result<DTO, DSErr> entry = DS.get(mImageController.getPool(), photo);
            final String name = entry.isOk() ? DS.getReadableName(entry.get()) : photo.toString();
            final Result<Dimension, DecErr> size = UtilBitmap.getRotatedDimension(mImageController.getGraphics(), mImageController.getPool(),
                    photo, VFS.getCache(), false);
            final StringBuilder text = new StringBuilder(getRString(R.string.exif_tag_filename)).append(": ").append(name);
            if (size.isOk()) {
                text.append('\n').append(getRString(R.string.exif_tag_imagesize)).append(": ")
                        .append(size.get().getWidth()).append(" × ").append(size.get().getHeight());
            }
            main.runLater(() -> Dlg.showMessage(getContext(), text.toString()));
        });
    }

    @Override
    public void onOpenDnDBarPhotos() {
        if (mBarController != null) {
            mBarController.onToolClicked(AbsBarController.TT_FilePicker.class);
        }
    }

    /**
     * Removes the code area of a stored video and the video with it.
     */
    @Override
    public void onAreaVideoRemoveStorage(AreaImage image) {
        final Area area = image.getArea();
        final PropertiesVideo video = mMenuBarImage.getVideoFromQR(area);
        synchronized (area.getParentDocument()) {
            if (video != null) {
                area.getParentDocument().removeProperties(video);
            }
            area.getParentDocument().removeArea(area.getId());
        }
        if (mPrjEngineCtrl != null) {
            mPrjEngineCtrl.setSelArea(null);
        }
        onAreaChangedFromMenu();
    }

    /**
     * The app has no editor for videos: the video keeps its settings, and the edit ends.
     */
    @Override
    public void onAreaEditVideo(AreaImage image, PropertiesVideo video, RunnableOnce postEditProps) {
        postEditProps.run();
    }

    /**
     * How far the user areas of the group are filled (photos with a photo, texts with text).
     */
    protected IProjectNavigation.GroupState getGroupStateForUserAreas(GroupId groupId) {
        final D data = getProjectData();
        if (!data.hasGroup(groupId)) {
            return IProjectNavigation.GroupState.EMPTY;
        }
        final Group group = data.getGroup(groupId);
        if (!group.hasSubGroup(SubGroupId.USER())) {
            return IProjectNavigation.GroupState.EMPTY;
        }
        final List<Boolean> filled = new ArrayList<>();
        for (Area area : group.getSubGroup(SubGroupId.USER()).getSortedAreas()) {
            if (area.getType() == AreaType.Image) {
                filled.add(!area.getAbstraction(AreaImage.class).isEmpty());
            } else if (area.getType() == AreaType.Html || area.getType() == AreaType.HtmlWithAddress) {
                filled.add(!area.getAbstraction(AreaHtml.class).isEmpty());
            }
        }
        if (!filled.isEmpty() && CollectionsKt.all(filled, flag -> flag)) {
            return IProjectNavigation.GroupState.FILLED;
        }
        if (CollectionsKt.any(filled, flag -> flag)) {
            return IProjectNavigation.GroupState.PARTLY_FILLED;
        }
        return IProjectNavigation.GroupState.EMPTY;
    }

    // ---------------------------------------------------------------- action bar

    private void applyActionbar() {
        final UIController<?>.CWActionbarConfigurator bar = getActionbarConfigurator();
        bar.clear().setTitle(mTitle).setHierarchyUpAction(item -> dispatchBackButtonClick());
        bar.setActionbarMenu(R.menu.editor_actions);
        bar.addAction(R.id.action_editor_undo, item -> {
            if (mPrjEngineCtrl != null) {
                mPrjEngineCtrl.undo();
            }
        });
        bar.addAction(R.id.action_editor_redo, item -> {
            if (mPrjEngineCtrl != null) {
                mPrjEngineCtrl.redo();
            }
        });
        if (showActionbarConfigProduct()) {
            bar.setActionbarMenu(R.menu.editor_actions_configure);
            bar.addAction(R.id.action_editor_configure, item -> onClickActionbarConfigProduct());
        }
        bar.showNext(item -> checkProject());
        bar.apply();
    }

    /**
     * Shows the product configuration: the product's name and price and the product's settings;
     * confirming it applies the settings ({@link #onChangedConfigurations()}).
     */
    protected void onClickActionbarConfigProduct() {
        if (mDialogConfig != null && mDialogConfig.isShowing()) {
            return;
        }
        final ViewConfiguration view = new ViewConfiguration(getContext(),
                getController().getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider(),
                getProjectData().getArticleIdAsInt());
        addSpecificsToConfigView(view);
        final ScrollView scroll = new ScrollView(getContext());
        scroll.addView(view);
        mDialogConfig = UtilDialog.createFullscreen(getController(), scroll, getConfigTitle())
                .setNextButtonListener(dialog -> {
                    dialog.dismiss();
                    onChangedConfigurations();
                })
                .setBackButtonListener(Dialog::dismiss)
                .create()
                .show();
    }

    /**
     * The user confirmed the product configuration; products apply their settings, then call
     * this, which saves the project and shows it anew.
     */
    protected void onChangedConfigurations() {
        mProject.asyncSave(CWProject.SafeKind.Auto);
        mViewNavigation.refresh();
        if (mPrjEngineCtrl != null) {
            mPrjEngineCtrl.invalidate();
        }
    }

    /**
     * Undo or redo put the document back; the product refreshes what the change touched.
     */
    protected void onUndoneRedone(HistoryAction action) {
        if (mPrjEngineCtrl != null) {
            mPrjEngineCtrl.invalidate();
        }
    }

    // ---------------------------------------------------------------- check and order

    /**
     * Saves the project and runs the product's project check in the background; without issues
     * the product goes on ({@link #onCheckSuccess(CWProject)}), else the issues are shown and the
     * user may go on anyway or edit the pages ({@link #onIssuesAction(List)}).
     */
    protected void checkProject() {
        applyFontSettings();
        WaitingDialog.forRunnable(getContext(), false, getRString(R.string.check_project), () -> {
            List<Issue> issues = null;
            try {
                final Result<None, DSErr> saved = doSave(CWProject.SafeKind.Auto);
                if (saved.hasErr()) {
                    LoggerFactory.getLogger(UIS_Editor.class).warn("the project " + mProject.getId() + " could not be saved",
                            saved.getErr().asException());
                    main.runLater(() -> Dlg.fixShowError(getContext(), saved.getErr(), Optional.none()));
                    return;
                }
                final ProjectCheck check = ProjectSpecifics.getProjectCheck(getContext(), mProject);
                issues = check == null ? null : check.check(null);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(UIS_Editor.class).warn("the check of " + mProject.getId() + " failed", e);
            }
            final List<Issue> found = issues;
            main.runLater(() -> {
                if (found == null || found.isEmpty()) {
                    onCheckSuccess(mProject);
                } else {
                    ProjectSpecifics.showProjectIssues(getContext(), mProject, found, this::onIssuesAction,
                            () -> onCheckSuccess(mProject), null);
                }
            });
        });
    }

    /**
     * The user wants to edit the pages of the issues: the first group that has one is shown.
     */
    protected void onIssuesAction(List<Issue> issues) {
        if (mPrjEngineCtrl == null) {
            return;
        }
        for (Issue issue : issues) {
            final GroupId groupId = issue instanceof AreaIssue ? ((AreaIssue) issue).getGroupId()
                    : issue instanceof GroupIssue ? ((GroupIssue) issue).getGroupId() : null;
            if (groupId != null) {
                mPrjEngineCtrl.setCurrentPrjGrpId(groupId);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- saving and leaving

    /**
     * Writes the project, then its preview: the teaser that the cart and the project list show.
     */
    protected Result<None, DSErr> doSave(CWProject.SafeKind kind) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        final Result<None, DSErr> saved = mProject.save(kind);
        if (saved.isOk()) {
            final IProductPreviewEngine preview = ProjectSpecifics.createProductPreviewEngine(getController(), null, mProject);
            try {
                UtilProject.savePreview(preview, mProject, PREVIEW_SIZE, PREVIEW_SIZE);
            } finally {
                preview.destroy();
            }
        }
        return saved;
    }

    /**
     * Saves the project in the calling thread.
     *
     * @param confirm true: a short message tells the user that it was saved
     * @throws ExecutionException when it could not be written
     */
    public void save(boolean confirm, CWProject.SafeKind kind) throws InterruptedException, ExecutionException {
        final Result<None, DSErr> saved = doSave(kind);
        if (saved.hasErr()) {
            throw new ExecutionException(saved.getErr().asException());
        }
        if (confirm) {
            main.runLater(() -> Toast.makeText(getContext(), R.string.editor_project_saved, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Back closes an open bar first; else the project is saved and the editor is left.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        if (mBarController != null && mBarController.onBackButtonPress()) {
            return true;
        }
        applyFontSettings();
        mProject.asyncSave(CWProject.SafeKind.Auto);
        return super.dispatchBackButtonClick();
    }

    @Override
    protected void release() {
        super.release();
        if (mPrjEngineCtrl != null) {
            mPrjEngineCtrl.destroy();
        }
        mImageController.destroy();
        if (mBarController != null) {
            mBarController.destroy();
        }
        if (mDialogConfig != null && mDialogConfig.isShowing()) {
            mDialogConfig.dismiss();
        }
    }
}
