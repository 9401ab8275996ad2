/*
 * Interface exposing a view backstack as a plain list of node objects.
 */
package de.brilaro.view_navigation;

import java.util.List;

public interface IViewBackstack {
	List<Object> nodes();
}
