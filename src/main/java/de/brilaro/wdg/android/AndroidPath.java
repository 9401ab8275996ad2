/*
 * Forwards path building to an Android Path, which AndroidCanvas.drawPath reads through
 * getDelegate. Instances come only from create, each with its own new empty Path.
 */
package de.brilaro.wdg.android;

import android.graphics.Path;

import com.brilaro.wdg.IPath;

/**
 * An {@link IPath} over an Android Path.
 */
public class AndroidPath implements IPath {
    private final Path mPath;

    private AndroidPath(Path path) {
        mPath = path;
    }

    public static AndroidPath create() {
        return new AndroidPath(new Path());
    }

    public Path getDelegate() {
        return mPath;
    }

    @Override
    public void reset() {
        mPath.reset();
    }

    @Override
    public void moveTo(float x, float y) {
        mPath.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        mPath.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        // (x1, y1) is the control point and (x2, y2) the end point; cubicTo takes two control
        // points before its end point.
        mPath.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        mPath.cubicTo(x1, y1, x2, y2, x3, y3);
    }

    @Override
    public void close() {
        mPath.close();
    }
}
