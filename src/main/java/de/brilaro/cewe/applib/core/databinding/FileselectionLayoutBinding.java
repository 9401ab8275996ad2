package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/fileselection_layout.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class FileselectionLayoutBinding {

    /**
     * {@link android.view.View}, {@link FileselectionLayoutBinding} 's root.
     * In most cases, you can refer to {@link #getRoot()} to access this
     * {@link FileselectionLayoutBinding}'s root.
     */
    private final android.view.View rootView;
    /**
     * Both views are looked up under the container passed to inflate. They sit among that
     * container's children, not under a separate root created here.
     */
    public final de.brilaro.cewe.applib.core.ui.views.ExpandedImageView fileselectionExpanded;
    public final de.brilaro.cewe.applib.core.ui.views.LoadingFrame fileselectionLoadingframe;

    private FileselectionLayoutBinding(
            @NonNull android.view.View rootView,
            @NonNull de.brilaro.cewe.applib.core.ui.views.ExpandedImageView fileselectionExpanded,
            @NonNull de.brilaro.cewe.applib.core.ui.views.LoadingFrame fileselectionLoadingframe) {
        this.rootView = rootView;
        this.fileselectionExpanded = fileselectionExpanded;
        this.fileselectionLoadingframe = fileselectionLoadingframe;
    }

    @NonNull
    public android.view.View getRoot() {
        // This is whatever view bind received. After inflate it is the caller's container, not a
        // view inflated by this class.
        return rootView;
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/fileselection_layout.xml} {@link android.view.View} file is added as a child.
     * @return A new instance of {@link FileselectionLayoutBinding} for the inflated
     * {@code layout/fileselection_layout.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FileselectionLayoutBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @NonNull ViewGroup parent) {
        // @NonNull is not enforced at run time, so a null container is rejected here, before any
        // inflation happens.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the layout's contents directly to parent. That is
        // why a container is always required, and why there is no parentless variant or
        // attachToParent flag.
        layoutInflater.inflate(R.layout.fileselection_layout, parent);
        // Lookups run against the whole container, so views it held before this call are searched
        // too. If one of them already uses one of these ids, it may be bound instead of the newly
        // inflated view.
        return bind(parent);
    }

    /**
     * @param rootView to inflate the view for {@link FileselectionLayoutBinding} from.
     * @return A new instance of {@link FileselectionLayoutBinding} for the inflated
     * {@code layout/fileselection_layout.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FileselectionLayoutBinding bind(@NonNull android.view.View rootView) {
        int id;
        android.view.View view;

        //filling view references
        id = R.id.fileselection_expanded;
        view = rootView.findViewById(id);
        de.brilaro.cewe.applib.core.ui.views.ExpandedImageView fileselectionExpanded = null;
        if (view != null) {
            fileselectionExpanded = (de.brilaro.cewe.applib.core.ui.views.ExpandedImageView) view;
        } else {
            String missingId = "fileselectionExpanded";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.fileselection_loadingframe;
        view = rootView.findViewById(id);
        de.brilaro.cewe.applib.core.ui.views.LoadingFrame fileselectionLoadingframe = null;
        if (view != null) {
            fileselectionLoadingframe = (de.brilaro.cewe.applib.core.ui.views.LoadingFrame) view;
        } else {
            String missingId = "fileselectionLoadingframe";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is not cast, so any View may be passed to bind, as long as both ids resolve
        // beneath it.
        return new FileselectionLayoutBinding(
                rootView,
                fileselectionExpanded, fileselectionLoadingframe
        );
    }
}
