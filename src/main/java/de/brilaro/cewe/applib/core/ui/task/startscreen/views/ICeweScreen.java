package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

/**
 * A screen of the start area (a product page, a chooser) that a start screen view hosts.
 */
public interface ICeweScreen {
}
