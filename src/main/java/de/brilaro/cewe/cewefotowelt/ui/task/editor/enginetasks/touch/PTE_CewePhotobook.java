package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.touch;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * The touch engine of the photo book's page buttons: the last double page shows a button that
 * adds pages and one that removes them (drawn by the edit engine, {@link PageButtons}). A button
 * shows pressed while the finger is down on it, and a tap that ends on the enabled button it began
 * on tells the listener.
 */
public class PTE_CewePhotobook {

    /**
     * The page button being pressed, if any.
     */
    public enum ToolModePhotobook {
        NONE,
        ADD_PAGES,
        REM_PAGES
    }

    /**
     * The page buttons as the edit engine draws them, in the view's coordinates.
     */
    public interface PageButtons {
        Rect getViewHitRectBtnAddPages();

        Rect getViewHitRectBtnRemPages();

        /**
         * Shows the button of the mode pressed, the other as its enabled state says.
         */
        void setToolMode(ToolModePhotobook toolMode);

        /**
         * @return whether the group shown has the buttons (the last double page)
         */
        boolean isPageButtonsVisible();

        boolean isButtonRemoveEnabled();

        boolean isButtonAddEnabled();
    }

    /**
     * Told when a page button was tapped.
     */
    public interface ListenerPageButtons {
        void onAddPages();

        void onRemovePages();
    }

    private final PageButtons mButtons;
    private final ListenerPageButtons mListener;
    private ToolModePhotobook mMode = ToolModePhotobook.NONE;

    public PTE_CewePhotobook(PageButtons buttons, ListenerPageButtons listener) {
        mButtons = buttons;
        mListener = listener;
    }

    /**
     * @return the button the point of the view lies on, if it is shown and enabled
     */
    ToolModePhotobook hit(float x, float y) {
        if (!mButtons.isPageButtonsVisible()) {
            return ToolModePhotobook.NONE;
        }
        if (mButtons.isButtonAddEnabled() && mButtons.getViewHitRectBtnAddPages().contains((int) x, (int) y)) {
            return ToolModePhotobook.ADD_PAGES;
        }
        if (mButtons.isButtonRemoveEnabled() && mButtons.getViewHitRectBtnRemPages().contains((int) x, (int) y)) {
            return ToolModePhotobook.REM_PAGES;
        }
        return ToolModePhotobook.NONE;
    }

    /**
     * @return true if the event belongs to a page button (the engine's other gestures don't get it)
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setMode(hit(event.getX(), event.getY()));
                return mMode != ToolModePhotobook.NONE;
            case MotionEvent.ACTION_MOVE:
                if (mMode == ToolModePhotobook.NONE) {
                    return false;
                }
                // pressed only while the finger stays on the button
                mButtons.setToolMode(hit(event.getX(), event.getY()) == mMode ? mMode : ToolModePhotobook.NONE);
                return true;
            case MotionEvent.ACTION_UP: {
                final ToolModePhotobook pressed = mMode;
                setMode(ToolModePhotobook.NONE);
                if (pressed == ToolModePhotobook.NONE) {
                    return false;
                }
                if (hit(event.getX(), event.getY()) == pressed) {
                    if (pressed == ToolModePhotobook.ADD_PAGES) {
                        mListener.onAddPages();
                    } else {
                        mListener.onRemovePages();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                final boolean had = mMode != ToolModePhotobook.NONE;
                setMode(ToolModePhotobook.NONE);
                return had;
            }
            default:
                return mMode != ToolModePhotobook.NONE;
        }
    }

    private void setMode(ToolModePhotobook mode) {
        mMode = mode;
        mButtons.setToolMode(mode);
    }
}
