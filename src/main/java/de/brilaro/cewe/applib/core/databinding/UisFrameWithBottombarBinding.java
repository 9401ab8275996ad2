/*
 * Binds the uis_frame_with_bottombar layout: a ConstraintLayout root with a LoadingFrame for
 * content and a ViewRaisedButtonBottomBar. inflate produces the tree and delegates to bind. bind
 * resolves both children by id, throws if either is missing, and then stores them together with
 * the root. The binding holds only these references; it sets nothing on the views.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;

public final class UisFrameWithBottombarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ViewRaisedButtonBottomBar frameBottomBar;

    @NonNull
    public final LoadingFrame frameContent;

    private UisFrameWithBottombarBinding(@NonNull ConstraintLayout rootView,
            @NonNull ViewRaisedButtonBottomBar frameBottomBar, @NonNull LoadingFrame frameContent) {
        this.rootView = rootView;
        this.frameBottomBar = frameBottomBar;
        this.frameContent = frameContent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UisFrameWithBottombarBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attachment, so the root gets no layout params
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UisFrameWithBottombarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the inflater returns the layout root, not the parent.
        // Attaching is done by hand below, and it needs a non-null parent.
        View root = inflater.inflate(R.layout.uis_frame_with_bottombar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UisFrameWithBottombarBinding bind(@NonNull View rootView) {
        String missingId;
        // The bottom bar is checked first, so when both views are absent the exception names
        // 'frameBottomBar'.
        missingId: {
            ViewRaisedButtonBottomBar frameBottomBar = rootView.findViewById(R.id.frame_bottom_bar);
            if (frameBottomBar == null) {
                missingId = "frameBottomBar";
                break missingId;
            }

            LoadingFrame frameContent = rootView.findViewById(R.id.frame_content);
            if (frameContent == null) {
                missingId = "frameContent";
                break missingId;
            }

            // Throws ClassCastException when the root is not a ConstraintLayout.
            return new UisFrameWithBottombarBinding((ConstraintLayout) rootView, frameBottomBar,
                    frameContent);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
