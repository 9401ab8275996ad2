package de.brilaro.android.core.ui.dialogs;

import de.brilaro.core.lang.ProgressCallback;

/**
 * Receives the progress and a status text of a running job, and tells the job whether the user
 * has cancelled it.
 */
public interface ProgressWithTextCallback extends ProgressCallback<Float> {

    /**
     * Asks the job to stop.
     */
    void interrupt();

    /**
     * @return true once the job was asked to stop
     */
    boolean isInterrupted();

    /**
     * Shows a status text.
     */
    void setText(CharSequence text);

    /**
     * Shows the progress, from 0 to 1.
     */
    void notifyProgress(Float progress);
}
