package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.content.Context;

import androidx.core.util.Pair;

import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.xtci.CWCXTCIService;

import java.io.IOException;
import java.util.Locale;

import std.Result;

/**
 * The trading partner the user chose in the setup: its name and country, and going back to the
 * choice.
 */
public final class UtilPartnerSelection {

    private UtilPartnerSelection() {
    }

    /**
     * @return the name of the chosen trading partner and the name of its country (in the device's
     *         language); an error while no partner is chosen or its data can't be read
     */
    public static Result<Pair<String, String>, Exception> getPartnerNameAndCountry(Context context) {
        try {
            UIController<?> controller = UIController.getInstance(context);
            CWMSetup setup = controller.getCEWE().getModule(CWMSetup.class);
            if (setup.getConfiguration() == null || !setup.getConfiguration().isSetupComplete()) {
                return Result.err(new IllegalStateException("no trading partner chosen yet"));
            }
            Locale locale = setup.getConfiguration().getLocale();
            String name = AbsApplicationCewe.getCeweResources(context).getServiceProvider().getKeyaccountName();
            return Result.ok(new Pair<>(name, locale.getDisplayCountry()));
        } catch (Exception e) {
            return Result.err(e);
        }
    }

    /**
     * Forgets the chosen trading partner and starts the modules again, so the setup asks for a
     * partner once more.
     *
     * @throws IOException when the configuration can't be written
     */
    public static void resetPartner(UIController<?> controller) throws IOException {
        CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
        CWMSetup setup = controller.getCEWE().getModule(CWMSetup.class);
        setup.getConfiguration().setSetupComplete(false);
        configuration.getConfiguration().getEntry(CWCXTCIService.KEY_COUNTRY).setString(null);
        configuration.getConfiguration().getEntry(CWCXTCIService.KEY_LANGUAGE).setString(null);
        configuration.commit();
        controller.restartModules();
    }
}
