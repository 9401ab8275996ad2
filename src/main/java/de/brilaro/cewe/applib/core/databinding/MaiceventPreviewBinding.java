/*
 * Wraps the maicevent_preview layout in a holder that exposes its image view and title text view,
 * both required. The inflate overloads inflate the layout and pass the root to bind, while bind
 * alone suits a root that already exists. Every failed lookup ends in NullPointerException, so a
 * returned holder always has both fields set.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.uni_image.UniImage;

public final class MaiceventPreviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final UniImage eventPreviewImage;

    @NonNull
    public final AppCompatTextView eventPreviewTitle;

    private MaiceventPreviewBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull UniImage eventPreviewImage, @NonNull AppCompatTextView eventPreviewTitle) {
        this.rootView = rootView;
        this.eventPreviewImage = eventPreviewImage;
        this.eventPreviewTitle = eventPreviewTitle;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static MaiceventPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MaiceventPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. It is attached below only when
        // attachToParent is true, and it must then be non-null.
        View root = inflater.inflate(R.layout.maicevent_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaiceventPreviewBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.event_preview_image;
            missingId = "eventPreviewImage";
            // findViewById searches the root and all its descendants, and its generic result is
            // cast to UniImage. A view of another class under this ID therefore throws
            // ClassCastException rather than breaking out.
            UniImage eventPreviewImage = rootView.findViewById(id);
            if (eventPreviewImage == null) {
                break missingId;
            }

            id = R.id.event_preview_title;
            missingId = "eventPreviewTitle";
            AppCompatTextView eventPreviewTitle = rootView.findViewById(id);
            if (eventPreviewTitle == null) {
                break missingId;
            }

            // Assumes the root is a LinearLayoutCompat; any other root fails the cast.
            return new MaiceventPreviewBinding((LinearLayoutCompat) rootView, eventPreviewImage,
                    eventPreviewTitle);
        }
        // Example: with the title missing, the message ends with eventPreviewTitle.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
