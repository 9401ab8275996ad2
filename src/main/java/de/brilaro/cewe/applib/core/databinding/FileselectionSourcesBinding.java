package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/fileselection_sources.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class FileselectionSourcesBinding {

    /**
     * {@link android.widget.FrameLayout FrameLayout}, {@link FileselectionSourcesBinding} 's root.
     * In most cases, you can refer to {@link #getRoot()} or {@link #getRootLayout()} to access this
     * {@link FileselectionSourcesBinding}'s root.
     */
    private final android.widget.FrameLayout rootView;
    /**
     * The field is assigned once and is never null, because bind throws when the list is missing.
     */
    public final android.widget.ListView fileselectionSourcesList;

    /**
     * The constructor is private, so bind is the only way to create an instance, and it checks the
     * list view first.
     */
    private FileselectionSourcesBinding(
            @NonNull android.widget.FrameLayout rootView,
            @NonNull android.widget.ListView fileselectionSourcesList) {
        this.rootView = rootView;
        this.fileselectionSourcesList = fileselectionSourcesList;
    }

    @NonNull
    public android.view.View getRoot() {
        // This returns the same object as getRootLayout, typed as View.
        return getRootLayout();
    }

    /**
     * @return the root {@link android.widget.FrameLayout} of this
     *        {@link FileselectionSourcesBinding}.
     */
    @NonNull
    public android.widget.FrameLayout getRootLayout() {
        return rootView;
    }

    /**
     * Inflates the layout without a parent.
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @return A new instance of {@link FileselectionSourcesBinding} for the inflated
     * {@code layout/fileselection_sources.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FileselectionSourcesBinding inflate(
            @NonNull LayoutInflater layoutInflater) {
        // No container is given, so the root gets no parent layout params until the caller adds it
        // somewhere.
        return inflate(layoutInflater, null, false);
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/fileselection_sources.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code parent}.
     * @return A new instance of {@link FileselectionSourcesBinding} for the inflated
     * {@code layout/fileselection_sources.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FileselectionSourcesBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The container serves only for the root's layout params. Attaching is done explicitly
        // below, so the inflater must not attach as well.
        android.view.View root = layoutInflater.inflate(
                R.layout.fileselection_sources, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @param rootView to inflate the view for {@link FileselectionSourcesBinding} from.
     * @return A new instance of {@link FileselectionSourcesBinding} for the inflated
     * {@code layout/fileselection_sources.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FileselectionSourcesBinding bind(@NonNull android.view.View rootView) {
        int id;
        android.view.View view;

        //filling view references
        id = R.id.fileselection_sources_list;
        // The search covers the given view and its descendants. With duplicate ids, the first
        // match in traversal order wins.
        view = rootView.findViewById(id);
        android.widget.ListView fileselectionSourcesList = null;
        if (view != null) {
            // If the view with this id is not a ListView, this cast throws ClassCastException.
            fileselectionSourcesList = (android.widget.ListView) view;
        } else {
            String missingId = "fileselectionSourcesList";
            // The exception message carries the field name, not the resource id name.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The view passed to bind must itself be a FrameLayout; any other root type throws
        // ClassCastException here.
        return new FileselectionSourcesBinding(
                (android.widget.FrameLayout) rootView,
                fileselectionSourcesList
        );
    }
}
