package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import java.util.Collections;
import java.util.List;

import de.brilaro.core.i18n.Money;

/**
 * The cart as the checkout shows it: its projects with their prices, and the total.
 */
public class ModelCart {

    private final List<ModelProject> mProjects;
    private final Money mTotal;

    public ModelCart(List<ModelProject> projects, Money total) {
        mProjects = Collections.unmodifiableList(projects);
        mTotal = total;
    }

    public List<ModelProject> getProjects() {
        return mProjects;
    }

    /**
     * The price of all the projects.
     */
    public Money getTotal() {
        return mTotal;
    }
}
