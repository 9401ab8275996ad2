package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render;

import com.brilaro.wdg.ICanvas;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.ProgressCallback;

/**
 * Base of the product preview engines of the app's products: they draw the product with the
 * groups that the preview render engine ({@link PRE_Cewe}) draws. A product draws itself in
 * either form of render; by default the product is its first group (the cover, the front).
 */
public abstract class PPE_Cewe implements IProductPreviewEngine {

    protected PRE_Cewe mEngineRenderPreview;

    /** Set while a render form of this class hands over to the other, so the default is drawn. */
    private final ThreadLocal<Boolean> mDelegating = new ThreadLocal<>();

    /** The callback of the render form that handed over, kept while {@link #mDelegating} is set. */
    private final ThreadLocal<ProgressCallback<Float>> mDelegatedCallback = new ThreadLocal<>();

    public void setProject(CWProject project) {
        mEngineRenderPreview.setProject(project);
    }

    @Override
    public void render(ICanvas canvas, int width, int height) throws InterruptedException {
        render(canvas, width, height, null);
    }

    @Override
    public void render(ICanvas canvas, int width, int height, ProgressCallback<Float> callback) throws InterruptedException {
        if (Boolean.TRUE.equals(mDelegating.get())) {
            renderFirstGroup(canvas, width, height, callback != null ? callback : mDelegatedCallback.get());
            return;
        }
        // a product that draws itself in the short form does so here too
        mDelegating.set(Boolean.TRUE);
        mDelegatedCallback.set(callback);
        try {
            render(canvas, width, height);
        } finally {
            mDelegating.remove();
            mDelegatedCallback.remove();
        }
    }

    /**
     * Frees the photos the render engine keeps.
     */
    @Override
    public void destroy() {
        mEngineRenderPreview.destroy();
    }

    private void renderFirstGroup(ICanvas canvas, int width, int height, ProgressCallback<Float> callback) throws InterruptedException {
        final CWProject<?> project = mEngineRenderPreview.getProject();
        if (project == null || !project.getModel().isPresent()) {
            return;
        }
        final java.util.List<Group> groups = ((ProjectDocument) project.getModel().get()).getGroups();
        if (!groups.isEmpty()
                && !mEngineRenderPreview.drawGroupPreview(canvas, groups.get(0).getId(), width, height, callback)
                && callback != null && callback.isInterrupted()) {
            throw new InterruptedException("the preview of " + project + " was stopped");
        }
    }
}
