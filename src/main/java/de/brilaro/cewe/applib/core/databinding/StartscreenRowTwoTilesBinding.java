/*
 * Holds typed references to one row of two tiles, built from the startscreen_row_two_tiles layout,
 * whose root is a LinearLayout. Either inflate overload creates the view tree and passes it to
 * bind. bind looks up the two padding Views and the two FrameLayout tiles by id and stops at the
 * first one that is absent. Callers reach the children through the public final fields and reach
 * the root through getRoot().
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class StartscreenRowTwoTilesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View startscreenRowLeftPadding;

    @NonNull
    public final FrameLayout startscreenRowLeftTile;

    @NonNull
    public final View startscreenRowRightPadding;

    @NonNull
    public final FrameLayout startscreenRowRightTile;

    /**
     * Private, so every instance comes from bind, which has already checked that each argument is
     * non-null.
     */
    private StartscreenRowTwoTilesBinding(@NonNull LinearLayout rootView,
            @NonNull View startscreenRowLeftPadding, @NonNull FrameLayout startscreenRowLeftTile,
            @NonNull View startscreenRowRightPadding, @NonNull FrameLayout startscreenRowRightTile) {
        this.rootView = rootView;
        this.startscreenRowLeftPadding = startscreenRowLeftPadding;
        this.startscreenRowLeftTile = startscreenRowLeftTile;
        this.startscreenRowRightPadding = startscreenRowRightPadding;
        this.startscreenRowRightTile = startscreenRowRightTile;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StartscreenRowTwoTilesBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root gets no layout params from a container and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StartscreenRowTwoTilesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout root rather than the parent;
        // the parent only supplies layout params. When attachToParent is true, parent must be
        // non-null or addView throws.
        View root = inflater.inflate(R.layout.startscreen_row_two_tiles, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartscreenRowTwoTilesBinding bind(@NonNull View rootView) {
        String missingId;
        // Each failed lookup sets missingId and breaks out of this labelled block, so only the
        // first absent view is reported, in field order. For example, a layout without the left
        // tile gives 'Missing required view with ID: startscreenRowLeftTile'. The message uses the
        // field name, not the resource name.
        missingId: {
            View startscreenRowLeftPadding = rootView.findViewById(R.id.startscreen_row_left_padding);
            if (startscreenRowLeftPadding == null) {
                missingId = "startscreenRowLeftPadding";
                break missingId;
            }

            FrameLayout startscreenRowLeftTile = rootView.findViewById(R.id.startscreen_row_left_tile);
            if (startscreenRowLeftTile == null) {
                missingId = "startscreenRowLeftTile";
                break missingId;
            }

            View startscreenRowRightPadding = rootView.findViewById(R.id.startscreen_row_right_padding);
            if (startscreenRowRightPadding == null) {
                missingId = "startscreenRowRightPadding";
                break missingId;
            }

            FrameLayout startscreenRowRightTile = rootView.findViewById(R.id.startscreen_row_right_tile);
            if (startscreenRowRightTile == null) {
                missingId = "startscreenRowRightTile";
                break missingId;
            }

            // The cast throws ClassCastException when the view passed in is not a LinearLayout,
            // even if all four children were found.
            return new StartscreenRowTwoTilesBinding((LinearLayout) rootView,
                    startscreenRowLeftPadding, startscreenRowLeftTile, startscreenRowRightPadding,
                    startscreenRowRightTile);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
