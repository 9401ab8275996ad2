package de.brilaro.wacom.model;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The pen a stroke is drawn with: its colour (ARGB) and width.
 */
public class PenSettings {

    private static final int MAGIX = 0x9E45E001;

    private int mColor = 0xFF000000;
    private float mWidth = 4f;

    public PenSettings() {
    }

    public PenSettings(PenSettings other) {
        mColor = other.mColor;
        mWidth = other.mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    /**
     * A paint drawing the lines of this pen: round, smooth lines of its colour and width.
     */
    public IPaint createPaint(IGraphics graphics) {
        final IPaint paint = graphics.createPaint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(IPaint.Style.STROKE);
        paint.setStrokeJoin(IPaint.Join.ROUND);
        paint.setStrokeCap(IPaint.Cap.ROUND);
        paint.setColor(mColor);
        paint.setStrokeWidth(mWidth);
        return paint;
    }

    /**
     * Layout: magic, colour (big endian ints), width (float).
     */
    void writeToStream(OutputStream str) throws IOException {
        final ByteBuffer bb = ByteBuffer.allocate(12).order(ByteOrder.BIG_ENDIAN);
        bb.putInt(MAGIX);
        bb.putInt(mColor);
        bb.putFloat(mWidth);
        str.write(bb.array(), 0, bb.position());
    }

    /**
     * Reads what {@link #writeToStream(OutputStream)} wrote; expects reads that fill the request.
     */
    void readFromStream(InputStream str) throws Exception {
        final byte[] tmp = new byte[12];
        if (str.read(tmp, 0, 12) != 12) {
            throw new IOException("Unexpected EOS");
        }
        final ByteBuffer bb = ByteBuffer.wrap(tmp).order(ByteOrder.BIG_ENDIAN);
        if (bb.getInt() != MAGIX) {
            throw new Exception("Bad pen magix.");
        }
        mColor = bb.getInt();
        mWidth = bb.getFloat();
    }
}
