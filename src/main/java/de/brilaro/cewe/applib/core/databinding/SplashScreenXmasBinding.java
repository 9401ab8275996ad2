/*
 * Binds the splash_screen_xmas layout, which carries the same three splash children as
 * splash_screen plus an AppCompatImageView with id xmas_tree. inflate creates the tree and routes
 * it through bind, which checks image, progress bar, progress text and tree in that order, throws
 * on the first absent one, and builds the binding only when all four exist. Callers can therefore
 * rely on every public field being non-null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#splash_screen_xmas}
 */
public final class SplashScreenXmasBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView splashScreenImage;

    @NonNull
    public final ProgressBar splashScreenProgressBar;

    @NonNull
    public final TextView splashScreenProgressText;

    /**
     * Typed as AppCompatImageView, narrower than the ImageView used for splashScreenImage; a view
     * under xmas_tree that is not an AppCompatImageView makes bind throw ClassCastException.
     */
    @NonNull
    public final AppCompatImageView xmasTree;

    private SplashScreenXmasBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView splashScreenImage, @NonNull ProgressBar splashScreenProgressBar,
            @NonNull TextView splashScreenProgressText, @NonNull AppCompatImageView xmasTree) {
        this.rootView = rootView;
        this.splashScreenImage = splashScreenImage;
        this.splashScreenProgressBar = splashScreenProgressBar;
        this.splashScreenProgressText = splashScreenProgressText;
        this.xmasTree = xmasTree;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashScreenXmasBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashScreenXmasBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent only for layout params and added by hand below;
        // attachToParent true with a null parent fails with NullPointerException at addView.
        View root = inflater.inflate(R.layout.splash_screen_xmas, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplashScreenXmasBinding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            missingId = "splashScreenImage";
            ImageView splashScreenImage = rootView.findViewById(R.id.splash_screen_image);
            if (splashScreenImage == null) {
                break missingId;
            }

            missingId = "splashScreenProgressBar";
            ProgressBar splashScreenProgressBar = rootView.findViewById(R.id.splash_screen_progress_bar);
            if (splashScreenProgressBar == null) {
                break missingId;
            }

            missingId = "splashScreenProgressText";
            TextView splashScreenProgressText = rootView.findViewById(R.id.splash_screen_progress_text);
            if (splashScreenProgressText == null) {
                break missingId;
            }

            // Checked last, so a layout missing only the tree passes the first three lookups and
            // fails with "Missing required view with ID: xmasTree".
            missingId = "xmasTree";
            AppCompatImageView xmasTree = rootView.findViewById(R.id.xmas_tree);
            if (xmasTree == null) {
                break missingId;
            }

            // The ConstraintLayout cast runs only here, after all four children were found.
            return new SplashScreenXmasBinding((ConstraintLayout) rootView, splashScreenImage,
                    splashScreenProgressBar, splashScreenProgressText, xmasTree);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
