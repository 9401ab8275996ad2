package de.brilaro.cewe.event_box.downloader;

import de.brilaro.ds.onlineassets.CWClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the designs that the content server offers for event boxes, from its list
 * {@value #INDEX_FOLDER}/{@value #INDEX_FILE}:
 * <pre>
 * &lt;eventboxstyles&gt;
 *   &lt;style id="4711" types="EVT1,EVT2"/&gt;
 *   &lt;style id="4712" types="EVT1" test="true"/&gt;
 * &lt;/eventboxstyles&gt;
 * </pre>
 * Each style id is a design of the content server (designs/ID/), for the article types it names;
 * a test style is offered only to testers. The list last fetched is kept in a file, so that it
 * can be read without the server.
 */
public final class EventBoxStyleDownloader {

    public static final String INDEX_FOLDER = "eventboxstyles";
    public static final String INDEX_FILE = "index.xml";

    /**
     * A design of an event box, as the content server lists it.
     */
    public static final class DesignElement {
        /** The id of the design on the content server. */
        public final String designElementId;
        /** Whether the design is offered only to testers. */
        public final boolean test;

        public DesignElement(String designElementId, boolean test) {
            this.designElementId = designElementId;
            this.test = test;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DesignElement && ((DesignElement) o).designElementId.equals(designElementId)
                    && ((DesignElement) o).test == test;
        }

        @Override
        public int hashCode() {
            return designElementId.hashCode();
        }

        @Override
        public String toString() {
            return designElementId + (test ? " (test)" : "");
        }
    }

    private EventBoxStyleDownloader() {
    }

    /**
     * Fetches the list from the content server and keeps it in the file.
     *
     * @param stored      where the list is kept
     * @param articleType the article type whose designs are wanted (e.g. EVT1)
     * @return the designs for the article type, in the list's order
     * @throws IOException if the list can't be fetched, read or kept
     */
    public static DesignElement[] download(CWClient client, File stored, String articleType) throws IOException {
        byte[] index = client.get(INDEX_FOLDER, INDEX_FILE);
        DesignElement[] designs = parse(new ByteArrayInputStream(index), articleType);
        File dir = stored.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        File tmp = new File(stored.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(index);
        }
        if (!tmp.renameTo(stored)) {
            tmp.delete();
            throw new IOException("can't move " + tmp + " to " + stored);
        }
        return designs;
    }

    /**
     * @return the designs for the article type from the list last fetched; none if no list was
     * fetched yet
     * @throws IOException if the kept list can't be read
     */
    public static DesignElement[] readStored(File stored, String articleType) throws IOException {
        if (!stored.isFile()) {
            return new DesignElement[0];
        }
        return parse(new ByteArrayInputStream(Files.readAllBytes(stored.toPath())), articleType);
    }

    /**
     * @return the designs of the list for the article type, in the list's order
     * @throws IOException if the text is no list of event box styles
     */
    static DesignElement[] parse(InputStream in, String articleType) throws IOException {
        final Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("can't read the list of event box styles", e);
        }
        if (!INDEX_FOLDER.equals(root.getTagName())) {
            throw new IOException("not a list of event box styles: " + root.getTagName());
        }
        List<DesignElement> out = new ArrayList<>();
        NodeList styles = root.getElementsByTagName("style");
        for (int i = 0; i < styles.getLength(); i++) {
            Element style = (Element) styles.item(i);
            String id = style.getAttribute("id");
            List<String> types = new ArrayList<>();
            for (String t : style.getAttribute("types").split(",")) {
                types.add(t.trim());
            }
            if (!id.isEmpty() && types.contains(articleType)) {
                out.add(new DesignElement(id, Boolean.parseBoolean(style.getAttribute("test"))));
            }
        }
        return out.toArray(new DesignElement[0]);
    }
}
