package de.brilaro.cewe.applib.core.ui.task;

import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Whether the user may choose the country (and so the trading partner) the app orders from.
 */
public final class UtilCountrySelection {

    private UtilCountrySelection() {
    }

    /**
     * @return true when the app serves the customers of several trading partners, i.e. its
     *         customization binds it to none, so the user can change the country
     */
    public static boolean isMulticustomer(UIController<?> controller, CWMCustomization customization) {
        return customization.getConfiguration().getKeyaccount() == null;
    }
}
