package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brilaro.wdg.TextStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.editor.DialogFilepicker;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterRefinements;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTextboxes;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandler;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewRefinementbar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.math.Vec2f;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * The bars of an editor: each tool of the tool bar opens its bar (layouts, backgrounds, texts,
 * refinements...) in the drag layer, from which the user drags content onto the page; the photos
 * tool opens the file picker. One bar is open at a time, and back closes it.
 * <p>
 * Once the editor has its engine ({@link #setup(CWPrjEngineCtrl)}) the controller makes the
 * product's bars ({@link #setupBars(Context)}: by default photos, layouts if the product gives
 * them ({@link #createLayoutFilterDataProvider()}), backgrounds, texts and, where the article
 * offers them, refinements) and lets the engine's view take what is dropped from them
 * ({@link #setupDnD(View)}). A drop goes to the area under the finger that the tool may select
 * ({@link #getSelectionFilter(Class, GroupId, Transferable)}), else to the page.
 */
public abstract class AbsBarController implements ViewBarTools.ListenerViewBarTools {

    /** The tool of the text boxes. */
    public static class TT_Texts implements ViewBarTools.ToolType {
    }

    /** The tool of the refinements (e.g. the embossed title of a cover). */
    public static class TT_Refinements implements ViewBarTools.ToolType {
    }

    /** The tool of the photos, picked from the user's sources. */
    public static class TT_FilePicker implements ViewBarTools.ToolType {
    }

    /** The tool of the layouts (the arrangements of a page's areas). */
    public static class TT_Layouts implements ViewBarTools.ToolType {
    }

    /** The tool of the backgrounds. */
    public static class TT_Backgrounds implements ViewBarTools.ToolType {
    }

    /** The tool of the photo effects. */
    public static class TT_Effects implements ViewBarTools.ToolType {
    }

    /**
     * Told when a bar is opened, e.g. to fill it for the page shown.
     */
    public interface OnBarOpened {
        void onOpened(ViewBarDnD bar);
    }

    /**
     * Whether an import of the engine's view takes part in the running drag.
     */
    public interface Condition {
        boolean holds();
    }

    protected UIS_Editor mEditor;
    protected final DnDViewLayer mDnDLayer;
    protected final ViewBarTools mViewBarTools;
    protected final DnDContext mDnDContext;
    protected final EditorSettings mEditorSettings;
    /** The workers of the bars (filling adapters...); they end with the editor. */
    protected final ThreadGroup mThreads = new ThreadGroup("bars");
    protected ViewBarDnD mBarTextboxes;
    protected ViewBarDnD mBarRefinements;
    protected ViewBarDnD mBarBackgrounds;
    protected ViewBarDnD mBarLayouts;

    private final Map<Class<? extends ViewBarTools.ToolType>, ViewBarDnD> mBars = new LinkedHashMap<>();
    private final Map<Class<? extends ViewBarTools.ToolType>, OnBarOpened> mOnOpened = new HashMap<>();
    private final Map<Class<? extends ViewBarTools.ToolType>, Runnable> mOnClosed = new HashMap<>();
    private final Map<Class<? extends ViewBarTools.ToolType>, Runnable> mOnDropped = new HashMap<>();
    private final Map<View, List<DnDContext.DropTarget>> mImports = new HashMap<>();
    private final List<Id> mIdsInProject = Collections.synchronizedList(new ArrayList<>());
    private Class<? extends ViewBarTools.ToolType> mOpenBar;
    private GroupId mPrjGrpId;
    private LayoutFilterDataProvider mLayoutFilterDataProvider;
    private TextView mToolInfo;
    private Thread mLayoutsLoader;
    private boolean mSetUp;

    /**
     * @param settings the editor settings of the project
     */
    public AbsBarController(UIS_Editor editor, DnDViewLayer dndLayer, ViewBarTools toolsBar, DnDContext dndContext,
                            EditorSettings settings) {
        mEditor = editor;
        mDnDLayer = dndLayer;
        mViewBarTools = toolsBar;
        mDnDContext = dndContext;
        mEditorSettings = settings;
        toolsBar.setListener(this);
    }

    public UIS_Editor getEditor() {
        return mEditor;
    }

    public ProjectDocument getData() {
        return mEditor.getProjectData();
    }

    public Context getContext() {
        return mEditor.getContext();
    }

    // ---------------------------------------------------------------- setting up

    /**
     * The editor made its engine: the product's bars are made and the engine's view takes their
     * drops. Runs once.
     */
    public void setup(CWPrjEngineCtrl<?> engine) {
        if (mSetUp) {
            return;
        }
        mSetUp = true;
        setupBars(getContext());
        for (ViewBarDnD bar : new ArrayList<>(mBars.values())) {
            mEditor.addDndBar(bar);
        }
        setupDnD(engine);
        if (engine.getCurrentPrjGrpId() != null && mPrjGrpId == null) {
            setProjectGroupId(engine.getCurrentPrjGrpId());
        }
        updateFilePickerSelection(true);
    }

    /**
     * Makes the tools and bars of the product: photos, layouts (if the product gives them),
     * backgrounds, texts and refinements. A product with fewer tools overrides this.
     */
    protected void setupBars(Context context) {
        mViewBarTools.addTool(TT_FilePicker.class, 0, context.getString(R.string.choose_photos));
        setupLayoutsBar(context);
        setupBackgroundsBar(context);
        setupTextBar(context);
        initRefinementsDnDBar(context, mEditor);
    }

    /**
     * The layouts bar, if the product gives layouts: opening it loads the layouts of the page
     * shown; a layout is dragged onto the page it is to arrange.
     */
    protected void setupLayoutsBar(Context context) {
        mLayoutFilterDataProvider = createLayoutFilterDataProvider();
        if (mLayoutFilterDataProvider == null) {
            return;
        }
        mBarLayouts = initBar(new ViewBarDnD(context, TT_Layouts.class, false, R.string.editor_bar_layouts),
                bar -> loadLayouts(), null);
        initDnDExport(TT_Layouts.class, mBarLayouts.getDraggableView(), mBarLayouts, new DnDEHandlerViewRefinementbar(mBarLayouts));
    }

    /**
     * The backgrounds bar, with the backgrounds of {@link #createAdapterBackground()}.
     */
    protected void setupBackgroundsBar(Context context) {
        mBarBackgrounds = initBar(new ViewBarDnD(context, TT_Backgrounds.class, true, R.string.editor_bar_backgrounds), null, null);
        mBarBackgrounds.setAdapter(createAdapterBackground());
        initDnDExport(TT_Backgrounds.class, mBarBackgrounds.getDraggableView(), mBarBackgrounds,
                new DnDEHandlerViewRefinementbar(mBarBackgrounds));
    }

    /**
     * The texts bar, with the text boxes of {@link #createAdapterTextboxes()}; none if the
     * product has no text boxes.
     */
    protected void setupTextBar(Context context) {
        final AdapterTextboxes adapter = createAdapterTextboxes();
        if (adapter == null) {
            return;
        }
        mBarTextboxes = initBar(new ViewBarDnD(context, TT_Texts.class, false, R.string.editor_bar_texts), null, null);
        mBarTextboxes.setAdapter(adapter);
        initDnDExport(TT_Texts.class, mBarTextboxes.getDraggableView(), mBarTextboxes, new DnDEHandlerViewRefinementbar(mBarTextboxes));
    }

    /**
     * The refinements bar, if the project's article offers refinements: a refinement is dragged
     * onto the text to be refined.
     */
    protected void initRefinementsDnDBar(Context context, UIS_Editor<?, ?, ? extends ProjectDocument, ?> editor) {
        final List<Integer> articleIds = editor.getProject().getArticleIds();
        if (articleIds.isEmpty() || UtilProductInfo.getAvailableRefinements(context, articleIds.get(0)).isEmpty()) {
            return;
        }
        final ViewBarDnD bar = initBar(new ViewBarDnD(context, TT_Refinements.class, false, getResIdTitleRefinements()), null, null);
        final GroupId groupId = currentGroupId();
        bar.setAdapter(new AdapterRefinements(context, articleIds.get(0), groupId == null ? null : getData().getGroup(groupId)));
        initDnDExport(TT_Refinements.class, bar.getDraggableView(), bar, new DnDEHandlerViewRefinementbar(bar), this::updateBars);
        mBarRefinements = bar;
    }

    /**
     * @return the title of the refinements bar
     */
    protected int getResIdTitleRefinements() {
        return R.string.editor_bar_refinements;
    }

    /**
     * @return the text boxes of the texts bar: the product's template text style; null if the
     * product has none
     */
    protected AdapterTextboxes createAdapterTextboxes() {
        final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
        final IProjectEditEngine edit = engine == null ? null : engine.getEngineEdit();
        final TextStyle style = edit instanceof PEE_Cewe ? ((PEE_Cewe) edit).getTemplateFontConfig() : null;
        return style == null ? null : new AdapterTextboxes(mEditor, Collections.singletonList(style));
    }

    /**
     * @return the backgrounds of the backgrounds bar: those of the resource data ("cw"), which the
     * product may hide; the product inserts those its design requires
     * ({@link AdapterBackgrounds#insertMandatoryBackgrounds(List)})
     */
    protected AbsAdapterBackgrounds createAdapterBackground() {
        final DataSourcePool pool = DataSourcePool.merge(mEditor.getProject().getDSPool(), mEditor.getController().getGlobalVFSPool());
        final List<Id> backgrounds = new ArrayList<>();
        final Result<List<DTO>, DSErr> listed = DS.list(pool, Id.create("cw", "backgrounds"));
        if (listed.isOk()) {
            for (DTO entry : listed.get()) {
                if (entry.get(DTEntryType.class, null) != DTEntryType.EntryType.Directory) {
                    backgrounds.add(entry.get(DTId.class, null));
                }
            }
        }
        return new AdapterBackgrounds(getContext(), pool, backgrounds);
    }

    /**
     * @return where the layouts bar gets the layouts of a page from; null: the product has no
     * layouts bar
     */
    public LayoutFilterDataProvider createLayoutFilterDataProvider() {
        return null;
    }

    /**
     * Registers a bar: its tool gets a button in the tool bar, and opening the tool shows the bar
     * (above the tool bar, once the editor holds it: {@link UIS_Editor#addDndBar(ViewBarDnD)}).
     *
     * @param onOpened told each time the bar is opened; may be null
     * @param onClosed told each time the bar is closed; may be null
     * @return the bar
     */
    protected ViewBarDnD initBar(ViewBarDnD bar, OnBarOpened onOpened, Runnable onClosed) {
        final Class<? extends ViewBarTools.ToolType> toolType = bar.getToolType();
        mBars.put(toolType, bar);
        mOnOpened.put(toolType, onOpened);
        mOnClosed.put(toolType, onClosed);
        bar.setVisibility(toolType == mOpenBar ? View.VISIBLE : View.GONE);
        mViewBarTools.addTool(toolType, 0, getContext().getString(bar.getResIdTitle()));
        return bar;
    }

    /**
     * Lets the user drag the bar's items out of the view: the handler says what a drag carries.
     */
    protected <T extends ViewBarTools.ToolType> void initDnDExport(Class<T> toolType, View draggableView, ViewBarDnD bar,
                                                                  DnDEHandler handler) {
        initDnDExport(toolType, draggableView, bar, handler, null);
    }

    /**
     * Lets the user drag the bar's items out of the view: the handler says what a drag carries;
     * while it runs, the tool infos are hidden, and a drop that was taken is told to onDropped.
     * A drop onto the view itself is not taken.
     *
     * @param onDropped may be null
     */
    protected <T extends ViewBarTools.ToolType> void initDnDExport(Class<T> toolType, View draggableView, ViewBarDnD bar,
                                                                  DnDEHandler handler, Runnable onDropped) {
        bar.setDnDExport(mDnDContext, handler);
        mOnDropped.put(toolType, onDropped);
        mDnDContext.addDropTarget(draggableView, event -> {
            final boolean fromHere = event.getTransferable() != null && event.getTransferable().getFlavor() == toolType;
            if (!fromHere) {
                return false;
            }
            if (event.getAction() == DnDEvent.Action.STARTED) {
                hideToolInfos();
            } else if (event.getAction() == DnDEvent.Action.ENDED && event.isDropped() && mOnDropped.get(toolType) != null) {
                mOnDropped.get(toolType).run();
            }
            return false;
        });
    }

    /**
     * The view takes what is dropped from the bars onto it ({@link #setupDefaultDnd(View)}), and
     * the layouts while their bar is open.
     */
    protected void setupDnD(View view) {
        setupDefaultDnd(view);
        if (mLayoutFilterDataProvider != null) {
            initDnDImport(view, new DnDIHandlerLayouts(mEditor.getPrjEngineCtrl()), () -> getLastOpenedOrOpeningBarType() == TT_Layouts.class);
        }
    }

    /**
     * Lets the engine's view take the content of the bars but layouts (photos, backgrounds, texts,
     * refinements): dropped on it, the content goes to the area under the finger that its tool may
     * select, else to the page under the finger; the page is drawn anew and the change recorded
     * for undo.
     */
    protected void setupDefaultDnd(View view) {
        initDnDImport(view, event -> {
            final Transferable transferable = event.getTransferable();
            if (transferable == null || !(transferable.getFlavor() instanceof Class)
                    || !ViewBarTools.ToolType.class.isAssignableFrom((Class<?>) transferable.getFlavor())
                    || transferable.getData() instanceof Template) {
                return false;
            }
            if (event.getAction() != DnDEvent.Action.DROPPED) {
                return true;
            }
            @SuppressWarnings("unchecked") final Class<? extends ViewBarTools.ToolType> toolType =
                    (Class<? extends ViewBarTools.ToolType>) transferable.getFlavor();
            return dropOnEngine(toolType, transferable, event.getX(), event.getY());
        }, () -> mEditor.getPrjEngineCtrl() != null);
    }

    private boolean dropOnEngine(Class<? extends ViewBarTools.ToolType> toolType, Transferable transferable, float x, float y) {
        final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
        final GroupId groupId = engine.getCurrentPrjGrpId();
        final IProjectEditEngine edit = engine.getEngineEdit();
        if (groupId == null || edit == null) {
            return false;
        }
        final ISelectionFilter filter = getSelectionFilter(toolType, groupId, transferable);
        final Area under = engine.findArea(x, y);
        engine.setSelArea(under != null && (filter == null || filter.appliesTo(under)) ? under : null);
        final float[] doc = engine.viewToDocument(x, y);
        return edit.setContent(transferable.getData(), new Vec2f(doc[0], doc[1]), (areaId, action) -> main.runLater(() -> {
            engine.invalidate();
            if (areaId.isPresent()) {
                engine.select(areaId.get());
            }
            engine.dispatchUndoSnapshot(action);
            updateBars();
            updateFilePickerSelection(true);
        }));
    }

    /**
     * Adds an import to the view: while the condition holds, it is asked about the drags over
     * the view, after the imports added before it; the first that takes a drop has it.
     */
    protected void initDnDImport(View view, DnDContext.DropTarget handler, Condition condition) {
        List<DnDContext.DropTarget> imports = mImports.get(view);
        if (imports == null) {
            imports = new ArrayList<>();
            mImports.put(view, imports);
            final List<DnDContext.DropTarget> all = imports;
            mDnDContext.addDropTarget(view, event -> {
                boolean taken = false;
                for (DnDContext.DropTarget target : new ArrayList<>(all)) {
                    if (target.onDnDEvent(event)) {
                        taken = true;
                        if (event.getAction() == DnDEvent.Action.DROPPED) {
                            break;
                        }
                    }
                }
                return taken;
            });
        }
        imports.add(event -> condition.holds() && handler.onDnDEvent(event));
    }

    /**
     * @return the areas or planes the tool may select in the group; null: any
     */
    protected ISelectionFilter getSelectionFilter(Class<? extends ViewBarTools.ToolType> toolType, GroupId groupId,
                                                  Transferable transferable) {
        return null;
    }

    // ---------------------------------------------------------------- opening and closing

    /**
     * A click on a tool opens its bar, or closes it when it is open; the photos tool opens the
     * file picker.
     */
    @Override
    public void onToolClicked(Class<? extends ViewBarTools.ToolType> toolType) {
        if (toolType == TT_FilePicker.class) {
            close();
            openFilePicker();
        } else if (toolType == mOpenBar) {
            close();
        } else {
            openBar(toolType);
        }
    }

    /**
     * Opens the bar of the tool, closing the open one; the bar is told
     * ({@link #initBar(ViewBarDnD, OnBarOpened, Runnable)}), and the tool's info shows.
     */
    public void openBar(Class<? extends ViewBarTools.ToolType> toolType) {
        if (mOpenBar != null && mOpenBar != toolType) {
            close();
        }
        final ViewBarDnD bar = mBars.get(toolType);
        if (bar == null) {
            return;
        }
        mOpenBar = toolType;
        mViewBarTools.setSelectedTool(toolType);
        bar.setVisibility(View.VISIBLE);
        bar.setTranslationY(-mViewBarTools.getHeight());
        final OnBarOpened onOpened = mOnOpened.get(toolType);
        if (onOpened != null) {
            onOpened.onOpened(bar);
        }
        showToolInfo(toolType);
    }

    /**
     * Closes the open bar.
     *
     * @return false if none was open
     */
    public boolean close() {
        if (mOpenBar == null) {
            return false;
        }
        final Class<? extends ViewBarTools.ToolType> closed = mOpenBar;
        mBars.get(closed).setVisibility(View.GONE);
        mOpenBar = null;
        mViewBarTools.setSelectedTool(null);
        hideToolInfos();
        final Runnable onClosed = mOnClosed.get(closed);
        if (onClosed != null) {
            onClosed.run();
        }
        return true;
    }

    /**
     * The open bar is told again that it is open, so that it shows what fits the page shown.
     */
    public void refreshOpenBars() {
        if (mOpenBar == null) {
            return;
        }
        final OnBarOpened onOpened = mOnOpened.get(mOpenBar);
        if (onOpened != null) {
            onOpened.onOpened(mBars.get(mOpenBar));
        }
    }

    /**
     * The document changed: the bars show their items anew (e.g. which refinement is set).
     */
    public void updateBars() {
        for (ViewBarDnD bar : mBars.values()) {
            final ListAdapter adapter = bar.getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * @return the tool whose bar is open, null if none
     */
    public Class<? extends ViewBarTools.ToolType> getLastOpenedOrOpeningBarType() {
        return mOpenBar;
    }

    /**
     * Back closes the open bar.
     *
     * @return true when back was used here
     */
    public boolean onBackButtonPress() {
        return close();
    }

    // ---------------------------------------------------------------- tool infos

    /**
     * Shows the hint of the tool over the page, if it has one (the refinements: where to drag
     * them).
     */
    protected void showToolInfo(Class<? extends ViewBarTools.ToolType> toolType) {
        if (toolType != TT_Refinements.class) {
            return;
        }
        if (mToolInfo == null) {
            mToolInfo = new TextView(getContext());
            mToolInfo.setTextColor(Color.WHITE);
            mToolInfo.setBackgroundColor(Color.argb(0xC0, 0x20, 0x20, 0x20));
            final int padding = UIProperties.GetPadding();
            mToolInfo.setPadding(padding, padding, padding, padding);
            mDnDLayer.addView(mToolInfo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        mToolInfo.setText(R.string.refinement_hint_drag_and_drop);
        mToolInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the hints of the tools, e.g. when a drag starts or the bar closes.
     */
    public void hideToolInfos() {
        if (mToolInfo != null) {
            mToolInfo.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- layouts

    /**
     * Loads the layouts of the page shown into the layouts bar, in the background; a newer load
     * ends the one running.
     */
    private void loadLayouts() {
        final GroupId groupId = currentGroupId();
        if (mBarLayouts == null || mLayoutFilterDataProvider == null || groupId == null) {
            return;
        }
        final Thread old = mLayoutsLoader;
        if (old != null) {
            old.interrupt();
        }
        final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
        final Group group = getData().getGroup(groupId);
        final PlaneType pageCut = group.hasPlane(PlaneType.LeftPageCut) ? PlaneType.LeftPageCut : PlaneType.SinglePageCut;
        final float pageWidth = group.hasPlane(pageCut) ? group.getPlane(pageCut).getInset().asRectF().width() : 1f;
        final float pageHeight = group.hasPlane(pageCut) ? group.getPlane(pageCut).getInset().asRectF().height() : 1f;
        mLayoutsLoader = Forked.forkInto(mThreads, () -> {
            try {
                final List<Template> layouts = mLayoutFilterDataProvider.getLayouts(groupId);
                main.runLater(() -> {
                    if (mBarLayouts != null && engine == mEditor.getPrjEngineCtrl()) {
                        mBarLayouts.setAdapter(new AdapterLayouts(getContext(), layouts, pageWidth, pageHeight));
                    }
                });
            } catch (InterruptedException e) {
                // a newer load took over
            }
        });
    }

    /**
     * The page size changed (another article): the layouts bar, whose layouts fit the old size,
     * is closed and emptied; its layouts are loaded anew when it is opened.
     */
    public void resetLayouts() {
        if (mBarLayouts == null) {
            return;
        }
        if (mOpenBar == TT_Layouts.class) {
            close();
        }
        mBarLayouts.setAdapter(null);
    }

    // ---------------------------------------------------------------- photos

    /**
     * Lets the user pick a photo from the sources and puts it into the page shown: into the photo
     * area selected, or the page's only one (a page with several and none selected takes none);
     * the change is drawn and recorded for undo. The photos the project holds are marked.
     */
    protected void openFilePicker() {
        final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
        if (engine == null) {
            return;
        }
        DialogFilepicker.createDialog(mEditor.getController(), new DialogFilepicker.OnIdSelectedListener() {
            @Override
            public void onIdSelected(Id id, Dialog hostDialog) {
                if (hostDialog != null) {
                    hostDialog.dismiss();
                }
                if (id == null) {
                    return;
                }
                final IProjectEditEngine edit = engine.getEngineEdit();
                if (edit == null) {
                    return;
                }
                final boolean taken = edit.setContent(id, null, (areaId, action) -> main.runLater(() -> {
                    engine.invalidate();
                    if (areaId.isPresent()) {
                        engine.select(areaId.get());
                    }
                    engine.dispatchUndoSnapshot(action);
                    updateFilePickerSelection(true);
                }));
                if (!taken) {
                    LoggerFactory.getLogger(AbsBarController.class).info("no photo area to take {} on the page shown", id);
                }
            }

            @Override
            public void onCancel(Dialog hostDialog) {
                // closing the picker leaves the page as it is
            }
        }, UIProperties.GetMinSize(), null, mIdsInProject);
    }

    /**
     * Finds the photos the project holds anew, which the file picker marks as used (e.g. after
     * pages were removed).
     *
     * @param inBackground true: the document is read by a worker
     */
    public void updateFilePickerSelection(boolean inBackground) {
        final Runnable update = () -> {
            final List<Id> ids = new ArrayList<>();
            final ProjectDocument document = getData();
            synchronized (document) {
                for (Group group : document.getGroups()) {
                    if (!group.hasSubGroup(SubGroupId.USER())) {
                        continue;
                    }
                    for (Area area : group.getSubGroup(SubGroupId.USER()).getSortedAreas()) {
                        if (area.hasAbstraction(AreaImage.class) && !area.getAbstraction(AreaImage.class).isEmpty()
                                && !ids.contains(area.getAbstraction(AreaImage.class).getImage())) {
                            ids.add(area.getAbstraction(AreaImage.class).getImage());
                        }
                    }
                }
            }
            synchronized (mIdsInProject) {
                mIdsInProject.clear();
                mIdsInProject.addAll(ids);
            }
        };
        if (inBackground) {
            Forked.forkInto(mThreads, update);
        } else {
            update.run();
        }
    }

    /**
     * @return the number of photo areas of the group's pages, one entry per page
     */
    public List<Integer> getCountAreaImage(GroupId groupId) {
        int count = 0;
        final Group group = getData().getGroup(groupId);
        if (group.hasSubGroup(SubGroupId.USER())) {
            for (Area area : group.getSubGroup(SubGroupId.USER()).getSortedAreas()) {
                if (area.hasAbstraction(AreaImage.class)) {
                    count++;
                }
            }
        }
        final List<Integer> counts = new ArrayList<>();
        counts.add(count);
        return counts;
    }

    // ---------------------------------------------------------------- group

    /**
     * The editor shows another group: the bars follow it.
     */
    public void setProjectGroupId(GroupId projectGroupId) {
        mPrjGrpId = projectGroupId;
        if (mBarRefinements != null && mBarRefinements.getAdapter() instanceof AdapterRefinements && projectGroupId != null) {
            ((AdapterRefinements) mBarRefinements.getAdapter()).setGroup(getData().getGroup(projectGroupId));
        }
    }

    public GroupId getPrjGrpId() {
        return mPrjGrpId;
    }

    private GroupId currentGroupId() {
        if (mPrjGrpId != null) {
            return mPrjGrpId;
        }
        final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
        return engine == null ? null : engine.getCurrentPrjGrpId();
    }

    /**
     * The editor is left: the bars' workers end.
     */
    public void destroy() {
        mThreads.interrupt();
    }
}
