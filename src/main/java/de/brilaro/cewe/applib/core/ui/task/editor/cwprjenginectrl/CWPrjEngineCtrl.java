package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.project.CWProject;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.math.Vec2f;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import std.Optional;
import std.datasource.DTO;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * The view of an editor that shows one group (page, double page, card side) of the project and
 * lets the user work on it: the group is drawn by the preview render engine ({@link PRE_Cewe}),
 * in the background, its cut fitted into the view less its padding and turned by the project's
 * orientation; a tap selects the area under the finger, a swipe shows the next or the previous
 * group. It keeps the undo history of the document: after each change the editor dispatches a
 * snapshot ({@link #dispatchUndoSnapshot(HistoryAction)}), and undo and redo put the document
 * back to the snapshot before or after.
 * <p>
 * A product's controller adds its edit engine ({@link #getEngineEdit()}) and its own rules.
 */
public abstract class CWPrjEngineCtrl<D extends ProjectDocument> extends View {

    /**
     * Told when another group is shown.
     */
    public interface ListenerOnChangeGroupId {
        void onChangeGroupId(GroupId groupId);
    }

    /**
     * Told when the user selected an area, or none (null).
     */
    public interface ListenerOnSelection {
        void onSelection(Area area);
    }

    /**
     * Told when undo or redo put the document back; the action is that of the change undone or
     * redone.
     */
    public interface ListenerOnUndoneRedone {
        void onUndoneRedone(HistoryAction action);
    }

    private static final class Snapshot {
        final HistoryAction mAction;
        final Document mXml;

        Snapshot(HistoryAction action, Document xml) {
            mAction = action;
            mXml = xml;
        }
    }

    protected final UIController<?> mController;
    protected final CWProject<D> mProject;
    protected final ImageController mImageController;
    protected final PRE_Cewe mRenderEngine;

    private final Deque<Snapshot> mUndo = new ArrayDeque<>();
    private final Deque<Snapshot> mRedo = new ArrayDeque<>();
    private final AtomicInteger mRenderGeneration = new AtomicInteger();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;

    private GroupId mCurrentGrpId;
    private Area mSelArea;
    private boolean mShowPlaneMarks;
    private UtilWDYPPM.Orientation mOrientation = UtilWDYPPM.Orientation.DEFAULT;
    private Bitmap mRendered;
    private GroupId mRenderedGrpId;
    private final List<ListenerOnChangeGroupId> mGroupListeners = new ArrayList<>();
    private ListenerOnSelection mSelectionListener;
    private ListenerOnUndoneRedone mUndoneRedoneListener;
    /** Per group, the areas' places as shares of the page extent, from {@link #computeAreaPositions}. */
    private final Map<GroupId, Map<String, float[]>> mAreaPositions = new HashMap<>();

    public CWPrjEngineCtrl(UIController<?> controller, ImageController imageController, CWProject<D> project) {
        super(controller.getContext());
        mController = controller;
        mProject = project;
        mImageController = imageController;
        mRenderEngine = new PRE_Cewe(controller, imageController, AreaHelper.CreateWithProject(project), null);
        mRenderEngine.setProject(project);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setColor(Color.argb(0xA0, 0x30, 0x30, 0x30));
        mMarkPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(Color.rgb(0x00, 0x96, 0xD6));
        mSelectionPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        // the document's first group; subclasses may order the groups only once they are made
        final List<Group> groups = getDocument().getGroups();
        mCurrentGrpId = groups.isEmpty() ? null : groups.get(0).getId();
        mUndo.push(new Snapshot(null, snapshot()));
        mGestures = new GestureDetector(controller.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setSelArea(findArea(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                return velocityX < 0 ? switchToNextGroup() : switchToPrevGroup();
            }
        });
    }

    /**
     * The edit engine of the product.
     */
    public abstract IProjectEditEngine getEngineEdit();

    public CWProject<D> getProject() {
        return mProject;
    }

    public D getDocument() {
        return mProject.getModel().get();
    }

    public ImageController getImageController() {
        return mImageController;
    }

    // ---------------------------------------------------------------- groups

    /**
     * @return the ids of the project's groups, in the document's order
     */
    public List<GroupId> getGroupIdsOrdered() {
        final List<GroupId> ids = new ArrayList<>();
        for (Group g : getDocument().getGroups()) {
            ids.add(g.getId());
        }
        return ids;
    }

    public GroupId getCurrentPrjGrpId() {
        return mCurrentGrpId;
    }

    /**
     * Shows the group; the selection is dropped and the listeners are told.
     */
    public void setCurrentPrjGrpId(GroupId groupId) {
        if (groupId == null || groupId == mCurrentGrpId || !getDocument().hasGroup(groupId)) {
            return;
        }
        mCurrentGrpId = groupId;
        setSelArea(null);
        invalidate();
        for (ListenerOnChangeGroupId l : new ArrayList<>(mGroupListeners)) {
            l.onChangeGroupId(groupId);
        }
    }

    /**
     * @return false when the last group is shown
     */
    public boolean switchToNextGroup() {
        final List<GroupId> ids = getGroupIdsOrdered();
        final int i = ids.indexOf(mCurrentGrpId);
        if (i < 0 || i + 1 >= ids.size()) {
            return false;
        }
        setCurrentPrjGrpId(ids.get(i + 1));
        return true;
    }

    /**
     * @return false when the first group is shown
     */
    public boolean switchToPrevGroup() {
        final List<GroupId> ids = getGroupIdsOrdered();
        final int i = ids.indexOf(mCurrentGrpId);
        if (i <= 0) {
            return false;
        }
        setCurrentPrjGrpId(ids.get(i - 1));
        return true;
    }

    /**
     * Replaces the listeners told of group changes by this one.
     */
    public void setListenerOnChangeGroupId(ListenerOnChangeGroupId listener) {
        mGroupListeners.clear();
        addListenerOnChangeGroupId(listener);
    }

    public void addListenerOnChangeGroupId(ListenerOnChangeGroupId listener) {
        if (listener != null) {
            mGroupListeners.add(listener);
        }
    }

    // ---------------------------------------------------------------- selection

    public Area getSelArea() {
        return mSelArea;
    }

    /**
     * Selects the area (null: none) and tells the listener.
     */
    public void setSelArea(Area area) {
        mSelArea = area;
        super.invalidate();
        if (mSelectionListener != null) {
            mSelectionListener.onSelection(area);
        }
    }

    /**
     * Selects the area of the shown group with the id; false if it has none.
     */
    public boolean select(String areaId) {
        for (Area a : currentGroup().getSortedAreas()) {
            if (a.getId().equals(areaId)) {
                setSelArea(a);
                return true;
            }
        }
        return false;
    }

    public void setListenerOnSelection(ListenerOnSelection listener) {
        mSelectionListener = listener;
    }

    /**
     * @return the topmost area of the shown group under the point of the view, null if none
     */
    public Area findArea(float x, float y) {
        final float[] doc = viewToDocument(x, y);
        final List<Area> areas = currentGroup().getSortedAreas();
        for (int i = areas.size() - 1; i >= 0; i--) {
            final Area a = areas.get(i);
            if (doc[0] >= a.getLeft() && doc[0] <= a.getLeft() + a.getWidth()
                    && doc[1] >= a.getTop() && doc[1] <= a.getTop() + a.getHeight()) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- display

    /**
     * @param show true: the outlines of the planes (the pages' cuts) are drawn over the group
     */
    public void showPlaneMarks(boolean show) {
        mShowPlaneMarks = show;
        super.invalidate();
    }

    /**
     * Turns the shown group, e.g. by 90 degrees when the view is taller than wide.
     */
    public void setProjectOrientation(UtilWDYPPM.Orientation orientation) {
        if (orientation != mOrientation) {
            mOrientation = orientation;
            invalidate();
        }
    }

    public UtilWDYPPM.Orientation getProjectOrientation() {
        return mOrientation;
    }

    /**
     * Draws the group anew, e.g. after the document changed.
     */
    @Override
    public void invalidate() {
        mRenderedGrpId = null;
        super.invalidate();
    }

    /**
     * Draws the tools and marks anew, keeping the rendering of the group.
     */
    protected void invalidateTools() {
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRenderedGrpId = null;
    }

    private Group currentGroup() {
        return getDocument().getGroup(mCurrentGrpId);
    }

    private boolean isTurned() {
        return mOrientation == UtilWDYPPM.Orientation.ROT_PLUS_90 || mOrientation == UtilWDYPPM.Orientation.ROT_MINUS_90;
    }

    private int contentWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private int contentHeight() {
        return Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private static Rect cutOf(Group group) {
        return group.getPlane(group.hasPlane(PlaneType.SinglePageCut) ? PlaneType.SinglePageCut : PlaneType.SinglePageBleed).getInset();
    }

    /**
     * The rendering's size: the content of the view, its sides swapped when the group is turned.
     */
    private int renderWidth() {
        return isTurned() ? contentHeight() : contentWidth();
    }

    private int renderHeight() {
        return isTurned() ? contentWidth() : contentHeight();
    }

    /**
     * Maps a point of the document (the shown group) into the rendering.
     */
    private float[] documentToRendering(float x, float y) {
        final Rect cut = cutOf(currentGroup());
        final float scale = Math.min(renderWidth() / cut.getWidth(), renderHeight() / cut.getHeight());
        return new float[]{(renderWidth() - cut.getWidth() * scale) / 2f + (x - cut.left) * scale,
                (renderHeight() - cut.getHeight() * scale) / 2f + (y - cut.top) * scale, scale};
    }

    /**
     * Maps a point of the view into the document (the shown group).
     */
    public float[] viewToDocument(float x, float y) {
        final float cx = x - getPaddingLeft() - contentWidth() / 2f;
        final float cy = y - getPaddingTop() - contentHeight() / 2f;
        final double rad = Math.toRadians(-mOrientation.getDegrees());
        final float rx = (float) (cx * Math.cos(rad) - cy * Math.sin(rad)) + renderWidth() / 2f;
        final float ry = (float) (cx * Math.sin(rad) + cy * Math.cos(rad)) + renderHeight() / 2f;
        final Rect cut = cutOf(currentGroup());
        final float scale = Math.min(renderWidth() / cut.getWidth(), renderHeight() / cut.getHeight());
        return new float[]{cut.left + (rx - (renderWidth() - cut.getWidth() * scale) / 2f) / scale,
                cut.top + (ry - (renderHeight() - cut.getHeight() * scale) / 2f) / scale};
    }

    private void renderInBackground() {
        final GroupId groupId = mCurrentGrpId;
        final int width = renderWidth();
        final int height = renderHeight();
        final int generation = mRenderGeneration.incrementAndGet();
        mRenderedGrpId = groupId;
        Forked.fork(() -> {
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try {
                mRenderEngine.drawGroupPreview(AndroidGraphics.getInstance().createCanvas(AndroidBitmap.wrap(bitmap)),
                        groupId, width, height, null);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(CWPrjEngineCtrl.class).warn("can't draw the group " + groupId, e);
            }
            main.runLater(() -> {
                if (generation != mRenderGeneration.get()) {
                    bitmap.recycle();
                    return;
                }
                final Bitmap old = mRendered;
                mRendered = bitmap;
                super.invalidate();
                if (old != null) {
                    old.recycle();
                }
            });
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurrentGrpId == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mRenderedGrpId != mCurrentGrpId) {
            renderInBackground();
        }
        final int saved = canvas.save();
        try {
            canvas.translate(getPaddingLeft() + contentWidth() / 2f, getPaddingTop() + contentHeight() / 2f);
            canvas.rotate(mOrientation.getDegrees());
            canvas.translate(-renderWidth() / 2f, -renderHeight() / 2f);
            final Bitmap rendered = mRendered;
            if (rendered != null && !rendered.isRecycled()) {
                canvas.drawBitmap(rendered, null, new RectF(0, 0, renderWidth(), renderHeight()), mBitmapPaint);
            }
            if (mShowPlaneMarks) {
                for (Plane plane : currentGroup().getPlanes()) {
                    if (plane.getId() != null && plane.getId().name().endsWith("PageCut")) {
                        drawDocumentRect(canvas, plane.getInset(), mMarkPaint);
                    }
                }
            }
            final Area sel = mSelArea;
            if (sel != null) {
                drawDocumentRect(canvas, new Rect(sel.getLeft(), sel.getTop(), sel.getLeft() + sel.getWidth(), sel.getTop() + sel.getHeight()), mSelectionPaint);
            }
            final float[] origin = documentToRendering(0f, 0f);
            canvas.translate(origin[0], origin[1]);
            drawTools(canvas, origin[2]);
        } finally {
            canvas.restoreToCount(saved);
        }
    }

    /**
     * Draws the product's tools over the group (e.g. buttons on a page), in tool space: the
     * document's origin at (0, 0), its units scaled to pixels of the view.
     *
     * @param scale pixels of the view per unit of the document
     */
    protected void drawTools(Canvas canvas, float scale) {
    }

    /**
     * Maps a point of the view into tool space (see {@link #drawTools(Canvas, float)}).
     */
    protected float[] viewToToolSpace(float x, float y) {
        final float[] doc = viewToDocument(x, y);
        final float[] origin = documentToRendering(0f, 0f);
        return new float[]{doc[0] * origin[2], doc[1] * origin[2]};
    }

    private void drawDocumentRect(Canvas canvas, Rect r, Paint paint) {
        final float[] tl = documentToRendering(r.left, r.top);
        final float[] br = documentToRendering(r.right, r.bottom);
        canvas.drawRect(tl[0], tl[1], br[0], br[1], paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    // ---------------------------------------------------------------- photos

    /**
     * The edit engine of products whose user content is photos in the areas of a page (poster,
     * advent calendar): a photo (its id, or a file entry) set at a place of the shown group goes
     * into the photo area under that place, else into the selected photo area, else into the
     * group's only photo area, fitted to cover it; anything else is not taken.
     */
    public class PhotoAreaEditEngine implements IProjectEditEngine {

        @Override
        public boolean setContent(Object content, Vec2f viewportPositionMillimeter, OnSetContentListener done) {
            final Id photo = content instanceof Id ? (Id) content
                    : content instanceof DTO ? ((DTO) content).get(DTId.class, null) : null;
            if (photo == null) {
                return false;
            }
            Area target = viewportPositionMillimeter == null ? null
                    : findAreaAt(viewportPositionMillimeter.x, viewportPositionMillimeter.y, AreaType.Image);
            if (target == null && mSelArea != null && mSelArea.getType() == AreaType.Image) {
                target = mSelArea;
            }
            if (target == null) {
                target = theOnlyArea(AreaType.Image);
            }
            if (target == null) {
                return false;
            }
            final Area area = target;
            final Dimension known = content instanceof DTO ? UtilBitmap.getRotatedDimension((DTO) content) : null;
            Forked.fork(() -> {
                final AreaImage image = area.getAbstraction(AreaImage.class);
                synchronized (area.getParentDocument()) {
                    image.setImage(photo);
                    if (known != null) {
                        UtilWDYPPM.scale_cropCenter(known, image);
                    } else {
                        UtilWDYPPM.resetMatrixSafely(image, id -> UtilBitmap.getRotatedDimension(
                                mImageController.getGraphics(), mImageController.getPool(), id, VFS.getCache(), false)
                                .getOrThrow(err -> new java.io.IOException("no size of " + id + ": " + err)));
                    }
                }
                main.runLater(CWPrjEngineCtrl.this::invalidate);
                if (done != null) {
                    done.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
                }
            });
            return true;
        }
    }

    /**
     * @return the shown group's one area of the kind, null if it has none or several
     */
    protected Area theOnlyArea(AreaType type) {
        Area found = null;
        for (Area a : currentGroup().getSortedAreas()) {
            if (a.getType() == type) {
                if (found != null) {
                    return null;
                }
                found = a;
            }
        }
        return found;
    }

    /**
     * @return the topmost area of the kind in the shown group at the point of the document, null if none
     */
    protected Area findAreaAt(float x, float y, AreaType type) {
        final List<Area> areas = currentGroup().getSortedAreas();
        for (int i = areas.size() - 1; i >= 0; i--) {
            final Area a = areas.get(i);
            if (a.getType() == type && x >= a.getLeft() && x <= a.getLeft() + a.getWidth()
                    && y >= a.getTop() && y <= a.getTop() + a.getHeight()) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- article changes

    /**
     * Notes where the areas of the shown group lie, as shares of its extent, before the article
     * (and so the page size) changes; {@link #resizeContentIfNeeded(float, float)} puts them back
     * at the same shares of the new extent.
     *
     * @param width  the extent of the group before the change (its cut's right edge)
     * @param height the extent of the group before the change (its cut's bottom edge)
     */
    public void computeAreaPositions(float width, float height) {
        computeAreaPositions(width, height, currentGroup());
    }

    /**
     * Notes where the areas of the group lie, as shares of the given extent.
     */
    public void computeAreaPositions(float width, float height, Group group) {
        final Map<String, float[]> shares = new HashMap<>();
        if (width > 0 && height > 0) {
            for (Area a : group.getSortedAreas()) {
                shares.put(a.getId(), new float[]{a.getLeft() / width, a.getTop() / height, a.getWidth() / width, a.getHeight() / height});
            }
        }
        mAreaPositions.put(group.getId(), shares);
    }

    /**
     * Puts the areas of the shown group at the shares of the new extent noted by
     * {@link #computeAreaPositions(float, float)}; see {@link #resizeContentIfNeeded(float, float, Group)}.
     */
    public void resizeContentIfNeeded(float width, float height) {
        resizeContentIfNeeded(width, height, currentGroup());
    }

    /**
     * Puts each area of the group whose place was noted at the same shares of the new extent, if
     * that moves it; a photo is fitted anew to cover its area. The noted places are used once.
     */
    public void resizeContentIfNeeded(float width, float height, Group group) {
        final Map<String, float[]> shares = mAreaPositions.remove(group.getId());
        if (shares == null) {
            return;
        }
        synchronized (group.getParentDocument()) {
            for (Area a : group.getSortedAreas()) {
                final float[] s = shares.get(a.getId());
                if (s == null) {
                    continue;
                }
                final com.brilaro.wdg.RectF r = new com.brilaro.wdg.RectF(s[0] * width, s[1] * height,
                        (s[0] + s[2]) * width, (s[1] + s[3]) * height);
                if (r.left == a.getLeft() && r.top == a.getTop() && r.width() == a.getWidth() && r.height() == a.getHeight()) {
                    continue;
                }
                a.set(r);
                if (a.getType() == AreaType.Image) {
                    final AreaImage image = a.getAbstraction(AreaImage.class);
                    if (!image.isEmpty() && image.getWidth().isPresent() && image.getHeight().isPresent()) {
                        UtilWDYPPM.scale_cropCenter(new Dimension(Math.round(image.getWidth().get()),
                                Math.round(image.getHeight().get())), image);
                    }
                }
            }
        }
        invalidate();
    }

    /**
     * Shows the shown group whole again, fitted anew into the view, e.g. after its page size
     * changed.
     *
     * @param animated true: the change is drawn as soon as the new rendering is there, the old one
     *                 stays until then; false: the old rendering is dropped at once
     */
    public void resetViewMatrix(boolean animated) {
        if (!animated && mRendered != null) {
            final Bitmap old = mRendered;
            mRendered = null;
            old.recycle();
        }
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- undo

    private Document snapshot() {
        final D doc = getDocument();
        final Document xml = XMLHelper.createDocument("snapshot");
        synchronized (doc) {
            new XMLMarshaller().marshal(xml.getDocumentElement(), doc);
        }
        return xml;
    }

    /**
     * Records the state of the document after a change, for undo; what was undone can't be
     * redone after it.
     */
    public void dispatchUndoSnapshot(HistoryAction action) {
        mUndo.push(new Snapshot(action, snapshot()));
        mRedo.clear();
    }

    public boolean canUndo() {
        return mUndo.size() > 1;
    }

    public boolean canRedo() {
        return !mRedo.isEmpty();
    }

    /**
     * Puts the document back to the state before the last change.
     *
     * @return false if there is nothing to undo
     */
    public boolean undo() {
        if (!canUndo()) {
            return false;
        }
        final Snapshot undone = mUndo.pop();
        mRedo.push(undone);
        restore(mUndo.peek(), undone.mAction);
        return true;
    }

    /**
     * Puts the document forward to the state after the last undone change.
     *
     * @return false if there is nothing to redo
     */
    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        final Snapshot redone = mRedo.pop();
        mUndo.push(redone);
        restore(redone, redone.mAction);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void restore(Snapshot snapshot, HistoryAction action) {
        final D doc = getDocument();
        final D read = (D) new XMLUnmarshaller().unmarshal(snapshot.mXml.getDocumentElement(), doc.getClass());
        synchronized (doc) {
            doc.set(read);
        }
        if (!getDocument().hasGroup(mCurrentGrpId)) {
            final List<GroupId> ids = getGroupIdsOrdered();
            mCurrentGrpId = ids.isEmpty() ? null : ids.get(ids.size() - 1);
        }
        setSelArea(null);
        invalidate();
        if (mUndoneRedoneListener != null) {
            mUndoneRedoneListener.onUndoneRedone(action);
        }
    }

    public void setListenerOnUndoneRedone(ListenerOnUndoneRedone listener) {
        mUndoneRedoneListener = listener;
    }

    /**
     * Frees the rendering and the photos the engine keeps.
     */
    public void destroy() {
        mRenderGeneration.incrementAndGet();
        if (mRendered != null) {
            mRendered.recycle();
            mRendered = null;
        }
        mRenderEngine.destroy();
    }
}
