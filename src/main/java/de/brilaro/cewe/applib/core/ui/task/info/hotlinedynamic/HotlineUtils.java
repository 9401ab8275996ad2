package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.Supportiety;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.core.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

    /**
     * How many of the latest ticket codes the service text lists.
     */
    private static final int SHOWN_TICKET_CODES = 3;

    private HotlineUtils() {
    }

    /**
     * The text of the customer service page: the partner's hotline numbers and e-mail addresses
     * as links (tel:, mailto:) and the codes of the latest support tickets the app opened, which
     * the user quotes to the hotline. Reads the ticket log, so it runs off the main thread.
     */
    public static Spanned getServiceText(UIController controller, HotlineDynamic hotline) {
        final Context context = controller.getContext();
        final StringBuilder html = new StringBuilder();
        final List<String> phones = new ArrayList<>();
        for (HotlinePhoneDynamic phone : hotline.getPhones()) {
            if (!TextUtils.isEmpty(phone.getNumber())) {
                phones.add(link("tel:" + phone.getNumber().replaceAll("[^0-9+]", ""), phone.getNumber()));
            }
        }
        final List<String> emails = new ArrayList<>();
        for (HotlineEmailDynamic email : hotline.getEmails()) {
            if (!TextUtils.isEmpty(email.getAddress())) {
                emails.add(link("mailto:" + email.getAddress(), email.getAddress()));
            }
        }
        appendSection(html, context.getString(R.string.hotline_phone_title), phones);
        appendSection(html, context.getString(R.string.hotline_email_title), emails);
        if (phones.isEmpty() && emails.isEmpty()) {
            html.append(TextUtils.htmlEncode(context.getString(R.string.hotline_no_contact)));
        }

        final List<String> tickets = new ArrayList<>();
        final List<String> lines = readTicketLog(context);
        // newest first; a line is "time code"
        for (int i = lines.size() - 1; i >= 0 && tickets.size() < SHOWN_TICKET_CODES; i--) {
            final String[] parts = lines.get(i).trim().split(" ", 2);
            if (parts.length == 2) {
                tickets.add(TextUtils.htmlEncode(parts[1] + " (" + parts[0].replace('T', ' ') + ")"));
            }
        }
        if (!tickets.isEmpty()) {
            html.append("<br>");
            appendSection(html, context.getString(R.string.hotline_ticket_codes), tickets);
        }
        return WDYHtml.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY, null, null);
    }

    private static String link(String uri, String text) {
        return "<a href=\"" + TextUtils.htmlEncode(uri) + "\">" + TextUtils.htmlEncode(text) + "</a>";
    }

    private static void appendSection(StringBuilder html, String title, List<String> entries) {
        if (entries.isEmpty()) {
            return;
        }
        html.append("<b>").append(TextUtils.htmlEncode(title)).append("</b><br>");
        for (String entry : entries) {
            html.append(entry).append("<br>");
        }
    }

    private static List<String> readTicketLog(Context context) {
        final List<String> lines = new ArrayList<>();
        final File log = new File(context.getFilesDir(), TICKET_LOG_FILE);
        if (!log.exists()) {
            return lines;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(log), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            Log.e(HotlineUtils.class, "can't read the ticket log", e);
        }
        return lines;
    }

    public static synchronized void appendTicketCodeToLogFile(Supportiety.Ticket ticket, Context context) throws IOException {
        String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()) + " " + ticket.getCode() + "\n";
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), TICKET_LOG_FILE), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
    }
}
