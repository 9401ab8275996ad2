package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.utils.ArticleNameUtil;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The previews of an order's products while the order is being prepared: the group (page, side)
 * of a project that was just produced, a produced area's file, or the photo of a print, each as a
 * bitmap of at most {@link #PREVIEW_SIZE} pixels on its longer side. The projects are loaded from
 * the workspace once and kept until {@link #destroy()}. Called from the render thread.
 */
public class PPE_Fulfillment {

    /** The longer side of the previews, in pixels. */
    public static final int PREVIEW_SIZE = 512;

    private final UIController<?> mController;
    private final IGraphics mGraphics;
    private final ArticleNameUtil mArticleNames;
    private final Map<String, CWProject<?>> mProjects = new HashMap<>();
    private final Map<String, PRE_Cewe> mRenderers = new HashMap<>();

    public PPE_Fulfillment(UIController<?> controller) {
        mController = controller;
        mGraphics = controller.getGraphicsForEngines();
        mArticleNames = new ArticleNameUtil(controller.getContext());
    }

    /**
     * @return the name of the project's article, "" when it is unknown
     */
    public String getArticleName(String projectId) {
        return mArticleNames.getArticleName(projectId);
    }

    /**
     * Draws the group of the project, its single page with bleed where it has one, else its whole
     * cut, scaled to the preview size.
     *
     * @return null when the project or group can't be drawn
     */
    public synchronized IBitmap getGroupBitmap(String projectId, GroupId groupId) {
        final CWProject<?> project = project(projectId);
        if (project == null || !project.getModel().isPresent() || groupId == null) {
            return null;
        }
        final Group group;
        try {
            group = ((ProjectDocument) project.getModel().get()).getGroup(groupId);
        } catch (ProjectDocument.ValidationException e) {
            return null;
        }
        final Rect cut = group.hasPlane(PlaneType.SinglePageBleed)
                ? group.getPlane(PlaneType.SinglePageBleed).getInset() : null;
        final float ratio = cut != null && cut.getHeight() > 0 ? cut.getWidth() / cut.getHeight() : 1f;
        final int width = ratio >= 1f ? PREVIEW_SIZE : Math.max(1, Math.round(PREVIEW_SIZE * ratio));
        final int height = ratio >= 1f ? Math.max(1, Math.round(PREVIEW_SIZE / ratio)) : PREVIEW_SIZE;

        final PRE_Cewe renderer = renderer(projectId, project);
        final IBitmap bitmap = mGraphics.createBitmap(width, height);
        if (!renderer.drawGroupPreview(mGraphics.createCanvas(bitmap), groupId, width, height, null)) {
            bitmap.destroy();
            return null;
        }
        return bitmap;
    }

    /**
     * The photo of a print of a prints project; the print is named by its photo's id.
     *
     * @return null when the photo can't be read
     */
    public synchronized IBitmap getPrintBitmap(String projectId, String printId) {
        final CWProject<?> project = project(projectId);
        if (project == null || printId == null) {
            return null;
        }
        final Optional<Id> photo = Id.parse(printId);
        if (!photo.isPresent()) {
            return null;
        }
        final DataSourcePool pool = DataSourcePool.merge(mController.getGlobalVFSPool(), project.getDSPool());
        final Result<IBitmap, DecErr> decoded = UtilBitmap.decodeBitmap(mGraphics, pool, photo.get(),
                Scale.scaleToFitInside(PREVIEW_SIZE, PREVIEW_SIZE));
        if (decoded.hasErr()) {
            LoggerFactory.getLogger(PPE_Fulfillment.class).warn("no preview of print {}: {}", printId, decoded.getErr());
            return null;
        }
        return decoded.get();
    }

    /**
     * The file the producer made of an area (an image, or an alpha mask), read as a bitmap.
     *
     * @return null when the file is not an image that can be read
     */
    public IBitmap getAreaBitmap(String projectId, File producedArea, String areaId) {
        if (producedArea == null || !producedArea.isFile()) {
            return null;
        }
        final ImageDecoderOptions options = new ImageDecoderOptions();
        options.setScale(Scale.scaleToFitInside(PREVIEW_SIZE, PREVIEW_SIZE));
        try (InputStream in = new FileInputStream(producedArea)) {
            return mGraphics.decodeStream(in, options);
        } catch (Exception | OutOfMemoryError e) {
            LoggerFactory.getLogger(PPE_Fulfillment.class).warn("no preview of area {} of {}", areaId, projectId, e);
            return null;
        }
    }

    /**
     * Frees the projects and the photos the renderers keep.
     */
    public synchronized void destroy() {
        for (PRE_Cewe renderer : mRenderers.values()) {
            renderer.destroy();
        }
        mRenderers.clear();
        for (CWProject<?> project : mProjects.values()) {
            Lang.destroy(project);
        }
        mProjects.clear();
    }

    @SuppressWarnings("rawtypes")
    private CWProject<?> project(String projectId) {
        if (projectId == null) {
            return null;
        }
        CWProject<?> project = mProjects.get(projectId);
        if (project == null) {
            final Result<CWProject, DSErr> loaded = mController.getCEWE().getModule(AbsCWMWorkspace.class)
                    .getWorkspace().load(projectId);
            if (loaded.hasErr()) {
                LoggerFactory.getLogger(PPE_Fulfillment.class).warn("cannot load project {}: {}", projectId, loaded.getErr());
                return null;
            }
            project = loaded.get();
            mProjects.put(projectId, project);
        }
        return project;
    }

    private PRE_Cewe renderer(String projectId, CWProject<?> project) {
        PRE_Cewe renderer = mRenderers.get(projectId);
        if (renderer == null) {
            final ImageController images = ImageController.create(mGraphics,
                    DataSourcePool.merge(mController.getGlobalVFSPool(), project.getDSPool()));
            renderer = new PRE_Cewe(mController, images, AreaHelper.CreateWithProject(project), null);
            renderer.setProject(project);
            mRenderers.put(projectId, renderer);
        }
        return renderer;
    }
}
