package de.brilaro.applib.eventbox.styles;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader.DesignElement;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.provider.designsprovider.DesignsProvider;
import de.brilaro.ds.onlineassets.CWClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.concurrent.AsyncErr;

/**
 * The designs an event box can be made with: the styles the content server lists for the box's
 * article type (see {@link EventBoxStyleDownloader}), each a design of the content server.
 */
public final class EventBoxStyle {

    /** The file that keeps the list last fetched, set by applib_eventbox.init. */
    private static File sStoredList;

    private EventBoxStyle() {
    }

    /**
     * @param folder where the list of styles last fetched is kept, so that it is there without
     *               the content server
     */
    public static synchronized void setStorage(File folder) {
        sStoredList = new File(folder, EventBoxStyleDownloader.INDEX_FILE);
    }

    private static synchronized File getStoredList() {
        if (sStoredList == null) {
            throw new IllegalStateException("applib_eventbox.init was not called");
        }
        return sStoredList;
    }

    /**
     * Fetches the styles from the content server.
     *
     * @param articleType the article type of the box
     * @param whitelist   the styles that may be offered, an empty list for all; null offers every
     *                    style, those for testers too
     * @return the styles in the server's order
     * @throws IOException if the server's list can't be had
     */
    public static DesignElement[] getList(Context context, CWClient client, String articleType, List<String> whitelist)
            throws IOException {
        DesignElement[] all = EventBoxStyleDownloader.download(client, getStoredList(), articleType);
        if (whitelist == null) {
            return all;
        }
        List<DesignElement> out = new ArrayList<>();
        for (DesignElement e : all) {
            if (!e.test && (whitelist.isEmpty() || whitelist.contains(e.designElementId))) {
                out.add(e);
            }
        }
        return out.toArray(new DesignElement[0]);
    }

    /**
     * @return the styles of the list last fetched that can be shown without the content server:
     * those whose design is downloaded already; none for testers
     */
    public static DesignElement[] getDesignElementIdOfflineList(Context context, String articleType)
            throws IOException, InterruptedException {
        DLCManager dlc = AbsApplicationCewe.getCeweResources(context).getDlcManager();
        List<DesignElement> out = new ArrayList<>();
        for (DesignElement e : EventBoxStyleDownloader.readStored(getStoredList(), articleType)) {
            if (!e.test && dlc.isDesignCached(e.designElementId)) {
                out.add(e);
            }
        }
        return out.toArray(new DesignElement[0]);
    }

    /**
     * @return the design of the style, downloaded unless it is in the cache
     * @throws DLCManager.DLCManagerException if the design can't be had
     */
    public static DesignsProvider.DesignDefinition getDesign(DLCManager dlcManager, String designElementId)
            throws DLCManager.DLCManagerException {
        Result<DesignsProvider.DesignDefinition, AsyncErr> r = dlcManager.getDesign(designElementId).await();
        if (r.hasErr()) {
            throw new DLCManager.DLCManagerException("can't get design " + designElementId, r.getErr().asException());
        }
        return r.get();
    }
}
