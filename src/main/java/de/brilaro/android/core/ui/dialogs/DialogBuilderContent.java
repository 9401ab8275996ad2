package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.core.math.Vec2i;

/**
 * Builds a dialog showing a view, with a title, an optional message and buttons.
 */
public class DialogBuilderContent extends DialogBuilder<DialogBuilderContent, DialogContent> {

    /**
     * Decides the size of a content dialog's window.
     */
    public interface SizeSpec {
        /**
         * @param difX the width of the screen in pixels
         * @param difY the height of the screen in pixels
         * @return the size of the dialog's window in pixels; a value of 0 or
         * {@link ViewGroup.LayoutParams#WRAP_CONTENT} wraps the content
         */
        Vec2i getSpec(Context ctx, int difX, int difY);

        /**
         * @return the minimal width of the content in pixels, null for none
         */
        default Integer getContentMinWidth() {
            return null;
        }

        /**
         * @return the minimal height of the content in pixels, null for none
         */
        default Integer getContentMinHeight() {
            return null;
        }
    }

    /**
     * The common size specs.
     */
    public static final class SizeSpecDlg {

        private SizeSpecDlg() {
        }

        /**
         * The content wraps, but the window is at most the given width wide.
         */
        public static SizeSpec contentMaxWidth(int maxWidth) {
            return (ctx, difX, difY) -> new Vec2i(Math.min(difX, maxWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * The window takes the given share of the screen's width; the height wraps.
         */
        public static SizeSpec weightWidth(float weight) {
            return (ctx, difX, difY) -> new Vec2i((int) (difX * weight), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private SizeSpec mSizeSpec;

    public DialogBuilderContent(Context context) {
        super(context);
    }

    public DialogBuilderContent setContent(View content) {
        return setContentView(content, -1);
    }

    /**
     * @param gravity where the content sits when it is smaller than the dialog
     */
    public DialogBuilderContent setContent(View content, int gravity) {
        return setContentView(content, gravity);
    }

    public DialogBuilderContent setMessage(TextRes message) {
        return setMessageRes(message);
    }

    public DialogBuilderContent setMessage(int resId) {
        return setMessageRes(TextRes.from(resId));
    }

    public DialogBuilderContent setMessage(CharSequence message) {
        return setMessageRes(message == null ? null : TextRes.from(message));
    }

    public DialogBuilderContent setSizeSpec(SizeSpec sizeSpec) {
        mSizeSpec = sizeSpec;
        return this;
    }

    public SizeSpec getSizeSpec() {
        return mSizeSpec;
    }

    @Override
    public DialogContent create() {
        return new DialogContent(this);
    }
}
