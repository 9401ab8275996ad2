package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.List;

/**
 * One step of the user's way through the start screen: a product page, or a choice made on it
 * (a format, an option...). A state knows the choices it offers, the states before and after it,
 * and makes the views that show it.
 */
public interface ISelectionState extends Cloneable {

    String getActionBarTitle(ViewContext viewContext);

    /**
     * @return the title of the state's page in the pager
     */
    String getPageTitle(ViewContext viewContext);

    /**
     * @return the states that can be chosen from this one, shown as tiles
     */
    List<ISelectionState> getChoices(ViewContext viewContext);

    /**
     * @return the view on top of the state's page, null for none
     */
    View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController);

    /**
     * @return the tile that stands for this state on the page of the state before
     */
    View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNext);

    /**
     * @return the view of the state as a page of the pager
     */
    View createChoiceView(ViewContext viewContext);

    /**
     * @return the view of the state when it is chosen: it fills the start screen
     */
    View createFullView(ViewContext viewContext);

    DisclaimerConfig getDisclaimerConfig(ViewContext viewContext);

    /**
     * @return the view below the tiles, null for none
     */
    View createFooter(ViewContext viewContext);

    /**
     * @return the state that follows when this one is chosen, null when the choice is complete
     */
    ISelectionState nextChoice();

    /**
     * @return the state this one was chosen from, null for a product page
     */
    ISelectionState prevChoice();

    ISelectionState clone();

    /**
     * @return the product whose page the state belongs to
     */
    Product getProduct();
}
