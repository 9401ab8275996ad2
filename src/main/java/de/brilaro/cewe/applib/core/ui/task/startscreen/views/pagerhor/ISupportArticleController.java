package de.brilaro.cewe.applib.core.ui.task.startscreen.views.pagerhor;

/**
 * Controls which articles a horizontal product pager of the start screen offers.
 */
public interface ISupportArticleController {
}
