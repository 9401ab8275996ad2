/*
 * Binds the split_view_23 layout: a FrameLayout root holding a LinearLayout of columns and two
 * FrameLayouts for the left and right side. inflate builds the tree and passes it to bind, which
 * resolves columns, left side and right side in that order and throws for the first one missing.
 * The root is cast only after all three were found.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#split_view_23}
 */
public final class SplitView23Binding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each child is found anywhere under the root, not only as a direct child; the lookups do not
     * check that the sides sit inside columns.
     */
    @NonNull
    public final LinearLayout columns;

    @NonNull
    public final FrameLayout leftSide;

    @NonNull
    public final FrameLayout rightSide;

    private SplitView23Binding(@NonNull FrameLayout rootView, @NonNull LinearLayout columns,
            @NonNull FrameLayout leftSide, @NonNull FrameLayout rightSide) {
        this.rootView = rootView;
        this.columns = columns;
        this.leftSide = leftSide;
        this.rightSide = rightSide;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplitView23Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplitView23Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.split_view_23, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplitView23Binding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            missingId = "columns";
            LinearLayout columns = rootView.findViewById(R.id.columns);
            if (columns == null) {
                break missingId;
            }

            // If columns exists but left_side does not, the message names leftSide and right_side
            // is never searched.
            missingId = "leftSide";
            FrameLayout leftSide = rootView.findViewById(R.id.left_side);
            if (leftSide == null) {
                break missingId;
            }

            missingId = "rightSide";
            FrameLayout rightSide = rootView.findViewById(R.id.right_side);
            if (rightSide == null) {
                break missingId;
            }

            // Throws ClassCastException here if the root is not a FrameLayout.
            return new SplitView23Binding((FrameLayout) rootView, columns, leftSide, rightSide);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
