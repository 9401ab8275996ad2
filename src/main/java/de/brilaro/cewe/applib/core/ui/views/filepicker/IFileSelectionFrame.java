package de.brilaro.cewe.applib.core.ui.views.filepicker;

import de.brilaro.android.fileselection.IFileSelection;

/**
 * Host of a file selection; provides the selection, whether several files may be picked, and the
 * title to show.
 */
public interface IFileSelectionFrame {
    /**
     * Returns the file selection.
     *
     * @return IFileSelection
     */
    IFileSelection getFileSelection();

    /**
     * Allow multi selection or not
     *
     * @return allow
     */
    boolean isMultiselectionAllowed();

    /**
     * Sets requested title.
     *
     * @param requestedTitle title
     * @param setAsInitial   sets this title explicit as initial or not
     */
    void setRequestedTitle(String requestedTitle, boolean setAsInitial);
}
