package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import de.brilaro.core.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A file in the app's data directory that stands while an order is on its way and not yet
 * confirmed: its first line tells the state ("unfinished" while the cart's projects are ordered,
 * "unconfirmed" once the order service has order ids), the following lines the ids. It is removed
 * when the order ends, confirmed or cancelled; a token left behind tells of an order that the app
 * lost on the way.
 */
public final class UnconfirmedOrdersToken {

    private static final String FILE_NAME = "unconfirmed_orders";

    private static File sFile;

    private UnconfirmedOrdersToken() {
    }

    public static synchronized void setDataDirectory(File dataDirectory) {
        sFile = new File(dataDirectory, FILE_NAME);
    }

    public static synchronized void putUnconfirmed(String state, List<String> ids) {
        if (sFile == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(state).append('\n');
        for (String id : ids) {
            sb.append(id).append('\n');
        }
        try (OutputStream out = new FileOutputStream(sFile)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(UnconfirmedOrdersToken.class, e);
        }
    }

    public static synchronized void removeUnconfirmed() {
        if (sFile != null && sFile.exists() && !sFile.delete()) {
            Log.w(UnconfirmedOrdersToken.class, "cannot remove " + sFile);
        }
    }
}
