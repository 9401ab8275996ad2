/*
 * Reports H.264 video use to the XTCI service; every other callback is empty. onCreate registers a
 * listener on the app's module manager. When the module with CWMXTCIService's id finishes
 * initialising, its XTCI service is kept. eventH264VideoOrdered does nothing until that has
 * happened. After that, it registers the "h264" feature under a SHA-1 hash of the device serial.
 */
package de.brilaro.cewe.applib.core.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.app.IModule;
import de.brilaro.core.io.UtilHash;

import org.slf4j.LoggerFactory;

/**
 * reports H.264 video usage to xtci
 */
public class AnalyticsXTCI extends AbsAnalyticsCewe {

    /**
     * Stays null until the XTCI module reports that its initialisation is complete.
     */
    private XTCIService mXTCI;

    @Override
    public void onCreate(final Application app) {
        // The cast requires the Application to be an AbsApplicationCewe; any other type throws a
        // ClassCastException.
        AbsApplicationCewe appcewe = (AbsApplicationCewe) app;
        // Without a module manager no listener is registered, so mXTCI stays null and H.264 events
        // are dropped.
        if (appcewe.getCEWEModuleManager() != null) {
            appcewe.getCEWEModuleManager().registerModuleListener(new AbsModuleManager.ModuleListener() {
                @Override
                public void onModuleInitStarted(AbsModuleManager<?> manager, IModule module) {
                    // nothing
                }

                @Override
                public void onModuleInitComplete(AbsModuleManager<?> manager, IModule module) {
                    // The listener sees every module that finishes initialising; only the one
                    // whose id matches is used.
                    if (module.getId() == CWMXTCIService.ID) {
                        CWMXTCIService cwm = (CWMXTCIService) module;
                        mXTCI = cwm.getXTCI();
                    }
                }
            });
        }
    }

    @Override
    public void reset() {
        // nothing
    }

    @Override
    public void eventActivityResume(Activity activity) {
        // nothing
    }

    @Override
    public void eventActivityPause(Activity activity) {
        // nothing
    }

    @Override
    public void eventCampaign(String id) {
        // nothing
    }

    @Override
    public void eventPartnerSelection(int partnerId, PartnerSelectionType type) {
        // nothing
    }

    @Override
    public void eventNetworkProblem(Throwable th) {
        // nothing
    }

    @Override
    public void eventH264VideoOrdered()
    {
        if (mXTCI != null)
        {
            String serial = Build.SERIAL;
            // "NULL" replaces a missing serial so that the hash always gets a non-null input.
            if (serial == null) {
                serial = "NULL";
            }
            // Only the SHA-1 hash of the serial is sent, never the raw serial.
            serial = UtilHash.getSHA1(serial);
            try {
                mXTCI.registerFeature(serial, "h264");
                LoggerFactory.getLogger(this.getClass()).warn("tracked h264 usage with success");
            } catch (XTCIException | XTCIServiceException e) {
                LoggerFactory.getLogger(AnalyticsXTCI.class).warn("failed to log h264 to xtci ", e);
            }
        }
    }

    @Override
    public void eventDFMSuccess(int engine) {
        // nothing
    }

    @Override
    public void eventXTCIOrderSuccess(XTCIFulfillmentProcessor.PurchaseResult purchases) {
        // nothing
    }

    @Override
    public void eventClickedRateApp() {

    }

    @Override
    public void eventVisitedSuccessPage() {

    }
}
