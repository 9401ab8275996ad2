package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The moves between the states of the start screen, and the product page it remembers.
 */
public final class UtilSelectionState {

    static final String KEY_SELECTED_PRODUCT = "selected_product";

    private UtilSelectionState() {
    }

    /**
     * @return the product pages of the start screen, in the order of its products
     */
    public static List<ISelectionState> getRootStates(ViewContext viewContext) {
        final List<ISelectionState> states = new ArrayList<>();
        for (Product product : viewContext.getProducts()) {
            final ISelectionState state = product.createRootState(viewContext);
            if (state != null) {
                states.add(state);
            }
        }
        return states;
    }

    /**
     * @return the states beside the state: the choices of the state before it, or the product
     * pages for a product page
     */
    public static List<ISelectionState> getSiblings(ViewContext viewContext, ISelectionState state) {
        final ISelectionState prev = state.prevChoice();
        return prev == null ? getRootStates(viewContext) : prev.getChoices(viewContext);
    }

    /**
     * @return the product page saved last, else the first product page; null without any
     */
    public static ISelectionState loadSelectionState(ViewContext viewContext) {
        final List<ISelectionState> roots = getRootStates(viewContext);
        final Product saved = loadSelectedProduct(viewContext.getContext());
        for (ISelectionState state : roots) {
            if (state.getProduct() == saved) {
                return state;
            }
        }
        return roots.isEmpty() ? null : roots.get(0);
    }

    /**
     * Remembers the product of the state, so the start screen opens at its page next time.
     */
    public static void saveSelectionState(Context context, ISelectionState state) {
        saveSelectedProduct(context, state.getProduct());
    }

    public static void saveSelectedProduct(Context context, Product product) {
        UtilStartscreenNew.getPreferences(context).edit().putString(KEY_SELECTED_PRODUCT, product.name()).apply();
    }

    /**
     * @return the product saved last, null when none is saved or it is no product any more
     */
    public static Product loadSelectedProduct(Context context) {
        final String name = UtilStartscreenNew.getPreferences(context).getString(KEY_SELECTED_PRODUCT, null);
        if (name != null) {
            for (Product product : Product.values()) {
                if (product.name().equals(name)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Shows the state's full view on the start screen.
     */
    public static void switchToChoice(ViewContext viewContext, ISelectionState state) {
        viewContext.getMainStart().showState(state);
    }

    /**
     * Goes on to the state that follows the state.
     *
     * @return false when the choice is complete (no state follows)
     */
    public static boolean switchToNextChoice(ViewContext viewContext, ISelectionState state) {
        final ISelectionState next = state.nextChoice();
        if (next == null) {
            return false;
        }
        switchToChoice(viewContext, next);
        return true;
    }

    /**
     * Goes back to the state the state was chosen from.
     *
     * @return false for a product page, which has no state before it
     */
    public static boolean switchToPrevChoice(ViewContext viewContext, ISelectionState state) {
        final ISelectionState prev = state.prevChoice();
        if (prev == null) {
            return false;
        }
        switchToChoice(viewContext, prev);
        return true;
    }
}
