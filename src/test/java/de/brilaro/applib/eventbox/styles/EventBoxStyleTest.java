package de.brilaro.applib.eventbox.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import contentserver.ContentServer;

import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader.DesignElement;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The event box designs come from the content server's list, by article type and whitelist. */
public class EventBoxStyleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String ids(DesignElement[] designs) {
        StringBuilder b = new StringBuilder();
        for (DesignElement d : designs) {
            b.append(d.designElementId).append(d.test ? "t" : "").append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void listsTheServersDesignsForTheArticleTypeAndKeepsTheList() throws Exception {
        File served = tmp.newFolder("served");
        new File(served, "eventboxstyles").mkdirs();
        Files.write(new File(served, "eventboxstyles/index.xml").toPath(), ("<eventboxstyles>"
                + "<style id=\"A\" types=\"EVT1\"/>"
                + "<style id=\"B\" types=\"EVT2, EVT1\" test=\"true\"/>"
                + "<style id=\"C\" types=\"EVT2\"/>"
                + "<style id=\"D\" types=\"EVT1\"/>"
                + "</eventboxstyles>").getBytes(StandardCharsets.UTF_8));
        File kept = tmp.newFolder("eventbox");
        EventBoxStyle.setStorage(kept);

        CWClient client;
        try (ContentServer server = ContentServer.start(served, 0)) {
            client = new CWClient(new DataSourceOnlineAssets("onlineassets", server.getUrl()));
            // without a whitelist (a test server) every design of the type, those for testers too
            assertEquals("A Bt D", ids(EventBoxStyle.getList(null, client, "EVT1", null)));
            // an empty whitelist: every design for customers
            assertEquals("A D", ids(EventBoxStyle.getList(null, client, "EVT1", Collections.emptyList())));
            // a whitelist limits them, and a design for testers stays out even if listed
            assertEquals("D", ids(EventBoxStyle.getList(null, client, "EVT1", Arrays.asList("D", "B", "C"))));
            assertEquals("C", ids(EventBoxStyle.getList(null, client, "EVT2", Collections.emptyList())));
        }

        // the server is gone: the list can't be had, the kept one still answers
        try {
            EventBoxStyle.getList(null, client, "EVT1", null);
            fail("the list came without the server");
        } catch (IOException expected) {
        }
        assertEquals("Bt C", ids(EventBoxStyleDownloader.readStored(new File(kept, "index.xml"), "EVT2")));
    }
}
