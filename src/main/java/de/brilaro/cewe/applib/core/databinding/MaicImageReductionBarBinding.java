/*
 * Gives typed access to the views of the maic_image_reduction_bar layout: a loading container, a
 * reduction container and a seek bar. Both inflate overloads inflate the layout and finish in
 * bind, which also accepts a root inflated elsewhere. bind looks up the three views by ID and
 * builds a holder with final fields, or throws NullPointerException naming the first view it
 * misses, so a returned instance never has a null field. Every call creates a new holder, and
 * nothing is cached.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class MaicImageReductionBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout maicReductionBarLoadingContainer;

    @NonNull
    public final LinearLayout maicReductionBarReductionContainer;

    @NonNull
    public final SeekBar maicReductionBarReductionSeekbar;

    private MaicImageReductionBarBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout maicReductionBarLoadingContainer,
            @NonNull LinearLayout maicReductionBarReductionContainer,
            @NonNull SeekBar maicReductionBarReductionSeekbar) {
        this.rootView = rootView;
        this.maicReductionBarLoadingContainer = maicReductionBarLoadingContainer;
        this.maicReductionBarReductionContainer = maicReductionBarReductionContainer;
        this.maicReductionBarReductionSeekbar = maicReductionBarReductionSeekbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MaicImageReductionBarBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from its layout_ attributes, and it stays
        // detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MaicImageReductionBarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed while not attaching so the inflater can build the root's layout
        // params. Attaching happens separately through addView, so attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.maic_image_reduction_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaicImageReductionBarBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.maic_reduction_bar_loading_container;
            missingId = "maicReductionBarLoadingContainer";
            LinearLayout maicReductionBarLoadingContainer = rootView.findViewById(id);
            if (maicReductionBarLoadingContainer == null) {
                break missingId;
            }

            id = R.id.maic_reduction_bar_reduction_container;
            missingId = "maicReductionBarReductionContainer";
            LinearLayout maicReductionBarReductionContainer = rootView.findViewById(id);
            if (maicReductionBarReductionContainer == null) {
                break missingId;
            }

            id = R.id.maic_reduction_bar_reduction_seekbar;
            missingId = "maicReductionBarReductionSeekbar";
            SeekBar maicReductionBarReductionSeekbar = rootView.findViewById(id);
            if (maicReductionBarReductionSeekbar == null) {
                break missingId;
            }

            // The unchecked cast assumes the root is a LinearLayout. Any other root type fails
            // here with ClassCastException.
            return new MaicImageReductionBarBinding((LinearLayout) rootView,
                    maicReductionBarLoadingContainer, maicReductionBarReductionContainer,
                    maicReductionBarReductionSeekbar);
        }
        // Example: if only the seek bar ID is absent, the first two lookups pass and the message
        // ends with maicReductionBarReductionSeekbar, which is the field name rather than the
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
