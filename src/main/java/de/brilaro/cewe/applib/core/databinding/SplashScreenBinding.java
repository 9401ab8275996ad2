/*
 * Binds the splash_screen layout: a ConstraintLayout root with an image, a progress bar and a
 * progress text. inflate builds the tree from that layout and passes it to bind, which resolves
 * the three children in a fixed order and stops at the first absent one. The root is cast and the
 * binding built only once all three are present, so every public field is non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#splash_screen}
 */
public final class SplashScreenBinding {
    /**
     * Kept private and exposed through getRoot(), which returns it typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView splashScreenImage;

    @NonNull
    public final ProgressBar splashScreenProgressBar;

    @NonNull
    public final TextView splashScreenProgressText;

    private SplashScreenBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView splashScreenImage, @NonNull ProgressBar splashScreenProgressBar,
            @NonNull TextView splashScreenProgressText) {
        this.rootView = rootView;
        this.splashScreenImage = splashScreenImage;
        this.splashScreenProgressBar = splashScreenProgressBar;
        this.splashScreenProgressText = splashScreenProgressText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent: the root stays unattached, and its layout attributes get no container to turn
     * them into params.
     */
    @NonNull
    public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.splash_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplashScreenBinding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            // missingId is set before each lookup, so the order decides what is reported: a layout
            // lacking both the bar and the text yields "Missing required view with ID:
            // splashScreenProgressBar", since the bar is checked first.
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

            // Reached only after all three lookups succeeded; a root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new SplashScreenBinding((ConstraintLayout) rootView, splashScreenImage,
                    splashScreenProgressBar, splashScreenProgressText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
