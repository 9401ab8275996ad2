package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.TextStyle;
import com.brilaro.wdg.UtilBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.math.Vec2f;
import de.brilaro.html.Unit;

import std.Optional;
import std.datasource.DTO;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Base of the edit engines of the app's products: it puts what the user brings into the
 * project's areas. One engine edits one group (page, double page, card side) of the project; the
 * engine controller makes one for each group it shows, sets its project ({@link #setProject}),
 * the marked area ({@link #setObjMarked}) and the view's scale ({@link #setViewMatrix}), and
 * draws its tools over the page ({@link #drawViewTools}).
 * <p>
 * {@link #setContent(Object, Vec2f, OnSetContentListener)} takes a layout ({@link Template}) or a
 * background ({@link AbsAdapterBackgrounds.IBackground}) for the page under the position, a photo
 * ({@link Id} or its {@link DTO}) for the image area under it, and a text style ({@link TextStyle}) for the text area
 * under it or a new one. Products override the hooks to add their rules
 * (design styles, refinements, the pages that a drop applies to).
 */
public abstract class PEE_Cewe implements IProjectEditEngine {

    /** The addon categories that keep a project's videos online, shortest storage first. */
    public static final AddonCategory[] ADDONS_VIDEO_STORAGE = {
            AddonCategory.VideoStorage1Year,
            AddonCategory.VideoStorage3Years,
            AddonCategory.VideoStorage5Years,
            AddonCategory.VideoStorage10Years,
            AddonCategory.VideoStorage30Years
    };

    /** Share of the page's width a new text area takes. */
    private static final float NEW_TEXT_WIDTH = 0.5f;
    /** Share of the page's height a new text area takes. */
    private static final float NEW_TEXT_HEIGHT = 0.12f;

    /**
     * Told when a layout is applied: before it is put on the pages and once it is (also when that
     * failed), on the engine's thread.
     */
    public interface ListenerOnTemplate {
        void onTemplate(Template template);

        void onTemplateSet(Template template);
    }

    /**
     * Told when areas of the group changed, so that the view draws them anew.
     */
    public interface ListenerOnDirtyObjects {
        void onDirtyObjects(GroupId groupId);
    }

    /**
     * Told when the preview of a group (e.g. in the page strip) no longer shows it as it is.
     */
    public interface ListenerOnPreviewInvalidated {
        void onPreviewInvalidated(GroupId groupId);
    }

    /**
     * One step of {@link #applyToEach(ApplyStep, List)}.
     */
    public interface ApplyStep<T> {
        /**
         * @return false if the step could not be applied
         */
        boolean apply(T step) throws Exception;
    }

    protected final UIController<?> mController;
    protected final IGraphics mGraphics;
    protected final ImageController mImageController;
    protected final GroupId mPrjGroupId;
    protected final float mDensity;
    protected final AreaHelper mAreaHelper;
    protected final SnapController mSnapController;
    protected final ImagePreviewsCallbacks mImagePreviewsCallbacks;

    /** The project whose group is edited. */
    protected CWProject<?> mProject;
    /** The area the user marked; null if none. */
    protected Area mObjMarked;
    /** The scale from the document into the view. */
    protected float mViewMatrixS = 1f;
    /** The pages that the next layout or background drop applies to; null: the page under it. */
    protected ViewDragTargets.DropSection mSetContentSection;
    protected ListenerOnTemplate mListenerOnTemplate;

    private final List<ListenerOnDirtyObjects> mListenersDirty = new ArrayList<>();
    private ListenerOnPreviewInvalidated mListenerPreviewInvalidated;
    private final Paint mPaintMarked = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param prjGroupId the group edited, as the ordinal of its {@link GroupId}
     * @param density    the display density, for the width of the lines drawn
     * @param snapCtrl   snaps new areas to the page's guides; may be null
     * @param ipc        the previews of the project's photos; may be null
     */
    public PEE_Cewe(UIController<?> controller, IGraphics graphics, ImageController imgCtrl, int prjGroupId, float density,
                    AreaHelper areaHelper, SnapController snapCtrl, ImagePreviewsCallbacks ipc) {
        mController = controller;
        mGraphics = graphics;
        mImageController = imgCtrl;
        mPrjGroupId = GroupId.values()[prjGroupId];
        mDensity = density;
        mAreaHelper = areaHelper;
        mSnapController = snapCtrl;
        mImagePreviewsCallbacks = ipc;
        mPaintMarked.setStyle(Paint.Style.STROKE);
        mPaintMarked.setColor(Color.rgb(0x00, 0x96, 0xD6));
        mPaintMarked.setStrokeWidth(2f * density);
    }

    // ---------------------------------------------------------------- what the product gives

    /**
     * Marks the area to be printed with the refinement (a foil or varnish), or unmarks it for
     * {@link RefinementType#NONE}.
     */
    public abstract void markAreaAsRefined(Area area, RefinementType type);

    /**
     * @return 0 if the area may be refined, else the product of the codes of
     * {@link RefinementErrorsAndInfos.ErrorCode} it fails
     */
    public abstract int areaRefinementRequirements(Area area);

    /**
     * @return true if the area meets every requirement of a refinement
     */
    protected boolean areaQualifiesForRefinement(Area area) {
        return areaRefinementRequirements(area) == 0;
    }

    /**
     * @return the font family of the titles of the product's design; null if it has none
     */
    public abstract String getTitleFont();

    /**
     * @return the font new text areas get; null: the document's default
     */
    public abstract TextStyle getTemplateFontConfig();

    // ---------------------------------------------------------------- state

    public void setProject(CWProject project) {
        mProject = project;
    }

    public ProjectDocument getData() {
        return (ProjectDocument) mProject.getModel().get();
    }

    public GroupId getProjectGroupId() {
        return mPrjGroupId;
    }

    public Area getObjMarked() {
        return mObjMarked;
    }

    public void setObjMarked(Area area) {
        mObjMarked = area;
    }

    /**
     * @param section the pages the next layout or background drop applies to; null: the page
     *                under the drop
     */
    public void setSetContentSection(ViewDragTargets.DropSection section) {
        mSetContentSection = section;
    }

    public void setListenerOnTemplate(ListenerOnTemplate listener) {
        mListenerOnTemplate = listener;
    }

    public void addListenerOnDirtyObjects(ListenerOnDirtyObjects listener) {
        if (listener != null) {
            mListenersDirty.add(listener);
        }
    }

    public void setListenerOnPreviewInvalidated(ListenerOnPreviewInvalidated listener) {
        mListenerPreviewInvalidated = listener;
    }

    /**
     * @param scale the scale from the document into the view
     */
    public void setViewMatrix(float scale) {
        mViewMatrixS = scale;
    }

    /**
     * Tells the listeners that the group's areas changed.
     */
    public void dispatchOnDirtyObjectsAll() {
        for (ListenerOnDirtyObjects l : new ArrayList<>(mListenersDirty)) {
            l.onDirtyObjects(mPrjGroupId);
        }
    }

    /**
     * Tells the listener that the preview of the group is out of date.
     */
    protected void onPreviewInvalidated(GroupId groupId) {
        if (mListenerPreviewInvalidated != null) {
            mListenerPreviewInvalidated.onPreviewInvalidated(groupId);
        }
    }

    // ---------------------------------------------------------------- geometry

    /**
     * @return the cut of the whole group (both pages of a spread), in the document's units
     */
    protected RectF getFullRectCut() {
        final Group group = getData().getGroup(mPrjGroupId);
        for (Plane plane : group.getPlanes()) {
            if (plane.getId() != null && plane.getId().is(PlaneCategory.FULL) && plane.getId().is(PlaneCategory.CUT)) {
                return plane.getInset().asRectF();
            }
        }
        final RectF all = new RectF();
        for (Plane plane : group.getPlanes()) {
            if (plane.getId() != null && plane.getId().is(PlaneCategory.CUT)) {
                if (all.isEmpty()) {
                    all.set(plane.getInset().asRectF());
                } else {
                    all.union(plane.getInset().asRectF());
                }
            }
        }
        return all;
    }

    /**
     * @return the cut plane of the page under the position: the left or right page of a spread,
     * else the whole group; null if the position is on no page
     */
    protected PlaneType getCutPlaneAt(Vec2f position) {
        final Group group = getData().getGroup(mPrjGroupId);
        PlaneType full = null;
        for (Plane plane : group.getPlanes()) {
            final PlaneType type = plane.getId();
            if (type == null || !type.is(PlaneCategory.CUT) || !plane.getInset().asRectF().contains(position.x, position.y)) {
                continue;
            }
            if (type.is(PlaneCategory.LEFT) || type.is(PlaneCategory.RIGHT)) {
                return type;
            }
            full = type;
        }
        return full;
    }

    /**
     * @return true if the area belongs to the page of the rect: its centre lies in it
     */
    protected boolean isAreaInPlane(Area areaRealSpc, RectF rectPlaneSpc) {
        return rectPlaneSpc.contains(areaRealSpc.getLeft() + areaRealSpc.getWidth() / 2f,
                areaRealSpc.getTop() + areaRealSpc.getHeight() / 2f);
    }

    /**
     * @return the topmost visible area of the group under the position; null if none
     */
    protected Area findAreaAt(Vec2f position) {
        final List<Area> areas = getData().getGroup(mPrjGroupId).getSortedAreas();
        for (int i = areas.size() - 1; i >= 0; i--) {
            final Area a = areas.get(i);
            if (a.isVisible() && a.getType() != AreaType.ProductionBackground && a.getBounds().contains(position.x, position.y)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Keeps a QR code area (the link to a stored video) inside the group's cut, so that it is
     * printed whole.
     */
    public void moveQRAreaIfNeeded(Area area) {
        if (!area.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
            return;
        }
        final RectF cut = getFullRectCut();
        area.setLeft(Math.max(cut.left, Math.min(area.getLeft(), cut.right - area.getWidth())));
        area.setTop(Math.max(cut.top, Math.min(area.getTop(), cut.bottom - area.getHeight())));
    }

    // ---------------------------------------------------------------- drawing

    /**
     * Draws the engine's tools over the page; the canvas's origin is the corner of the group's
     * cut.
     *
     * @param asView true: for the view the user works in; false: into a picture of the page
     */
    public boolean drawViewTools(Canvas canvas, boolean asView) {
        return drawViewToolCustom(canvas, asView);
    }

    /**
     * Draws the frame of the marked area, in the view only.
     *
     * @return true if something was drawn
     */
    protected boolean drawViewToolCustom(Canvas canvas, boolean asView) {
        final Area marked = mObjMarked;
        if (!asView || marked == null) {
            return false;
        }
        final RectF cut = getFullRectCut();
        final int saved = canvas.save();
        try {
            canvas.scale(mViewMatrixS, mViewMatrixS);
            canvas.translate(-cut.left, -cut.top);
            canvas.rotate(marked.getRotation(), marked.getLeft() + marked.getWidth() / 2f, marked.getTop() + marked.getHeight() / 2f);
            mPaintMarked.setStrokeWidth(2f * mDensity / Math.max(mViewMatrixS, 0.0001f));
            canvas.drawRect(marked.getLeft(), marked.getTop(), marked.getLeft() + marked.getWidth(),
                    marked.getTop() + marked.getHeight(), mPaintMarked);
        } finally {
            canvas.restoreToCount(saved);
        }
        return true;
    }

    // ---------------------------------------------------------------- content

    /**
     * A layout goes on the page under the position, a background behind it; anything else goes
     * into the area under the position ({@link #setContent(Area, Object, OnSetContentListener)}),
     * or into the marked area when no position is given.
     */
    @Override
    public boolean setContent(final Object content, final Vec2f viewportPositionMillimeter, final OnSetContentListener done) {
        if (viewportPositionMillimeter == null) {
            return mObjMarked != null && setContent(mObjMarked, content, done);
        }
        final PlaneType plane = getCutPlaneAt(viewportPositionMillimeter);
        if (content instanceof Template) {
            if (plane == null) {
                return false;
            }
            final Template template = (Template) content;
            if (mListenerOnTemplate != null) {
                mListenerOnTemplate.onTemplate(template);
            }
            try {
                onSetTemplate(setLayout(template, getData().getPlane(mPrjGroupId, plane).getInset().asRectF()));
            } finally {
                if (mListenerOnTemplate != null) {
                    mListenerOnTemplate.onTemplateSet(template);
                }
            }
            dispatchOnDirtyObjectsAll();
            onPreviewInvalidated(mPrjGroupId);
            if (done != null) {
                done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
            }
            return true;
        }
        if (content instanceof AbsAdapterBackgrounds.IBackground) {
            if (plane == null) {
                return false;
            }
            final RectF rect = getData().getPlane(mPrjGroupId, plane).getInset().asRectF();
            final String current = getCurrentBackgroundId(rect);
            final Id uri = ((AbsAdapterBackgrounds.IBackground) content).getUri();
            if (current != null && getData().hasArea(current)
                    && uri.equals(getData().getArea(current).getAbstraction(AreaProductionBackground.class).getBackground())) {
                // the page shows it already
                return false;
            }
            setBackground(content, rect).addCallback(new FutureCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> areaIds) {
                    mController.post(() -> dispatchOnDirtyObjectsAll());
                    onPreviewInvalidated(mPrjGroupId);
                    if (done != null) {
                        done.onSetContent(areaIds.isEmpty() ? Optional.<String>none() : Optional.some(areaIds.get(0)),
                                HistoryAction.SET_CONTENT);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    LoggerFactory.getLogger(PEE_Cewe.class).warn("can't set the background " + uri, t);
                }
            });
            return true;
        }
        final Area target = findAreaAt(viewportPositionMillimeter);
        if (content instanceof TextStyle && (target == null || target.getType() != AreaType.Html)) {
            // a text box dropped beside the text areas makes a new one
            final AreaHtml created = createAreaHtml(viewportPositionMillimeter);
            return setContent(created.getArea(), content, done);
        }
        return target != null && setContent(target, content, done);
    }

    /**
     * Puts the content into the area: a photo (its id, or its file entry) into an image area, fitted
     * to cover it; a text style onto a text area.
     *
     * @return false if the area can't take the content
     */
    protected boolean setContent(final Area area, final Object content, final OnSetContentListener done) {
        if (content instanceof TextStyle && area.getType() == AreaType.Html) {
            synchronized (getData()) {
                applyTextStyle(area.getAbstraction(AreaHtml.class), (TextStyle) content);
            }
            dispatchOnDirtyObjectsAll();
            onPreviewInvalidated(mPrjGroupId);
            if (done != null) {
                done.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
            }
            return true;
        }
        final Id photo = content instanceof Id ? (Id) content
                : content instanceof DTO ? ((DTO) content).get(DTId.class, null) : null;
        if (photo == null || area.getType() != AreaType.Image) {
            return false;
        }
        final AreaImage image = area.getAbstraction(AreaImage.class);
        final Dimension known = content instanceof DTO ? UtilBitmap.getRotatedDimension((DTO) content) : null;
        synchronized (getData()) {
            image.setImage(photo);
            if (known != null && known.getWidth() > 0 && known.getHeight() > 0) {
                UtilWDYPPM.scale_cropCenter(known, image);
            } else {
                fitImage(image);
            }
        }
        final ImagePreviews previews = mImagePreviewsCallbacks == null ? null : mImagePreviewsCallbacks.getImagePreviews();
        if (previews != null) {
            previews.queuePreviewUpdate(mImageController.getPool(), photo);
        }
        dispatchOnDirtyObjectsAll();
        onPreviewInvalidated(mPrjGroupId);
        if (done != null) {
            done.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
        }
        return true;
    }

    /**
     * Fits the area's photo to cover the area, with the photo's size read from the image
     * controller's pool.
     */
    protected void fitImage(AreaImage image) {
        UtilWDYPPM.resetMatrixSafely(image, id -> UtilBitmap.getRotatedDimension(mGraphics, mImageController.getPool(), id,
                VFS.getCache(), false).get());
    }

    /**
     * Adds a text area to the group, centred on the position and kept inside the page, in the
     * template's font if the product gives one.
     */
    protected AreaHtml createAreaHtml(Vec2f position) {
        final ProjectDocument document = getData();
        final Area area;
        synchronized (document) {
            final PlaneType plane = getCutPlaneAt(position);
            final RectF page = plane != null ? document.getPlane(mPrjGroupId, plane).getInset().asRectF() : getFullRectCut();
            final float width = page.width() * NEW_TEXT_WIDTH;
            final float height = page.height() * NEW_TEXT_HEIGHT;
            final float left = Math.max(page.left, Math.min(position.x - width / 2f, page.right - width));
            final float top = Math.max(page.top, Math.min(position.y - height / 2f, page.bottom - height));
            area = document.addArea(mPrjGroupId, SubGroupId.USER(), AreaType.Html);
            area.set(new RectF(left, top, left + width, top + height));
            final TextStyle style = getTemplateFontConfig();
            if (style != null) {
                applyTextStyle(area.getAbstraction(AreaHtml.class), style);
            }
        }
        setAreaPropertiesForNewArea(area);
        mObjMarked = area;
        return area.getAbstraction(AreaHtml.class);
    }

    /**
     * Sets the font and the size (in points) of the area's whole text.
     */
    protected void applyTextStyle(AreaHtml areaHtml, TextStyle style) {
        final HtmlTextEditorPPM editor = HtmlTextEditorPPM.editHTML(areaHtml);
        editor.setFont(style.getTypeface());
        editor.setTextSize(style.getTextSize(), Unit.POINT);
        editor.invalidate();
    }

    /**
     * Gives an area that the user just added its properties: here it is snapped to the page's
     * guides.
     */
    protected void setAreaPropertiesForNewArea(Area area) {
        if (mSnapController != null) {
            mSnapController.snap(area);
        }
    }

    // ---------------------------------------------------------------- layouts

    /**
     * Replaces the user's areas on the page by the layout's: the layout is placed at the page's
     * corner, and its image areas take the photos of the areas it replaces, in their order, and
     * the effects that the layout names.
     *
     * @param rectPlaneSpc the cut of the page, in the document's units
     * @return the ids of the new areas
     */
    protected String[] setLayout(Template template, RectF rectPlaneSpc) {
        final ProjectDocument document = getData();
        synchronized (document) {
            final Group group = document.getGroup(mPrjGroupId);
            final List<Id> photos = new ArrayList<>();
            final List<String> replaced = new ArrayList<>();
            if (group.hasSubGroup(SubGroupId.USER())) {
                for (Area a : group.getSubGroup(SubGroupId.USER()).getSortedAreas()) {
                    if (!isAreaInPlane(a, rectPlaneSpc)) {
                        continue;
                    }
                    if (a.getType() == AreaType.Image && !a.getAbstraction(AreaImage.class).isEmpty()) {
                        photos.add(a.getAbstraction(AreaImage.class).getImage());
                    }
                    replaced.add(a.getId());
                }
            }
            for (String id : replaced) {
                document.removeArea(id);
            }
            final List<String> created = new ArrayList<>();
            for (de.brilaro.cewe.resources.layout.Area la : template.getLayout().getAreas()) {
                final boolean image = la.getKind() == de.brilaro.cewe.resources.layout.Area.Kind.IMAGE;
                final Area area = document.addArea(mPrjGroupId, SubGroupId.USER(), image ? AreaType.Image : AreaType.Html);
                area.set(new RectF(rectPlaneSpc.left + la.getLeft(), rectPlaneSpc.top + la.getTop(),
                        rectPlaneSpc.left + la.getLeft() + la.getWidth(), rectPlaneSpc.top + la.getTop() + la.getHeight()));
                if (image) {
                    area.getAbstraction(AreaImage.class).setImageEffects(la.getEffects());
                }
                if (image && !photos.isEmpty()) {
                    area.getAbstraction(AreaImage.class).setImage(photos.remove(0));
                }
                created.add(area.getId());
            }
            return created.toArray(new String[0]);
        }
    }

    /**
     * A layout was put on a page: the new areas get their properties, and the mark is dropped
     * when its area was replaced.
     */
    protected void onSetTemplate(String[] templateReturn) {
        setAreaPropertiesAfterSetTemplate(templateReturn);
        if (mObjMarked != null && !getData().hasArea(mObjMarked.getId())) {
            mObjMarked = null;
        }
    }

    /**
     * Fits the photos that the layout's image areas took over to their new shape.
     */
    protected void setAreaPropertiesAfterSetTemplate(String[] templateReturn) {
        final ProjectDocument document = getData();
        for (String id : templateReturn) {
            if (!document.hasArea(id)) {
                continue;
            }
            final Area area = document.getArea(id);
            if (area.getType() == AreaType.Image && !area.getAbstraction(AreaImage.class).isEmpty()) {
                fitImage(area.getAbstraction(AreaImage.class));
            }
        }
    }

    /**
     * Runs the step for each item, one after the other, in the background.
     *
     * @return true once every step was applied; false if one could not be
     */
    protected <T> Future<Boolean> applyToEach(final ApplyStep<T> step, final List<T> items) {
        return GCD.submit("applyToEach", () -> {
            boolean all = true;
            for (T item : items) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                all &= step.apply(item);
            }
            return all;
        });
    }

    // ---------------------------------------------------------------- backgrounds

    /**
     * @return the id of the production background area of the page; null if it has none
     */
    protected String getCurrentBackgroundId(RectF rectPlaneViewSpc) {
        for (Area a : getData().getGroup(mPrjGroupId).getSortedAreas()) {
            if (a.getType() == AreaType.ProductionBackground && isAreaInPlane(a, rectPlaneViewSpc)) {
                return a.getId();
            }
        }
        return null;
    }

    /**
     * Sets the background of the page, in the background: its production background area gets
     * it, and the page gets one, covering the page, if it has none.
     *
     * @return the ids of the areas that show the background
     */
    protected ListenableFuture<List<String>> setBackground(final Object background, final RectF rectPlaneViewSpc) {
        final Id uri = ((AbsAdapterBackgrounds.IBackground) background).getUri();
        return GCD.submit("setBackground", () -> {
            final ProjectDocument document = getData();
            final List<String> ids = new ArrayList<>();
            synchronized (document) {
                String id = getCurrentBackgroundId(rectPlaneViewSpc);
                if (id == null) {
                    final Area area = document.addArea(mPrjGroupId, SubGroupId.NOUSER_0, AreaType.ProductionBackground);
                    area.set(new RectF(rectPlaneViewSpc));
                    id = area.getId();
                }
                document.getArea(id).getAbstraction(AreaProductionBackground.class).setBackground(uri);
                document.getArea(id).getAbstraction(AreaProductionBackground.class).setAlignment(BackgroundAlignment.CROP_CENTER_SINGLE_PAGE);
                ids.add(id);
            }
            return ids;
        });
    }
}
