/*
 * Builds a preview image of a postcard from both sides of the project. The preview render engine
 * held by the base class draws the address side and the image side into separate full-size
 * bitmaps. These are then drawn onto a transparent offscreen bitmap, both scaled by 0.65 about the
 * centre, with the address side tilted left and moved up-left and the image side tilted right and
 * moved down-right. The finished bitmap is drawn onto the target canvas. Project access passes
 * straight through to the same preview engine, so one must be set before render or setProject is
 * called.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.render;

import android.graphics.Color;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.ProgressCallback;

/**
 * Keeps no project of its own: render, setProject and getProject all work through the inherited
 * mEngineRenderPreview field.
 */
public class PPE_CewePostcard<PrjDocument extends ProjectDocument> extends PPE_Cewe {

    private final UIController mController;
    private IGraphics mGraphics;
    private boolean forceRedraw = false;
    private IBitmap mProductPreview;

    public PPE_CewePostcard(UIController controller, PRE_Cewe engineRenderPreview) {
        mGraphics = controller.getGraphicsForEngines();
        mEngineRenderPreview = engineRenderPreview;
        mController = controller;
    }

    @Override
    public void render(ICanvas cv, int sizeX, int sizeY, ProgressCallback<Float> progress) {
        // A new drawer is built on every render call and shared by both side renders.
        IArtworkDrawer artworkDrawer = new ArtworkDrawer(mController.getGraphicsForEngines(), mController.getCEWE().getModule(CWMResources.class).getFactory(), 0.4f);
        artworkDrawer.setClippingMode(IArtworkDrawer.ClippingMode.TRANSPARENT);

        // The offscreen bitmap is created at the target size on every call and erased to
        // transparent, so the corners left bare by the rotated cards stay see-through when drawn
        // over cv.
        mProductPreview = mGraphics.createBitmap(sizeX, sizeY);
        mProductPreview.eraseColor(Color.TRANSPARENT);
        ICanvas previewCanvas = mGraphics.createCanvas(mProductPreview);

        IPaint previewPaint = cv.getGraphics().createPaint();
        previewPaint.setAntiAlias(true);
        previewPaint.setFilterBitmap(true);

        IBitmap addressContentBitmap = mGraphics.createBitmap(sizeX, sizeY);
        ICanvas addressContentCanvas = mGraphics.createCanvas(addressContentBitmap);

        // address, scale down so it fits into the cewe sized postcard
        previewCanvas.scale(0.65f, 0.65f, sizeX / 2f, sizeY / 2f);
        // The address side is rendered first at full size into its own bitmap, and reports
        // progress into the first half of the callback's range, 0 to 0.5.
        mEngineRenderPreview.drawGroupPreview(addressContentCanvas, GroupId.AddressSide, sizeX, sizeY, artworkDrawer, ComposedProgress.interval(progress, 0f, 0.5f));
        {
            // save and restore keep this side's rotation and shift from reaching the image side;
            // the 0.65 scale was set before save, so it stays in force for both.
            previewCanvas.save();
            previewCanvas.rotate(-4.2f, sizeX / 2, sizeY / 2);
            // The shift is applied in scaled space, so for a 1000 by 700 target the offset of
            // -200, -140 moves the card by about 130 by 91 pixels on the bitmap.
            previewCanvas.translate(-0.2f * sizeX, -0.2f * sizeY);


            previewCanvas.drawBitmap(addressContentBitmap, 0, 0, previewPaint);
            previewCanvas.restore();
        }
        // front image
        IBitmap frontContentBitmap = mGraphics.createBitmap(sizeX, sizeY);
        ICanvas frontContentCanvas = mGraphics.createCanvas(frontContentBitmap);
        // The image side reports progress into the second half, 0.5 to 1. It is drawn after the
        // address side, so it covers it where the two cards overlap.
        mEngineRenderPreview.drawGroupPreview(frontContentCanvas, GroupId.ImageSide, sizeX, sizeY, artworkDrawer, ComposedProgress.interval(progress, 0.5f, 1f));
        {
            previewCanvas.save();

            // Tilts the opposite way to the address side and shifts the card 25% right and 10%
            // down, before scaling.
            previewCanvas.rotate(4.2f, sizeX / 2, sizeY / 2);
            previewCanvas.translate(sizeX * 0.25f, sizeY * 0.10f);
            previewCanvas.drawBitmap(frontContentBitmap, 0, 0, previewPaint);
            previewCanvas.restore();
        }

        //address + front image, all together
        IPaint paint = cv.getGraphics().createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        {
            // The composited preview is drawn unscaled at the origin, with anti-aliasing and
            // bitmap filtering on.
            cv.drawBitmap(mProductPreview, 0, 0, paint);
        }
        // The canvases draw at once, so the bitmaps are freed after their last draw.
        addressContentBitmap.destroy();
        frontContentBitmap.destroy();
        mProductPreview.destroy();
    }

    public void setForceRedraw(boolean force) {
        forceRedraw = force;
    }

    @Override
    public void setProject(CWProject project) {
        // Passes the project to the preview engine; getProject reads it back from the same engine.
        mEngineRenderPreview.setProject(project);
    }

    public CWProject getProject() {
        return mEngineRenderPreview.getProject();
    }

    public void setPreviewRenderEngine(PRE_Cewe renderPreview) {
        // Replacing the engine also changes what getProject returns and what the next render
        // draws.
        this.mEngineRenderPreview = renderPreview;
    }

    public PRE_Cewe getPreviewRenderEngine() {
        return mEngineRenderPreview;
    }


}
