package de.brilaro.wacom.model;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One line of a stroke, as the points the pen passed. It is drawn smoothed: from the first point
 * through the middles between the points, each point being the control point of a quadratic
 * curve, to the last point.
 */
public class Curve {

    private static final int MAGIX = 0xC0A7E001;

    private float[] mPoints = new float[16];
    private int mCount;

    /**
     * Adds the next point the pen passed.
     */
    public void addPoint(float x, float y) {
        if (2 * mCount + 2 > mPoints.length) {
            final float[] more = new float[mPoints.length * 2];
            System.arraycopy(mPoints, 0, more, 0, 2 * mCount);
            mPoints = more;
        }
        mPoints[2 * mCount] = x;
        mPoints[2 * mCount + 1] = y;
        mCount++;
    }

    public int getPointCount() {
        return mCount;
    }

    void addToPath(IPath path) {
        if (mCount == 0) {
            return;
        }
        path.moveTo(mPoints[0], mPoints[1]);
        if (mCount == 1) {
            // a dot: a line of no length
            path.lineTo(mPoints[0], mPoints[1]);
            return;
        }
        for (int i = 1; i < mCount - 1; i++) {
            final float cx = mPoints[2 * i];
            final float cy = mPoints[2 * i + 1];
            final float mx = (cx + mPoints[2 * i + 2]) / 2f;
            final float my = (cy + mPoints[2 * i + 3]) / 2f;
            path.quadTo(cx, cy, mx, my);
        }
        path.lineTo(mPoints[2 * mCount - 2], mPoints[2 * mCount - 1]);
    }

    /**
     * Layout: magic and point count (big endian ints), then x and y of every point (floats).
     */
    void writeToStream(OutputStream str) throws IOException {
        final ByteBuffer bb = ByteBuffer.allocate(8 + 8 * mCount);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(MAGIX);
        bb.putInt(mCount);
        for (int i = 0; i < 2 * mCount; i++) {
            bb.putFloat(mPoints[i]);
        }
        str.write(bb.array(), 0, bb.position());
    }

    /**
     * Reads what {@link #writeToStream(OutputStream)} wrote; expects reads that fill the request.
     */
    void readFromStream(InputStream str) throws Exception {
        final byte[] head = new byte[8];
        if (str.read(head, 0, 8) != 8) {
            throw new IOException("Unexpected EOS");
        }
        final ByteBuffer hb = ByteBuffer.wrap(head).order(ByteOrder.BIG_ENDIAN);
        if (hb.getInt() != MAGIX) {
            throw new Exception("Bad curve magix.");
        }
        final int count = hb.getInt();
        if (count < 0) {
            throw new IOException("Bad point count " + count);
        }
        final byte[] data = new byte[8 * count];
        if (count > 0 && str.read(data, 0, data.length) != data.length) {
            throw new IOException("Unexpected EOS");
        }
        final ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        mPoints = new float[Math.max(16, 2 * count)];
        for (int i = 0; i < 2 * count; i++) {
            mPoints[i] = bb.getFloat();
        }
        mCount = count;
    }

    /**
     * Changes the points in place.
     */
    void applyMatrix(IMatrix matrix) {
        if (mCount == 0) {
            return;
        }
        final float[] pts = new float[2 * mCount];
        System.arraycopy(mPoints, 0, pts, 0, pts.length);
        matrix.mapPoints(pts);
        System.arraycopy(pts, 0, mPoints, 0, pts.length);
    }

    /**
     * Widens min and max so they enclose every point.
     */
    void minmax(PointF min, PointF max) {
        for (int i = 0; i < mCount; i++) {
            final float x = mPoints[2 * i];
            final float y = mPoints[2 * i + 1];
            min.set(Math.min(min.x, x), Math.min(min.y, y));
            max.set(Math.max(max.x, x), Math.max(max.y, y));
        }
    }
}
