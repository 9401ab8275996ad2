package de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.List;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.book.render.ArtworkDrawerPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit.PEE_CewePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch.PTE_CewePhotobook;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.Rect;

/**
 * The engine controller of the photo book editor: it shows a double page (or the cover) of the
 * book, with the book's edit engine for the group shown ({@link PEE_CewePhotobook}). The last
 * double page carries the buttons that add or remove a page step of pages. A page of the double
 * page can be focused (e.g. the page of an issue of the project check); it is outlined.
 */
public class PrjEngineCtrlPhotobook extends CWPrjEngineCtrl<ProjectDocumentBook> implements PTE_CewePhotobook.ListenerPageButtons {

    /**
     * Told when pages were added or removed.
     */
    public interface ListenerPrjEngineCtrlPhotobook {
        void onPageAdded(List<GroupId> addedGroupIds);

        void onPageRemoved(List<GroupId> removedGroupId);

        void onSinglePageRemoved(GroupId removedGroupId);
    }

    /** How near, in the document's units, an area's edge snaps to a page's edge or centre. */
    private static final float SNAP_TOLERANCE = 20f;

    private final BookEditor mBookEditor;
    private final AreaHelper mAreaHelper;
    private final SnapController mSnapController = new SnapController(SNAP_TOLERANCE);
    private final ArtworkDrawerPhotobook mArtworkDrawer;
    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PEE_CewePhotobook mEngineEdit;
    private PTE_CewePhotobook mPageButtons;
    private ListenerPrjEngineCtrlPhotobook mListener;
    /** The page focused: LeftPageCut, RightPageCut, or null for the whole group. */
    private PlaneType mFocusedPage;

    public PrjEngineCtrlPhotobook(UIController<?> controller, ImageController imageController, CWProject<ProjectDocumentBook> project,
                                  BookEditor bookEditor) {
        super(controller, imageController, project);
        mBookEditor = bookEditor;
        mAreaHelper = AreaHelper.CreateWithProject(project);
        mArtworkDrawer = new ArtworkDrawerPhotobook(controller.getGraphicsForEngines(), bookEditor.getResources(), 1f);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setColor(Color.rgb(0xF0, 0x8C, 0x00));
        mFocusPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        createEngineEdit();
    }

    public void setListener(ListenerPrjEngineCtrlPhotobook listener) {
        mListener = listener;
    }

    @Override
    public IProjectEditEngine getEngineEdit() {
        return mEngineEdit;
    }

    /**
     * Makes the edit engine of the group shown, with the page buttons' state.
     */
    private void createEngineEdit() {
        final GroupId groupId = getCurrentPrjGrpId();
        if (groupId == null) {
            return;
        }
        final PEE_CewePhotobook engine = new PEE_CewePhotobook((UIController) mController, mImageController, groupId.ordinal(),
                getResources().getDisplayMetrics().density, mAreaHelper, mBookEditor, mSnapController, null, mArtworkDrawer);
        engine.setProject(mProject);
        engine.setObjMarked(getSelArea());
        engine.addListenerOnDirtyObjects(dirty -> main.runLater(this::invalidate));
        engine.setListenerOnPreviewInvalidated(invalidated -> main.runLater(this::invalidate));
        mEngineEdit = engine;
        mPageButtons = new PTE_CewePhotobook(engine, this);
        updatePageButtons();
    }

    /**
     * The buttons are on the last double page; adding is possible below the manual's maximum of
     * pages, removing above its minimum.
     */
    private void updatePageButtons() {
        if (mEngineEdit == null) {
            return;
        }
        final int pages = mBookEditor.getSinglePages();
        final int step = Math.max(1, mBookEditor.getPageStep());
        mEngineEdit.setLastPageGrpId(mBookEditor.getLastDoublePage());
        mEngineEdit.setBtnAddEnabled(pages + step <= mBookEditor.getConstructionManual().getProduction().getPages().getMaxSinglePages());
        mEngineEdit.setBtnRemEnabled(pages - step >= mBookEditor.getConstructionManual().getProduction().getPages().getMinSinglePages());
    }

    @Override
    public void setCurrentPrjGrpId(GroupId groupId) {
        final GroupId before = getCurrentPrjGrpId();
        super.setCurrentPrjGrpId(groupId);
        if (getCurrentPrjGrpId() != before) {
            mFocusedPage = null;
            createEngineEdit();
        }
    }

