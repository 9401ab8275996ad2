/*
 * Launches the development app under Robolectric, with order, content and ticket servers whose
 * addresses reach the app through system properties. The test causes two crashes: one thrown on a
 * plain thread and one from the Crash in Future button. It then fills in the crash dialog's e-mail
 * and sends. It waits for the success or failure text and checks that the active crash store is
 * empty. Finally it reads the newest ticket on disk and expects two throwables and two messages.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.utils.Supportiety;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import std.services.services.ServiceCrashDataCollector;
import std.services.services.ServiceCrashDataCollector.CrashDataCategory;
import supportiety.TicketServer;
import xtci.OrderServer;

/**
 * The crash report: an uncaught exception on an app thread and the development screen's "Crash in
 * Future" bring up the crash dialog; Send with an e-mail hands both incidents to the ticket
 * service, each with its own data, and the app reports the ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PosterTest.DevelopmentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReportTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;
    private static TicketServer sTickets;
    /**
     * The ticket server writes into this folder; the test reads the tickets/<ticket>/blobs layout
     * back from it.
     */
    private static File sTicketFolder = new File("target/crash-tickets");

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        sTickets = TicketServer.start(sTicketFolder, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
        System.setProperty(Supportiety.PROPERTY_URL, sTickets.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
        sTickets.close();
    }

    @Test
    public void twoCrashesAreSentWithTheirOwnData() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // Keeps the decor view in PosterTest's shared root field for its helpers.
        PosterTest.sRoot = root;
        Button crashInFuture = await("the development screen's crash button", () -> find(root, Button.class, b -> b.isShown() && "Crash in Future".contentEquals(b.getText())));

        // an app thread fails, then a background task of the screen
        Thread thread = new Thread(() -> {
            // Thrown and not caught on a separate thread; join makes this crash happen before the
            // button is clicked, so both incidents exist when the report is sent.
            throw new IllegalStateException("first crash");
        });
        thread.start();
        thread.join();
        crashInFuture.performClick();

        // The dialog is recognized by the first sentence of the localized crash text: the text is
        // trimmed and cut at its first period, and any dialog text that starts with it matches.
        String title = activity.getString(R.string.libwdy1_CrashHandler_exception_occured).trim().split("\\.")[0];
        Dialog crash = await("the crash dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(title))
                ? ShadowDialog.getLatestDialog() : null);
        View window = crash.getWindow().getDecorView();
        // The first EditText found takes the e-mail, which each message.json must contain later.
        find(window, EditText.class, e -> true).setText("user@example.com");
        String send = activity.getString(R.string.libwdy1_btn_send);
        find(window, TextView.class, b -> send.contentEquals(b.getText())).performClick();

        // Formats the success text with # as the tracking number and keeps what comes before it,
        // so any text with that prefix counts as success, whatever ticket number follows.
        String sent = activity.getString(R.string.libwdy1_CrashHandler_sendSuccesful_trackingNumber, "#").split("#")[0];
        String failed = activity.getString(R.string.libwdy1_CrashHandler_sendUnsuccesful);
        // Waits for either outcome, so a failed send also ends the wait and the assertion below
        // shows the text that appeared.
        String answer = await("the answer to Send", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            List<String> texts = d == null || !d.isShowing() ? new ArrayList<>() : StartTest.texts(d.getWindow().getDecorView());
            return texts.stream().filter(t -> t.startsWith(sent) || t.equals(failed)).findFirst().orElse(null);
        });
        assertTrue(answer, answer.startsWith(sent));
        // A new collector over the app's crashes folder must find no active incidents left after
        // the send.
        assertEquals(0, new ServiceCrashDataCollector(new File(activity.getFilesDir(), "crashes")).getCrashIncidents(CrashDataCategory.Active).size());

        // the ticket holds each incident's throwable and message apart
        File[] tickets = new File(sTicketFolder, "tickets").listFiles();
        File ticket = tickets[0];
        for (File t : tickets) {
            ticket = t.lastModified() > ticket.lastModified() ? t : ticket;
        }
        List<String> throwables = new ArrayList<>();
        int messages = 0;
        // Each blob folder holds one incident's files: throwable.json contents are collected, and
        // every message.json must contain the e-mail.
        for (File blob : new File(ticket, "blobs").listFiles()) {
            for (File f : blob.listFiles()) {
                String content = new String(Files.readAllBytes(f.toPath()));
                if (f.getName().equals("throwable.json")) {
                    throwables.add(content);
                } else if (f.getName().equals("message.json")) {
                    assertTrue(content, content.contains("user@example.com"));
                    messages++;
                }
            }
        }
        assertEquals(2, throwables.size());
        assertEquals(2, messages);
        // The thread's crash is found by its message together with a "c" entry that starts with
        // this test class's name; the button's crash is found by its own message.
        assertTrue(throwables.toString(), throwables.stream().anyMatch(t -> t.contains("first crash") && t.contains("\"c\":\"" + CrashReportTest.class.getName())));
        assertTrue(throwables.toString(), throwables.stream().anyMatch(t -> t.contains("provoked crash")));
    }
}
