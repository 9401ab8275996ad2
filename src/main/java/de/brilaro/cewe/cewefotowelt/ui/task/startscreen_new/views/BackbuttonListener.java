package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

/**
 * A view of the start screen that handles the back key itself.
 */
public interface BackbuttonListener {

    /**
     * @return true when the view has handled the key
     */
    boolean onClickBackButton();
}
