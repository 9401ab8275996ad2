package de.brilaro.android.filepicker;

import android.view.View;

import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;

/**
 * Settings of a file picker.
 */
public class FilePickerSettings {

    /**
     * The order of the files of a directory.
     */
    public enum Sorting {
        /**
         * Newest first.
         */
        LastModifiedDescending,
        /**
         * Oldest first.
         */
        LastModifiedAscedning,
        /**
         * In the order that the data source lists them.
         */
        DoNotSortByLastModified
    }

    /**
     * How the picker shows its root, the photo sources.
     */
    public abstract static class ViewTypeRoot {
    }

    /**
     * How the picker shows the entries of a directory.
     */
    public abstract static class ViewTypeFiles {
    }

    /**
     * The sources as tiles in a grid, centred in the picker.
     */
    public static class VTR_CenteredGrid extends ViewTypeRoot {

        private VTR_CenteredGrid() {
        }

        public static class Builder {
            public VTR_CenteredGrid create() {
                return new VTR_CenteredGrid();
            }
        }
    }

    /**
     * The entries in rows that keep the photos' aspect ratios and fill the width, scrolling
     * vertically; directories first in the order of the sorting.
     */
    public static class VTF_ExperienceVert extends ViewTypeFiles {

        private final Sorting mSorting;
        private final IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ? super ViewImage2, ? super ViewVideo> mViewGetterListener;

        private VTF_ExperienceVert(Sorting sorting, IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ? super ViewImage2, ? super ViewVideo> listener) {
            mSorting = sorting;
            mViewGetterListener = listener;
        }

        public Sorting getSorting() {
            return mSorting;
        }

        /**
         * @return the listener that is told of each entry view made or reused, or null
         */
        public IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ? super ViewImage2, ? super ViewVideo> getViewGetterListener() {
            return mViewGetterListener;
        }

        public static class Builder {
            private Sorting mSorting = Sorting.LastModifiedDescending;
            private IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ? super ViewImage2, ? super ViewVideo> mViewGetterListener;

            public Builder setSorting(Sorting sorting) {
                mSorting = sorting;
                return this;
            }

            public Builder setViewGetterListener(IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ? super ViewImage2, ? super ViewVideo> listener) {
                mViewGetterListener = listener;
                return this;
            }

            public VTF_ExperienceVert create() {
                return new VTF_ExperienceVert(mSorting, mViewGetterListener);
            }
        }
    }
}
