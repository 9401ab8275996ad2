package de.brilaro.cewe.cewefotowelt.service;

import android.content.Context;

import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the app's downloadable content ahead of its use: the fonts of the resource database
 * (through the library's prefetch), then the previews of the design styles that the content
 * server's catalogue offers, which the style choosers show first.
 */
public final class ServicePrefetchDLC {

    private static final Logger sLogger = LoggerFactory.getLogger(ServicePrefetchDLC.class);

    private ServicePrefetchDLC() {
    }

    /**
     * Runs on the calling thread (a background one); a style whose previews can't be had is only
     * logged, an interrupt ends the prefetch.
     */
    public static void prefetch(Context context, CWResourcesFactory factory, DLCManager manager) {
        de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC.prefetch(context, factory, manager);
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        final Set<String> styles = new LinkedHashSet<>();
        try {
            for (DLCManager.DesignStyleMeta style : manager.getDesignStyleCatalog(false)) {
                styles.add(style.getDesignElementId());
            }
        } catch (DLCManager.DLCManagerException e) {
            sLogger.warn("no design style catalogue to prefetch", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        for (String style : styles) {
            try {
                manager.ensureDesignStylePreviews(style);
            } catch (DLCManager.DLCManagerException e) {
                sLogger.error("Could not ensure previews of " + style, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        sLogger.info("prefetched the previews of {} styles", styles.size());
    }
}
