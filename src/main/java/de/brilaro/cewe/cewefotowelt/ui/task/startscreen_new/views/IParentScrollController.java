package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

/**
 * The scrolling of the page a view sits in.
 */
public interface IParentScrollController {

    void scrollToPosition(int x, int y, boolean animated);
}
