/*
 * Sizes the window of a view dialog. After the base class has shown the Android dialog, applySize
 * gives the content view its minimal width and height from the SizeSpec. It then sets the window's
 * layout to the size the spec derives from the screen's pixel size. A dialog made by the progress
 * builder has no spec and keeps the theme's size.
 */
package de.brilaro.android.core.ui.dialogs;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.brilaro.core.math.Vec2i;

/**
 * A dialog showing a view, made by {@link DialogBuilderContent}. Its window is sized by the
 * builder's {@link DialogBuilderContent.SizeSpec}, if one is set.
 */
public class DialogContent extends Dlg {

    /**
     * Null when the builder set none, and always null for progress dialogs; applySize then returns
     * at once.
     */
    private final DialogBuilderContent.SizeSpec mSizeSpec;
    private final View mContent;

    protected DialogContent(DialogBuilderContent builder) {
        super(builder);
        mSizeSpec = builder.getSizeSpec();
        mContent = builder.mContent;
    }

    protected DialogContent(DialogBuilderProgress builder) {
        super(builder);
        mSizeSpec = null;
        mContent = builder.mContent;
    }

    public View getContent() {
        return mContent;
    }

    /**
     * Shows the dialog; the same as {@link Dlg#show()}, typed as the content dialog it is.
     */
    @Override
    public DialogContent show() {
        super.show();
        return this;
    }

    @Override
    protected void applySize(android.app.Dialog dialog) {
        if (mSizeSpec == null) {
            return;
        }
        if (mContent != null) {
            final Integer minWidth = mSizeSpec.getContentMinWidth();
            final Integer minHeight = mSizeSpec.getContentMinHeight();
            if (minWidth != null) {
                mContent.setMinimumWidth(minWidth);
            }
            if (minHeight != null) {
                mContent.setMinimumHeight(minHeight);
            }
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        final Vec2i size = mSizeSpec.getSpec(getContext(), dm.widthPixels, dm.heightPixels);
        if (size != null) {
            // Zero and other non-positive values except MATCH_PARENT become WRAP_CONTENT. For
            // example, weightWidth(0.8f) on a 1080 pixel wide screen gives 864 x WRAP_CONTENT, and
            // contentMaxWidth(600) there gives 600 x WRAP_CONTENT.
            window.setLayout(size.x <= 0 && size.x != ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT : size.x,
                    size.y <= 0 && size.y != ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT : size.y);
        }
    }
}
