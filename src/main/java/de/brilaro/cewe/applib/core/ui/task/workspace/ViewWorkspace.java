package de.brilaro.cewe.applib.core.ui.task.workspace;

/**
 * The workspace's views; the screens embedded in it (the design choosers) hand the back button to
 * it through {@link IBackButtonClickListener}.
 */
public final class ViewWorkspace {

    private ViewWorkspace() {
    }

    /**
     * Told when the embedded screen can't go further back and the workspace takes over.
     */
    public interface IBackButtonClickListener {
        /**
         * @return true when the back press was handled
         */
        boolean onBackButtonClick();
    }
}
