/*
 * Tests the drawing model. A stroke made of a pen and one curve is written to bytes and read into
 * a fresh Drawing, so the checks see only what the stream carries. The test also flips one byte of
 * the curve, which must make reading fail, and draws a single point through the Android canvas
 * adapter, which must leave a visible pixel.
 */
package de.brilaro.wacom.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import de.brilaro.wdg.android.AndroidCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A drawing survives saving and loading: its strokes, pens and points. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DrawingTest {

    @Test
    public void writtenDrawingReadsBackWithItsPointsAndPen() throws Exception {
        final Curve curve = new Curve();
        curve.addPoint(10f, 20f);
        // This point has the smallest x and the largest y, so the bounds combine points: min (-5,
        // 20) and max (30, 40).
        curve.addPoint(-5f, 40f);
        curve.addPoint(30f, 35f);
        final PenSettings pen = new PenSettings();
        pen.setColor(0xFF112233);
        pen.setWidth(7.5f);
        final Drawing drawing = new Drawing();
        drawing.addStroke(new Stroke(pen, Arrays.asList(curve)));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawing.writeToStream(out);

        final Drawing read = new Drawing();
        read.readFromStream(new ByteArrayInputStream(out.toByteArray()));

        assertFalse(read.isEmpty());
        assertEquals(1, read.getStrokes().size());
        assertEquals(0xFF112233, read.getStrokes().get(0).pen().getColor());
        // The width is compared with delta 0, so 7.5 must read back exactly.
        assertEquals(7.5f, read.getStrokes().get(0).pen().getWidth(), 0f);
        final PointF min = new PointF();
        final PointF max = new PointF();
        // findBoundaries fills the given min and max points in place.
        read.findBoundaries(min, max);
        assertEquals(-5f, min.x, 0f);
        assertEquals(20f, min.y, 0f);
        assertEquals(30f, max.x, 0f);
        assertEquals(40f, max.y, 0f);
    }

    @Test(expected = Exception.class)
    public void damagedCurveIsRefused() throws Exception {
        final Curve curve = new Curve();
        curve.addPoint(1f, 2f);
        final Drawing drawing = new Drawing();
        drawing.addStroke(new Stroke(new PenSettings(), Arrays.asList(curve)));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawing.writeToStream(out);
        final byte[] bytes = out.toByteArray();
        // the magic of the curve follows the drawing header (16), stroke header (8) and pen (12)
        bytes[16 + 8 + 12] ^= 0x55;
        new Drawing().readFromStream(new ByteArrayInputStream(bytes));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void singleTapLeavesADot() {
        final Curve tap = new Curve();
        tap.addPoint(10f, 10f);
        final PenSettings pen = new PenSettings();
        pen.setWidth(6f);
        final Drawing drawing = new Drawing();
        drawing.addStroke(new Stroke(pen, Arrays.asList(tap)));
        final Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawing.draw(new AndroidCanvas(new Canvas(bitmap)));
        // Shifting the ARGB pixel right by 24 with >>> leaves its alpha. A nonzero alpha means the
        // dot covers the tapped point.
        assertNotEquals(0, bitmap.getPixel(10, 10) >>> 24);
    }
}
