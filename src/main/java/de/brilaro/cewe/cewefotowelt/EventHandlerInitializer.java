package de.brilaro.cewe.cewefotowelt;

import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.core.concurrent.Forked;

import org.slf4j.LoggerFactory;

import std.services.Services;

/**
 * Starts the setup of the app once the activity's UI controller runs: the modules of the
 * application are created in the background, which the setup screen follows; failures reach the
 * controller, the startup fail service of the module manager.
 */
class EventHandlerInitializer {

    void init(ActivityCeweFotowelt activity) {
        Services.runOnce(activity, UIController.class, CFWModuleManager.class, (controller, moduleManager) -> {
            if (!moduleManager.isDone()) {
                Forked.fork(() -> createModules(moduleManager));
            }
            return null;
        });
    }

    private static void createModules(CFWModuleManager moduleManager) {
        try {
            moduleManager.createModules();
        } catch (Exception e) {
            // the startup fail service has shown the failure already
            LoggerFactory.getLogger(EventHandlerInitializer.class).error("setup failed", e);
        }
    }
}
