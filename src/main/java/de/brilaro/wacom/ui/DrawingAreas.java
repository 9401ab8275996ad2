/*
 * Creates drawing areas that turn touches into strokes and draw them. TextureViewArea adds a new
 * Stroke with one Curve to the Drawing on touch down, and grows that curve as the finger moves. On
 * each change it redraws the whole drawing into an off-screen bitmap and copies that bitmap onto
 * the view's surface.
 */
package de.brilaro.wacom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import de.brilaro.wacom.model.Curve;
import de.brilaro.wacom.model.Drawing;
import de.brilaro.wacom.model.PenSettings;
import de.brilaro.wacom.model.Stroke;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidCanvas;

import java.util.Collections;

/**
 * Makes drawing areas.
 */
public final class DrawingAreas {

    private DrawingAreas() {
    }

    /**
     * A drawing area on a TextureView: every touch from down to up becomes a stroke of the
     * toolbar's current pen.
     */
    public static IDrawingArea createTextureViewArea(Context context, Drawing drawing, DrawingToolbar toolbar) {
        return new TextureViewArea(context, drawing, toolbar);
    }

    private static final class TextureViewArea extends TextureView implements IDrawingArea, TextureView.SurfaceTextureListener {
        /**
         * Both mCurve and mStroke are non-null only between a touch down and its up or cancel.
         */
        private final Drawing mDrawing;
        private final DrawingToolbar mToolbar;
        private boolean mSmoothAll;
        private Curve mCurve;
        private Stroke mStroke;
        private AndroidBitmap mBuffer;
        private float mLastX;
        private float mLastY;

        TextureViewArea(Context context, Drawing drawing, DrawingToolbar toolbar) {
            super(context);
            mDrawing = drawing;
            mToolbar = toolbar;
            // Listening to the surface lets the view draw as soon as the surface exists and again
            // after a resize.
            setSurfaceTextureListener(this);
        }

        @Override
        public void setSmoothAll(boolean smoothAll) {
            mSmoothAll = smoothAll;
        }

        @Override
        public View getMainView() {
            return this;
        }

        @Override
        public Drawing getDrawing() {
            return mDrawing;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCurve = new Curve();
                    mCurve.addPoint(x, y);
                    // The pen settings are copied, so changing the toolbar pen later does not
                    // change this stroke; the stroke is added at once so it shows while it is
                    // drawn.
                    mStroke = new Stroke(new PenSettings(mToolbar.getPenSettings()), Collections.singletonList(mCurve));
                    mDrawing.addStroke(mStroke);
                    mLastX = x;
                    mLastY = y;
                    render();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves of less than one pixel on both axes are dropped, and a move with no
                    // preceding down adds nothing.
                    if (mCurve != null && (Math.abs(x - mLastX) >= 1 || Math.abs(y - mLastY) >= 1)) {
                        // smoothing takes the middle between the last point and the new one,
                        // which evens out the jitter of the touch
                        final float px = mSmoothAll ? (x + mLastX) / 2f : x;
                        // For example, with the last point at (10,10) and a touch at (14,10), the
                        // point (12,10) is added and becomes the new last point.
                        final float py = mSmoothAll ? (y + mLastY) / 2f : y;
                        mCurve.addPoint(px, py);
                        mLastX = px;
                        mLastY = py;
                        render();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The finished stroke stays in the drawing; only the references to the one in
                    // progress are dropped, even on cancel.
                    mCurve = null;
                    mStroke = null;
                    render();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /**
         * Draws the whole drawing into the buffer and the buffer onto the view.
         */
        private void render() {
            // Before the surface exists, or while the view has no size, nothing can be drawn, and
            // the next surface callback renders instead.
            if (!isAvailable() || getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            // The buffer is created again only when the view size changes, so a move does not
            // allocate a new bitmap.
            if (mBuffer == null || mBuffer.getWidth() != getWidth() || mBuffer.getHeight() != getHeight()) {
                mBuffer = AndroidBitmap.create(getWidth(), getHeight());
            }
            // Each render clears the buffer to white and draws every stroke again, because the
            // buffer keeps no earlier result.
            mBuffer.eraseColor(Color.WHITE);
            mDrawing.draw(new AndroidCanvas(mBuffer));
            final Canvas canvas = lockCanvas();
            // lockCanvas can return null when the surface cannot be drawn on; unlockCanvasAndPost
            // must follow every successful lock.
            if (canvas != null) {
                try {
                    canvas.drawBitmap(mBuffer.getPlatformBitmap(), 0, 0, null);
                } finally {
                    unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            render();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            render();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
