package de.brilaro.view_navigation;

/**
 * A view that a navigation shows; it is told the navigation it is shown in, so that it can
 * navigate further.
 */
public interface INavigatingContent {
	void setNavigation(INavigation navigation);
}
