package de.brilaro.android.filepicker;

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
}
