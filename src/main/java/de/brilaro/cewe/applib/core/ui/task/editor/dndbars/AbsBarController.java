package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.cewe.applib.core.ui.task.editor.DialogFilepicker;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

import std.datasource.abstractions.dao.Id;

/**
 * The bars of an editor: each tool of the tool bar opens its bar (photos, layouts, backgrounds,
 * texts...) in the drag layer, from which the user drags content onto the page; one bar is open
 * at a time, and back closes it. The product's controller adds its tools and bars and says what
 * each tool may be dropped onto.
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

    protected UIS_Editor mEditor;
    protected final DnDViewLayer mDnDLayer;
    protected final ViewBarTools mViewBarTools;
    protected final DnDContext mDnDContext;
    protected final EditorSettings mEditorSettings;
    private final Map<Class<? extends ViewBarTools.ToolType>, View> mBars = new LinkedHashMap<>();
    private Class<? extends ViewBarTools.ToolType> mOpenBar;
    private GroupId mPrjGrpId;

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

    /**
     * Registers the bar of the tool: it is shown in the drag layer, above the tool bar, while
     * its tool is open.
     *
     * @return the bar
     */
    protected <V extends View> V registerBar(Class<? extends ViewBarTools.ToolType> toolType, V bar) {
        final View old = mBars.put(toolType, bar);
        if (old != null) {
            mDnDLayer.removeView(old);
        }
        bar.setVisibility(toolType == mOpenBar ? View.VISIBLE : View.GONE);
        mDnDLayer.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        return bar;
    }

    /**
     * A click on a tool opens its bar, or closes it when it is open.
     */
    @Override
    public void onToolClicked(Class<? extends ViewBarTools.ToolType> toolType) {
        if (toolType == mOpenBar) {
            closeBar();
        } else {
            openBar(toolType);
        }
    }

    /**
     * Makes the bar of a tool that has none registered, when its tool is opened; the product's
     * controller makes the bars whose content depends on the project (e.g. the layouts of its
     * page size).
     *
     * @return the bar, null if the tool has none
     */
    protected View createBar(Class<? extends ViewBarTools.ToolType> toolType) {
        return null;
    }

    /**
     * Opens the bar of the tool, closing the open one.
     */
    public void openBar(Class<? extends ViewBarTools.ToolType> toolType) {
        if (!mBars.containsKey(toolType)) {
            final View made = createBar(toolType);
            if (made != null) {
                registerBar(toolType, made);
            }
        }
        for (Map.Entry<Class<? extends ViewBarTools.ToolType>, View> e : mBars.entrySet()) {
            e.getValue().setVisibility(e.getKey() == toolType ? View.VISIBLE : View.GONE);
        }
        mOpenBar = mBars.containsKey(toolType) ? toolType : null;
        mViewBarTools.setSelectedTool(mOpenBar);
        final View bar = mBars.get(toolType);
        if (bar != null) {
            bar.setTranslationY(-mViewBarTools.getHeight());
        }
    }

    /**
     * Closes the open bar.
     *
     * @return false if none was open
     */
    public boolean closeBar() {
        if (mOpenBar == null) {
            return false;
        }
        mBars.get(mOpenBar).setVisibility(View.GONE);
        mOpenBar = null;
        mViewBarTools.setSelectedTool(null);
        return true;
    }

    /**
     * The page size changed (another article): the layouts bar, whose layouts fit the old size,
     * is closed and dropped; it is made anew ({@link #createBar(Class)}) when its tool is opened.
     */
    public void resetLayouts() {
        if (mOpenBar == TT_Layouts.class) {
            closeBar();
        }
        final View old = mBars.remove(TT_Layouts.class);
        if (old != null) {
            mDnDLayer.removeView(old);
        }
    }

    /**
     * Lets the user pick a photo from the sources and puts it into the page shown: into the photo
     * area selected, or the page's only one (a page with several and none selected takes none);
     * the change is drawn and recorded for undo.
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
                    hostDialog.dismiss_2();
                }
                if (id == null) {
                    return;
                }
                final boolean taken = engine.getEngineEdit().setContent(id, null, (areaId, action) -> main.runLater(() -> {
                    engine.invalidate();
                    if (areaId.isPresent()) {
                        engine.select(areaId.get());
                    }
                    engine.dispatchUndoSnapshot(action);
                }));
                if (!taken) {
                    LoggerFactory.getLogger(AbsBarController.class).info("no photo area to take {} on the page shown", id);
                }
            }

            @Override
            public void onCancel(Dialog hostDialog) {
                // closing the picker leaves the page as it is
            }
        }, UIProperties.GetMinSize(), null, new ArrayList<>());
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
        return closeBar();
    }

    /**
     * The editor shows another group: the bars follow it.
     */
    public void setProjectGroupId(GroupId projectGroupId) {
        mPrjGrpId = projectGroupId;
    }

    public GroupId getPrjGrpId() {
        return mPrjGrpId;
    }
}
