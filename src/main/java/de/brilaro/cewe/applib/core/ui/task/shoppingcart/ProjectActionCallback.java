package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

/**
 * What the user does with a project of the cart.
 */
public interface ProjectActionCallback {

    void onQuantityChange(ModelProject order, int quantity);

    void onOrderRemove(ModelProject order);

    void onOrderEdit(ModelProject order);

    /**
     * Another card of the project for one more recipient.
     */
    void onAddRecipient(ModelProject order);

    void onProjectDuplicate(ModelProject project);
}
