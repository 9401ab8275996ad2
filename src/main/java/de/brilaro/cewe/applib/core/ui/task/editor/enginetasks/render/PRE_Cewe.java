package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.ICanvas;

import java.util.List;

import org.slf4j.LoggerFactory;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.IRenderElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.RE_Area;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.core.lang.ProgressCallback;

/**
 * The preview render engine: draws a group (a page, a double page, a card side) of the project
 * into a canvas, its cut scaled to fit and centred, area by area in their order, each through a
 * render element ({@link IRenderElement}) that subclasses may adjust in
 * {@link #applySpecificSettings(IRenderElement)}.
 */
public class PRE_Cewe {

    protected final UIController<?> mController;
    protected final ImageController mImageController;
    protected final AreaHelper mAreaHelper;
    protected final ImagePreviewsCallbacks mImagePreviewsCallbacks;
    private volatile CWProject<?> mProject;
    private volatile boolean mFixedMaxResText = true;
    private volatile boolean mEmptyPlaceholdersEnabled = true;

    /**
     * @param imageController loads the photos, from its pool
     * @param previews        the previews of the project's photos; may be null
     */
    public PRE_Cewe(UIController<?> controller, ImageController imageController, AreaHelper areaHelper,
                    ImagePreviewsCallbacks previews) {
        mController = controller;
        mImageController = imageController;
        mAreaHelper = areaHelper;
        mImagePreviewsCallbacks = previews;
    }

    public void setProject(CWProject project) {
        mProject = project;
    }

    public CWProject getProject() {
        return mProject;
    }

    public ImageController getImageController() {
        return mImageController;
    }

    /**
     * @param fixed true (the default): texts are rendered at most at the document's resolution and
     *              stretched beyond it; false: at the resolution of the output
     */
    public void setFixedMaxResText(boolean fixed) {
        mFixedMaxResText = fixed;
    }

    /**
     * @param enabled true (the default): empty photo areas show as grey fields; false: they are
     *                left out
     */
    public void setEmptyPlaceholdersEnabled(boolean enabled) {
        mEmptyPlaceholdersEnabled = enabled;
    }

    /**
     * Where subclasses adjust an element before it is drawn. Here a QR code (the link to a stored
     * video) is drawn at the full resolution, so that it stays readable.
     */
    protected void applySpecificSettings(IRenderElement re) {
        re.setForceHighRes(re.getArea().getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class)
                .has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE));
    }

    /**
     * Draws the group without artwork settings; see
     * {@link #drawGroupPreview(ICanvas, GroupId, int, int, IArtworkDrawer, ProgressCallback)}.
     */
    public boolean drawGroupPreview(ICanvas canvas, GroupId groupId, int width, int height, ProgressCallback<Float> progress) {
        return drawGroupPreview(canvas, groupId, width, height, null, progress);
    }

    /**
     * Draws the group of the project into the canvas, its cut scaled to fit width x height and
     * centred. An area that can't be drawn (e.g. its photo is missing) is logged and left out.
     *
     * @param artworkDrawer the quality of the artwork and whether the preview is clipped to the
     *                      product's shape; may be null
     * @param progress      told the share of the areas drawn; may be null. Asked to stop, the
     *                      drawing ends early.
     * @return false when there was nothing to draw (no project or no such group) or the drawing
     * was stopped
     */
    public boolean drawGroupPreview(ICanvas canvas, GroupId groupId, int width, int height, IArtworkDrawer artworkDrawer,
                                    ProgressCallback<Float> progress) {
        final CWProject<?> project = mProject;
        if (project == null || !project.getModel().isPresent()) {
            return false;
        }
        final Group group;
        try {
            group = ((ProjectDocument) project.getModel().get()).getGroup(groupId);
        } catch (ProjectDocument.ValidationException e) {
            LoggerFactory.getLogger(PRE_Cewe.class).warn("no group {} to draw", groupId);
            return false;
        }
        final Rect cut = group.getPlane(group.hasPlane(PlaneType.SinglePageCut) ? PlaneType.SinglePageCut : PlaneType.SinglePageBleed).getInset();
        if (cut.getWidth() <= 0 || cut.getHeight() <= 0) {
            return false;
        }
        final float scale = Math.min(width / cut.getWidth(), height / cut.getHeight());
        final float quality = artworkDrawer instanceof ArtworkDrawer ? ((ArtworkDrawer) artworkDrawer).getQuality() : 1f;
        final List<Area> areas = group.getSortedAreas();
        final int saved = canvas.save();
        try {
            canvas.translate((width - cut.getWidth() * scale) / 2f - cut.left * scale,
                    (height - cut.getHeight() * scale) / 2f - cut.top * scale);
            if (artworkDrawer != null && artworkDrawer.getClippingMode() == IArtworkDrawer.ClippingMode.TRANSPARENT) {
                canvas.clipRect(cut.left * scale, cut.top * scale, cut.right * scale, cut.bottom * scale);
            }
            for (int i = 0; i < areas.size(); i++) {
                if (progress != null && progress.isInterrupted()) {
                    return false;
                }
                drawArea(canvas, project, areas.get(i), scale, quality);
                if (progress != null) {
                    progress.notifyProgress((i + 1f) / areas.size());
                }
            }
        } finally {
            canvas.restoreToCount(saved);
        }
        return true;
    }

    private void drawArea(ICanvas canvas, CWProject<?> project, Area area, float scale, float artworkQuality) {
        final IRenderElement re;
        try {
            re = new RE_Area(project, area, mImageController, mEmptyPlaceholdersEnabled, mFixedMaxResText, artworkQuality);
        } catch (IllegalArgumentException e) {
            // areas that show nothing themselves (decorations)
            return;
        }
        applySpecificSettings(re);
        final int saved = canvas.save();
        try {
            canvas.translate(area.getLeft() * scale, area.getTop() * scale);
            canvas.rotate(area.getRotation(), area.getWidth() * scale / 2f, area.getHeight() * scale / 2f);
            re.draw(canvas, scale);
        } catch (Exception e) {
            LoggerFactory.getLogger(PRE_Cewe.class).warn("can't draw the area " + area.getId(), e);
        } finally {
            canvas.restoreToCount(saved);
        }
    }

    /**
     * Frees the photos the engine's image controller keeps.
     */
    public void destroy() {
        mImageController.destroy();
    }
}
