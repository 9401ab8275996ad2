package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;

/**
 * The context menu of the area the user selected in the editor: a row of icon buttons for what
 * can be done with the area. Each kind of area has its menu bar, which adds its own buttons
 * ({@link #addButton(int, int)}) and the common ones (border, up, down, remove), shows them as
 * fit the selected area ({@link #updateButtons()}) and says what editing the area means
 * ({@link #edit()}, when the selected area is selected again).
 *
 * @param <T> the abstraction of the areas the menu bar is for (AreaImage, AreaHtml...)
 */
public abstract class AbsMenuBar<T> extends LinearLayout {

    /** The width of the border the border button gives, in millimetres. */
    private static final float BORDER_WIDTH_MM = 2f;

    protected final UIS_Editor mEditor;
    protected final CWProject<? extends ProjectDocument> mProject;
    protected final UIController<?> mController;
    /** The abstraction of the area the menu is shown for; null while none is selected. */
    protected T mSelectedArea;
    private Area mArea;
    private final Class<T> mType;
    /** The button that removes the area; null until {@link #addButtonRemArea()}. */
    protected View mBtnRemove;
    private View mBtnBorder, mBtnUp, mBtnDown;
    private int mButtonCount;

    public AbsMenuBar(UIS_Editor editor, CWProject<? extends ProjectDocument> project) {
        super(editor.getContext());
        mEditor = editor;
        mProject = project;
        mController = editor.getController();
        mType = abstractionType(getClass());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Edits the selected area, e.g. opens the dialog of its text or address.
     */
    protected abstract void edit();

    /**
     * @return the class of T, as the menu bar's class gives it to AbsMenuBar
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> abstractionType(Class<?> menuBar) {
        Class<?> c = menuBar;
        while (c.getSuperclass() != AbsMenuBar.class) {
            c = c.getSuperclass();
        }
        return (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Shows the menu for the area, or for none (null). Selecting the selected area again edits it.
     *
     * @throws IllegalArgumentException if the area is not of the menu bar's kind
     */
    public void setSelectedArea(Area area) {
        final boolean again = area != null && mArea != null && area.getId().equals(mArea.getId());
        mArea = area;
        mSelectedArea = area == null ? null : area.getAbstraction(mType);
        updateButtons();
        if (again) {
            edit();
        }
    }

    /**
     * @return the area the menu is shown for; null if none
     */
    public Area getSelectedModelArea() {
        return mArea;
    }

    /**
     * Adds a button at the end of the row.
     *
     * @return the button, whose click listener the caller sets
     */
    protected ViewIconTextFixedWidth addButton(int iconResId, int strResId) {
        final ViewIconTextFixedWidth btn = UtilMenuBar.createButton(getContext(), iconResId, strResId, mButtonCount++);
        addView(btn);
        return btn;
    }

    /**
     * Adds the button that gives the area a white border, or takes it away.
     */
    protected void addButtonAreaBorder() {
        mBtnBorder = addButton(R.drawable.icon_content_border, R.string.editor_contextmenu_border);
        mBtnBorder.setOnClickListener(v -> {
            if (mArea == null || !mArea.hasAbstraction(AreaBorder.class)) {
                return;
            }
            final AreaBorder border = mArea.getAbstraction(AreaBorder.class);
            synchronized (mArea.getParentDocument()) {
                border.setBorderSettings(border.getBorderSettings() != null ? null
                        : new BorderColorStroke.BorderSettingsColorStroke(1f, 1f, 1f, BORDER_WIDTH_MM, BorderColorStroke.Position.INSIDE));
            }
            onAreaChanged();
        });
    }

    /**
     * Adds the button that moves the area one step up, over the next area of its layer.
     */
    protected void addButtonAreaUp() {
        mBtnUp = addButton(R.drawable.icon_content_up, R.string.editor_contextmenu_up);
        mBtnUp.setOnClickListener(v -> {
            if (mArea != null && swapZ(mArea, 1)) {
                onAreaChanged();
            }
        });
    }

    /**
     * Adds the button that moves the area one step down, under the area before it in its layer.
     */
    protected void addButtonAreaDown() {
        mBtnDown = addButton(R.drawable.icon_content_down, R.string.editor_contextmenu_down);
        mBtnDown.setOnClickListener(v -> {
            if (mArea != null && swapZ(mArea, -1)) {
                onAreaChanged();
            }
        });
    }

    /**
     * Adds the button that removes the area from the project, with the areas entangled with it.
     */
    protected void addButtonRemArea() {
        mBtnRemove = addButton(R.drawable.icon_content_delete, R.string.editor_contextmenu_delete);
        mBtnRemove.setOnClickListener(v -> {
            final Area area = mArea;
            if (area == null) {
                return;
            }
            synchronized (area.getParentDocument()) {
                // what is entangled with the area (a drawing over a photo) goes with it
                for (Area entangled : UtilArea.getAllEntangledAreas(area)) {
                    area.getParentDocument().removeArea(entangled.getId());
                }
                area.getParentDocument().removeArea(area.getId());
            }
            final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
            if (engine != null) {
                engine.setSelArea(null);
                engine.invalidate();
                engine.dispatchUndoSnapshot(HistoryAction.SET_CONTENT);
            }
            mArea = null;
            mSelectedArea = null;
            updateButtons();
        });
    }

    /**
     * Swaps the place of the area in its layer with its neighbour above (+1) or below (-1).
     *
     * @return false if it has no neighbour there
     */
    private static boolean swapZ(Area area, int direction) {
        synchronized (area.getParentDocument()) {
            final List<Area> layer = area.getParentSubGroup().getSortedAreas();
            final int i = layer.indexOf(area);
            final int j = i + direction;
            if (i < 0 || j < 0 || j >= layer.size()) {
                return false;
            }
            final Area other = layer.get(j);
            final int z = area.getZ();
            area.setZ(other.getZ());
            other.setZ(z);
            return true;
        }
    }

    /**
     * The selected area was changed here: the page is drawn anew, the change is recorded for
     * undo, and the buttons follow it.
     */
    protected void onAreaChanged() {
        final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
        if (engine != null) {
            engine.invalidate();
            engine.dispatchUndoSnapshot(HistoryAction.SET_CONTENT);
        }
        updateButtons();
    }

    /**
     * Shows and enables the common buttons as fit the selected area: the border for areas that
     * can have one, up and down where the area has a neighbour in its layer.
     */
    protected void updateButtons() {
        final Area area = mArea;
        if (mBtnBorder != null) {
            mBtnBorder.setVisibility(area != null && area.hasAbstraction(AreaBorder.class) ? VISIBLE : GONE);
        }
        if (area == null) {
            return;
        }
        final List<Area> layer = area.getParentSubGroup().getSortedAreas();
        final int i = layer.indexOf(area);
        if (mBtnUp != null) {
            mBtnUp.setEnabled(i >= 0 && i < layer.size() - 1);
        }
        if (mBtnDown != null) {
            mBtnDown.setEnabled(i > 0);
        }
    }
}
