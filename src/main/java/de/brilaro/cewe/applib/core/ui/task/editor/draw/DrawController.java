package de.brilaro.cewe.applib.core.ui.task.editor.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.InputDevice;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.wacom.model.Drawing;
import de.brilaro.wacom.model.PenSettings;
import de.brilaro.wacom.model.Stroke;
import de.brilaro.wacom.ui.DrawingAreas;
import de.brilaro.wacom.ui.DrawingToolbar;
import de.brilaro.wacom.ui.IDrawingArea;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Drawing by hand onto a photo area of the editor: the user draws with a finger or a pen, so the
 * editor offers it only where the device has a touch screen.
 */
public final class DrawController {

    private DrawController() {
    }

    /**
     * @return true if an input device of the device is a touch screen (or a pen on one)
     */
    public static boolean isDrawingSupported() {
        for (int id : InputDevice.getDeviceIds()) {
            final InputDevice device = InputDevice.getDevice(id);
            if (device != null && (device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the user draw over the photo: the pen's toolbar and an area of the photo's shape in a
     * dialog. Taken, the strokes are kept in the project's data and become a drawing area over
     * the photo, entangled with it (the photo clips it).
     *
     * @param drawn told on the main thread once the drawing is on the page
     */
    public static void draw(Context context, CWProject<?> project, AreaImage image, Runnable drawn) {
        final Area photo = image.getArea();
        final Drawing drawing = new Drawing();
        final DrawingToolbar toolbar = new DrawingToolbar(context, new PenSettings());
        final IDrawingArea area = DrawingAreas.createTextureViewArea(context, drawing, toolbar);
        area.setSmoothAll(true);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(toolbar.getMainLayout(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final int width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        layout.addView(area.getMainView(), new LinearLayout.LayoutParams(width, Math.round(width * photo.getHeight() / photo.getWidth())));
        new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final int drawnWidth = area.getMainView().getWidth();
                    if (drawing.isEmpty() || drawnWidth <= 0) {
                        return;
                    }
                    // from the pixels of the drawing area to the photo's tenths of a millimetre
                    final float factor = photo.getWidth() / drawnWidth;
                    final IMatrix scale = AndroidGraphics.getInstance().createMatrix();
                    scale.setScale(factor, factor);
                    drawing.applyMatrix(scale);
                    for (Stroke stroke : drawing.getStrokes()) {
                        stroke.pen().setWidth(stroke.pen().getWidth() * factor);
                    }
                    Forked.fork(() -> {
                        final Path path = Path.create("drawings", UUID.randomUUID() + ".drawing");
                        final Result<None, DSErr> written = DS.write(project.getData(), path, out -> {
                            drawing.writeToStream(out);
                            return Result.none();
                        });
                        if (written.hasErr()) {
                            LoggerFactory.getLogger(DrawController.class).warn("can't keep the drawing: {}", written.getErr());
                            return;
                        }
                        synchronized (photo.getParentDocument()) {
                            final Area strokes = photo.getParentDocument().addArea(photo.getParentGroup().getId(), photo.getParentSubGroup().getId(), AreaType.Drawing);
                            strokes.set(new RectF(photo.getLeft(), photo.getTop(), photo.getLeft() + photo.getWidth(), photo.getTop() + photo.getHeight()));
                            strokes.setRotation(photo.getRotation());
                            strokes.getAbstraction(AreaDrawing.class).setDrawing(Id.create(project.getData().getId(), path));
                            final String entangled = UUID.randomUUID().toString();
                            photo.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(entangled);
                            strokes.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(entangled);
                        }
                        main.runLater(drawn);
                    });
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