    @Override
    public void setSelArea(Area area) {
        super.setSelArea(area);
        if (mEngineEdit != null) {
            mEngineEdit.setObjMarked(area);
        }
    }

    // ---------------------------------------------------------------- pages

    @Override
    public void onAddPages() {
        final List<GroupId> added = mBookEditor.addPages();
        if (added.isEmpty()) {
            return;
        }
        afterPagesChanged();
        if (mListener != null) {
            mListener.onPageAdded(added);
        }
    }

    @Override
    public void onRemovePages() {
        final List<GroupId> removed = mBookEditor.removePages();
        if (removed.isEmpty()) {
            return;
        }
        if (!getDocument().hasGroup(getCurrentPrjGrpId())) {
            super.setCurrentPrjGrpId(mBookEditor.getLastDoublePage());
        }
        afterPagesChanged();
        if (mListener != null) {
            mListener.onPageRemoved(removed);
        }
    }

    private void afterPagesChanged() {
        createEngineEdit();
        invalidate();
        dispatchUndoSnapshot(HistoryAction.PAGE_COUNT_CHANGED);
    }

    @Override
    public boolean undo() {
        final boolean undone = super.undo();
        // the pages may have changed, and the group shown with them
        createEngineEdit();
        return undone;
    }

    @Override
    public boolean redo() {
        final boolean redone = super.redo();
        createEngineEdit();
        return redone;
    }

    // ---------------------------------------------------------------- focused page

    /**
     * Focuses the left page of the double page, or with {@code acrossGroups} the right page of the
     * double page before when the left one is focused or not printed.
     *
     * @param animated whether the change may be animated; the focus is drawn at once either way
     * @return false if there is no page before
     */
    public boolean trySwitchToPrevSubgroup(boolean animated, boolean acrossGroups) {
        final GroupId groupId = getCurrentPrjGrpId();
        if (groupId != GroupId.Cover && mFocusedPage != PlaneType.LeftPageCut && !mBookEditor.isLeftPageEmpty(groupId)) {
            focus(PlaneType.LeftPageCut);
            return true;
        }
        if (acrossGroups && switchToPrevGroup()) {
            focus(mBookEditor.isRightPageEmpty(getCurrentPrjGrpId()) ? null : PlaneType.RightPageCut);
            return true;
        }
        return false;
    }

    /**
     * Focuses the right page of the double page, or with {@code acrossGroups} the left page of the
     * double page after when the right one is focused or not printed.
     *
     * @param animated whether the change may be animated; the focus is drawn at once either way
     * @return false if there is no page after
     */
    public boolean trySwitchToNextSubgroup(boolean animated, boolean acrossGroups) {
        final GroupId groupId = getCurrentPrjGrpId();
        if (groupId != GroupId.Cover && mFocusedPage != PlaneType.RightPageCut && !mBookEditor.isRightPageEmpty(groupId)) {
            focus(PlaneType.RightPageCut);
            return true;
        }
        if (acrossGroups && switchToNextGroup()) {
            focus(mBookEditor.isLeftPageEmpty(getCurrentPrjGrpId()) ? null : PlaneType.LeftPageCut);
            return true;
        }
        return false;
    }

    private void focus(PlaneType page) {
        mFocusedPage = page;
        invalidateTools();
    }

    @Override
    public void resetViewMatrix(boolean animated) {
        mFocusedPage = null;
        super.resetViewMatrix(animated);
    }

    // ---------------------------------------------------------------- tools

    @Override
    protected void drawTools(Canvas canvas, float scale) {
        if (mFocusedPage != null && getDocument().getGroup(getCurrentPrjGrpId()).hasPlane(mFocusedPage)) {
            final Rect page = getDocument().getGroup(getCurrentPrjGrpId()).getPlane(mFocusedPage).getInset();
            canvas.drawRect(page.left * scale, page.top * scale, page.right * scale, page.bottom * scale, mFocusPaint);
        }
        if (mEngineEdit != null) {
            mEngineEdit.setViewMatrix(scale);
            mEngineEdit.drawViewTools(canvas, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPageButtons != null) {
            final float[] p = viewToToolSpace(event.getX(), event.getY());
            final MotionEvent inToolSpace = MotionEvent.obtain(event);
            inToolSpace.setLocation(p[0], p[1]);
            try {
                if (mPageButtons.onTouchEvent(inToolSpace)) {
                    invalidateTools();
                    return true;
                }
            } finally {
                inToolSpace.recycle();
            }
        }
        return super.onTouchEvent(event);
    }
}
