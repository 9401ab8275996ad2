package de.brilaro.cewe.applib.core.ui.views;

/**
 * A view that sets up the action bar for itself while it is the one the user works with.
 */
public interface IActionBarConfigurable {

    /**
     * The view became the current one: it configures the action bar.
     */
    void enterActionMode();

    /**
     * The view is no longer the current one: it gives up what it configured.
     */
    void exitActionMode();
}
