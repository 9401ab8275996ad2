/*
 * Lets a context hand out its MenuContainer to MenuContainer.get lookups.
 */
package de.brilaro.cewe.applib.core.ui.views.actionbar;

public interface IMenuProvider {
    MenuContainer getMenuContainer();
}
