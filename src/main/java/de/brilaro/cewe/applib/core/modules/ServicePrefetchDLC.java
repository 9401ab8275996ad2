package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.AsyncErr;

/**
 * Fetches the downloadable content ahead of its use, so that editors and previews find it in the
 * cache: each font that the resource database names is downloaded once by the manager. Runs in
 * the caller's thread (the start calls it in a background thread); content that can't be had now
 * is only logged, as it is fetched again when it is used.
 */
public final class ServicePrefetchDLC {

    private static final Logger LOG = LoggerFactory.getLogger(ServicePrefetchDLC.class);

    private ServicePrefetchDLC() {
    }

    /**
     * @return how many fonts are in the cache afterwards
     */
    public static int prefetch(Context context, CWResourcesFactory factory, DLCManager manager) {
        final List<String> fonts = new ArrayList<>();
        try (Connection con = factory.getConnectionPool().getConnection();
             Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT name FROM font")) {
            while (rs.next()) {
                fonts.add(rs.getString(1));
            }
        } catch (SQLException e) {
            LOG.error("cannot list the fonts to prefetch", e);
            return 0;
        }
        int fetched = 0;
        for (String font : fonts) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            final Result<java.io.File, AsyncErr> file = manager.ensureFont(font).await();
            if (file.isOk()) {
                fetched++;
            } else {
                LOG.warn("cannot prefetch font {}: {}", font, file.getErr());
            }
        }
        LOG.info("prefetched {} of {} fonts", fetched, fonts.size());
        return fetched;
    }
}
