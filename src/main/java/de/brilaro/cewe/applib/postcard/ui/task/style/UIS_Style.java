package de.brilaro.cewe.applib.postcard.ui.task.style;

import android.os.Environment;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.layout.Area;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * The style templates of postcards: the layouts of the image side, those of the resource
 * database's layout filter {@link #POSTCARD_LAYOUTS}.
 */
public final class UIS_Style {

    /** The layout filter that holds the postcard's style templates. */
    public static final String POSTCARD_LAYOUTS = "Postcard";

    /** Tenths of a millimetre of the layouts to pixels of the rendered pictures. */
    private static final float SCALE = 0.5f;

    private UIS_Style() {
    }

    /**
     * Renders every style template of the postcard as a picture (postcard_style_ID.png in the
     * folder postcard_style of the external storage): the white card with its photo areas grey and
     * its text areas outlined. Runs in the background behind a progress that can't be cancelled.
     */
    public static void renderAllStyleTemplates(UIController<?> controller) {
        final CWResources resources = controller.getCEWE().getModule(CWMResources.class).getFactory();
        final File dir = new File(Environment.getExternalStorageDirectory(), "postcard_style");
        ListenableFuture<Void> future = GCD.submit("renderPostcardStyles", () -> {
            renderAllStyleTemplates(resources, dir);
            return null;
        });
        controller.getFutureManager().prepare(future).setCancelable(false).setProgressDelay(0).attach();
    }

    /**
     * @return the pictures written
     */
    static List<File> renderAllStyleTemplates(CWResources resources, File dir) throws Exception {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("can't create " + dir);
        }
        LayoutProvider layouts = resources.getLayoutProvider();
        LayoutProvider.LayoutFilterRef filter = layouts.loadLayoutFilters();
        List<File> written = new ArrayList<>();
        for (String id : filter.getTemplateIds(POSTCARD_LAYOUTS)) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            final Template template;
            try {
                template = layouts.getTemplateById(id, filter);
            } catch (EntityNotFoundException e) {
                LoggerFactory.getLogger(UIS_Style.class).warn("style template " + id + " can't be read", e);
                continue;
            }
            File f = new File(dir, ("postcard_style_" + id + ".png").toLowerCase().replace('-', '_'));
            render(AndroidGraphics.getInstance(), template, f);
            written.add(f);
        }
        return written;
    }

    /**
     * Draws the template on its card: the card reaches as far beyond the areas on the right and
     * bottom as the areas lie from its left and top edge.
     */
    static void render(IGraphics graphics, Template template, File file) throws Exception {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = 0f;
        float bottom = 0f;
        for (Area a : template.getLayout().getAreas()) {
            left = Math.min(left, a.getLeft());
            top = Math.min(top, a.getTop());
            right = Math.max(right, a.getLeft() + a.getWidth());
            bottom = Math.max(bottom, a.getTop() + a.getHeight());
        }
        if (right <= 0f || bottom <= 0f) {
            throw new IllegalArgumentException("style template " + template.getId() + " has no areas");
        }
        IBitmap bitmap = graphics.createBitmap(Math.round((right + left) * SCALE), Math.round((bottom + top) * SCALE));
        try {
            ICanvas canvas = graphics.createCanvas(bitmap);
            canvas.drawColor(0xffffffff);
            IPaint fill = graphics.createPaint();
            fill.setStyle(IPaint.Style.FILL);
            fill.setColor(0xffb0b0b0);
            IPaint outline = graphics.createPaint();
            outline.setStyle(IPaint.Style.STROKE);
            outline.setStrokeWidth(2f);
            outline.setColor(0xff404040);
            for (Area a : template.getLayout().getAreas()) {
                float l = a.getLeft() * SCALE;
                float t = a.getTop() * SCALE;
                float r = (a.getLeft() + a.getWidth()) * SCALE;
                float b = (a.getTop() + a.getHeight()) * SCALE;
                if (a.getKind() == Area.Kind.IMAGE) {
                    canvas.drawRect(l, t, r, b, fill);
                }
                canvas.drawRect(l, t, r, b, outline);
            }
            graphics.encodeFile(bitmap, file, IGraphics.IImageFormat.PNG, 100);
        } finally {
            bitmap.destroy();
        }
    }
}
