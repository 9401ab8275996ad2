/*
 * Binds the view_maic_event layout, whose root is a MaskedFrameLayout. Its seven descendants are
 * an ImageView image, a title TextView with a plain View gradient, an info LinearLayout, date and
 * media-count TextViews, and a debug info ImageView. inflate creates the tree, and bind resolves
 * the seven children by id in field order, throwing for the first one that is absent. All
 * references are final and are set once by the private constructor.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;

public final class ViewMaicEventBinding implements ViewBinding {
    @NonNull
    private final MaskedFrameLayout rootView;

    @NonNull
    public final TextView dateLine;

    @NonNull
    public final ImageView debugInfoButton;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout infoFrame;

    @NonNull
    public final TextView numMediaLine;

    @NonNull
    public final TextView title;

    @NonNull
    public final View titleGradient;

    /**
     * Parameters follow bind's lookup order. dateLine, numMediaLine and title are all TextViews,
     * and debugInfoButton and image are both ImageViews, so swapped arguments of the same type
     * would compile yet bind the wrong view.
     */
    private ViewMaicEventBinding(@NonNull MaskedFrameLayout rootView, @NonNull TextView dateLine,
            @NonNull ImageView debugInfoButton, @NonNull ImageView image,
            @NonNull LinearLayout infoFrame, @NonNull TextView numMediaLine,
            @NonNull TextView title, @NonNull View titleGradient) {
        this.rootView = rootView;
        this.dateLine = dateLine;
        this.debugInfoButton = debugInfoButton;
        this.image = image;
        this.infoFrame = infoFrame;
        this.numMediaLine = numMediaLine;
        this.title = title;
        this.titleGradient = titleGradient;
    }

    @Override
    @NonNull
    public MaskedFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewMaicEventBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewMaicEventBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the MaskedFrameLayout root is returned rather than the
        // parent. attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.view_maic_event, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewMaicEventBinding bind(@NonNull View rootView) {
        String missingId;
        missingId: {
            TextView dateLine = rootView.findViewById(R.id.date_line);
            if (dateLine == null) {
                missingId = "dateLine";
                break missingId;
            }

            // Unlike the other snake-case ids, debugInfoButton and titleGradient are camel case,
            // so for these two the reported name equals the resource id. A missing date_line, by
            // contrast, is reported as 'dateLine'.
            ImageView debugInfoButton = rootView.findViewById(R.id.debugInfoButton);
            if (debugInfoButton == null) {
                missingId = "debugInfoButton";
                break missingId;
            }

            ImageView image = rootView.findViewById(R.id.image);
            if (image == null) {
                missingId = "image";
                break missingId;
            }

            LinearLayout infoFrame = rootView.findViewById(R.id.info_frame);
            if (infoFrame == null) {
                missingId = "infoFrame";
                break missingId;
            }

            TextView numMediaLine = rootView.findViewById(R.id.num_media_line);
            if (numMediaLine == null) {
                missingId = "numMediaLine";
                break missingId;
            }

            TextView title = rootView.findViewById(R.id.title);
            if (title == null) {
                missingId = "title";
                break missingId;
            }

            // Typed as a plain View, so any view class with this id passes the lookup; only its
            // absence fails.
            View titleGradient = rootView.findViewById(R.id.titleGradient);
            if (titleGradient == null) {
                missingId = "titleGradient";
                break missingId;
            }

            // Throws ClassCastException when the root is not a MaskedFrameLayout.
            return new ViewMaicEventBinding((MaskedFrameLayout) rootView, dateLine, debugInfoButton,
                    image, infoFrame, numMediaLine, title, titleGradient);
        }
        // Reached only after a break. For example, with no num_media_line the message ends in
        // 'numMediaLine', and title and titleGradient are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
