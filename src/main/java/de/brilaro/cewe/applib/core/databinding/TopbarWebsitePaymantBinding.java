/*
 * Binds the topbar_website_paymant layout, whose root is itself a UIToolBar, and exposes a second
 * UIToolBar reference found by the toolbar id. inflate creates the tree and passes it to bind,
 * which throws if that id is absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.R;

public final class TopbarWebsitePaymantBinding implements ViewBinding {
    @NonNull
    private final UIToolBar rootView;

    @NonNull
    public final UIToolBar toolbar;

    private TopbarWebsitePaymantBinding(@NonNull UIToolBar rootView, @NonNull UIToolBar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public UIToolBar getRoot() {
        return rootView;
    }

    @NonNull
    public static TopbarWebsitePaymantBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TopbarWebsitePaymantBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached. When attachToParent is true, parent must be non-null for the
        // addView call.
        View root = inflater.inflate(R.layout.topbar_website_paymant, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TopbarWebsitePaymantBinding bind(@NonNull View rootView) {
        String missingId;
        missingId: {
            // View.findViewById also tests the view it is called on. So when the root carries the
            // toolbar id, this returns the root, and the two fields refer to the same object.
            UIToolBar toolbar = rootView.findViewById(R.id.toolbar);
            if (toolbar == null) {
                missingId = "toolbar";
                break missingId;
            }

            // Throws ClassCastException when bind receives a view that is not a UIToolBar.
            return new TopbarWebsitePaymantBinding((UIToolBar) rootView, toolbar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
