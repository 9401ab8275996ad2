package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.model.ClientStrategyException;
import de.brilaro.cewe.xtci.model.ClientStrategyExceptions;

/**
 * The user's account as the trading partner keeps it.
 */
public final class UtilMyAccount {

    /**
     * The strategy of a partner whose account pages are on its own website.
     */
    private static final String STRATEGY_GOTO_URL = "goto_url";

    private UtilMyAccount() {
    }

    /**
     * @return the page of the partner's website where the user manages the account, null when
     * the app manages it itself
     */
    public static String getMyAccountLink(Context context) throws CodeException {
        ClientStrategyExceptions exceptions = AbsApplicationCewe.getInstance(context).getCEWEModuleManager()
                .getModule(CWMXTCIService.class).getXTCI().getOrderingDetails().getContent().getClientStrategyExceptions();
        if (exceptions == null || exceptions.getClientStrategyExceptions() == null) {
            return null;
        }
        for (ClientStrategyException e : exceptions.getClientStrategyExceptions()) {
            if (STRATEGY_GOTO_URL.equals(e.getMyAccountStrategy()) && e.getMyAccountTarget() != null) {
                return e.getMyAccountTarget();
            }
        }
        return null;
    }
}
