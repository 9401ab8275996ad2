package de.brilaro.android.fileselection;

import java.util.List;
import java.util.Set;

import de.brilaro.android.filepicker.DTOContainer;

import std.Destroyable;
import std.concurrent.Task;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

/**
 * The files (and folders) the user selected. Selecting a folder selects the files in it.
 */
public interface IFileSelection extends Destroyable {

    /**
     * Whether one file or many can be selected at a time.
     */
    enum SelectionType {
        Single, Multiple
    }

    /**
     * Learns of changes of the selection, on the main thread.
     */
    interface FileSelectionListener {
        void onFilesSelected(IFileSelection selection, List<DTOContainer> files);

        void onFilesDeselected(IFileSelection selection, List<DTOContainer> files);

        void onAllFilesDeselected(IFileSelection selection, List<Id> files);

        /**
         * The files expected to be selected changed (e.g. a folder is being counted).
         */
        void onPredictionChanged(IFileSelection selection);
    }

    /**
     * @return the listener, to be unregistered later
     */
    FileSelectionListener registerListener(FileSelectionListener listener);

    void unregisterListener(FileSelectionListener listener);

    /**
     * Selects the file, or the files of the folder.
     *
     * @return the entries that became selected
     */
    Task<List<DTOContainer>> select(Id id);

    Task<List<DTOContainer>> select(List<Id> ids);

    /**
     * @return the entries that became deselected
     */
    Task<List<DTOContainer>> deselect(Id id);

    /**
     * Only files of these mime types are selected when a folder is selected.
     */
    void setFilterMimeType(DTMimeType.MimeType.Filter filter);

    boolean has(Id id);

    /**
     * @param allow false to let select() add nothing more
     */
    void allowFurtherSelection(boolean allow);

    boolean isFurtherSelectionAllowed();

    void deselectAll();

    Set<Id> getSelectedFiles();

    /**
     * @return the selected files below the folder
     */
    Task<List<Id>> getSelectedFiles(Id folder);

    boolean isEmpty();

    void setSelectionType(SelectionType type);

    SelectionType getSelectionType();
}
