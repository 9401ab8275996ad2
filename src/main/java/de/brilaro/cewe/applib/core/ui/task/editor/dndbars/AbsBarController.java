package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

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

    public CWProject getProject() {
        return mEditor.getProject();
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
     * Opens the bar of the tool, closing the open one.
     */
    public void openBar(Class<? extends ViewBarTools.ToolType> toolType) {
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
