package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.content.Context;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.analytics.actions.ExternalAction;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.tradingPartners.CMPTradingPartner;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Optional;
import std.Result;

/**
 * The actions of the tiles of the "more" area.
 */
final class UtilMore {

    private UtilMore() {
    }

    /**
     * Opens the page in the browser.
     *
     * @param action what the page is, for the log; null for a page of no kind
     */
    static void openBrowser(Context context, String url, ExternalAction action) {
        LoggerFactory.getLogger(UtilMore.class).info("opening {} page {}", action, url);
        de.brilaro.cewe.applib.core.ui.UIController.openBrowser(context, url);
    }

    /**
     * Asks the cloud photo service whether the trading partner (the key account) is one of its
     * active partners.
     *
     * @throws ExecutionException when the service can't be asked
     */
    static boolean isCMPSupportedByTradingPartner(UIController ui, int tradingPartnerId) throws ExecutionException, InterruptedException {
        final Optional<ISourceManager.ISource> source = SM.get().getSourceBySourceId("SourceCWCloud");
        if (!source.isPresent()) {
            throw new ExecutionException(new IllegalStateException("the cloud photo source is missing"));
        }
        final API cloud = ((DataSourceCeweMyPhotos) source.get().getDataSource()).getApi();
        if (cloud == null) {
            throw new ExecutionException(new IllegalStateException("the cloud photo source has no API before a login"));
        }
        final API api = new API(cloud);
        final Result<List<CMPTradingPartner>, Err> partners = api.tradingPartners.get();
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (partners.hasErr()) {
            throw new ExecutionException(partners.getErr().asException());
        }
        for (CMPTradingPartner partner : partners.get()) {
            if (partner.getId() == tradingPartnerId) {
                return partner.isActive();
            }
        }
        return false;
    }
}
