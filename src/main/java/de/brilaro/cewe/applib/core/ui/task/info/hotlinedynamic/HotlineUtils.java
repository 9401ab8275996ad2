package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import android.content.Context;

import de.brilaro.cewe.applib.core.utils.Supportiety;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the customer service hotline.
 */
public final class HotlineUtils {

    /**
     * In the app's files: one line per support ticket the app opened, its time and the code that
     * the user quotes to the hotline.
     */
    public static final String TICKET_LOG_FILE = "supportiety_tickets.log";

    private HotlineUtils() {
    }

    public static synchronized void appendTicketCodeToLogFile(Supportiety.Ticket ticket, Context context) throws IOException {
        String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()) + " " + ticket.getCode() + "\n";
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), TICKET_LOG_FILE), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
    }
}
