package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the touch events of a modular view into gestures (down, release, scroll, tap, double
 * tap, long press) for the registered listeners, e.g. the children state handlers.
 */
public class MGestureEventHandler {

    /**
     * Receives the gestures; each method returns true if it used the gesture. A listener
     * overrides the gestures it cares about.
     */
    public interface MGestureListener {

        default boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * The finger left the screen, or the gesture was cancelled.
         */
        default boolean onRelease(MotionEvent e) {
            return false;
        }

        /**
         * The finger moved beyond the touch slop: the touch is no tap.
         */
        default boolean onScroll(MotionEvent e) {
            return false;
        }

        default boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        default boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        default boolean onLongPress(MotionEvent e) {
            return false;
        }
    }

    private final List<MGestureListener> mListeners = new ArrayList<>();
    private final GestureDetector mDetector;

    public MGestureEventHandler(Context context) {
        final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (MGestureListener l : new ArrayList<>(mListeners)) {
                    l.onDown(e);
                }
                // the detector only goes on with the gesture when the down is taken
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean used = false;
                for (MGestureListener l : new ArrayList<>(mListeners)) {
                    used |= l.onScroll(e2);
                }
                return used;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean used = false;
                for (MGestureListener l : new ArrayList<>(mListeners)) {
                    used |= l.onSingleTapUp(e);
                }
                return used;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean used = false;
                for (MGestureListener l : new ArrayList<>(mListeners)) {
                    used |= l.onDoubleTap(e);
                }
                return used;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (MGestureListener l : new ArrayList<>(mListeners)) {
                    l.onLongPress(e);
                }
            }
        };
        mDetector = new GestureDetector(context, listener);
        mDetector.setOnDoubleTapListener(listener);
    }

    public void registerGestureListener(MGestureListener listener) {
        mListeners.add(listener);
    }

    public void unregisterGestureListener(MGestureListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @return true if a listener used the event
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean used = mDetector.onTouchEvent(event);
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (MGestureListener l : new ArrayList<>(mListeners)) {
                used |= l.onRelease(event);
            }
        }
        return used;
    }
}
