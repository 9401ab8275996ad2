package de.brilaro.cewe.resources.provider.designsprovider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The designs of cards and other products of the content server: a design is a folder
 * (designs/ID/) with its description design.xml and the graphics it names.
 * <pre>
 * &lt;design id="4711" name="Birthday"&gt;
 *   &lt;page index="0" svg="front.svg"/&gt;
 *   &lt;text page="0" left="0.1" top="0.7" width="0.8" height="0.2" font="Arial" size="24" color="#ff202020"&gt;Happy birthday&lt;/text&gt;
 * &lt;/design&gt;
 * </pre>
 */
public final class DesignsProvider {

    /** The description of a design in its folder. */
    public static final String DESCRIPTION = "design.xml";

    /**
     * A design whose files lie in a local folder.
     */
    public static class DesignDefinition {
        private final String mDesignId;
        private final String mName;
        private final String mDesignPath;
        private final List<String> mFiles;

        public DesignDefinition(String designId, String name, String designPath, List<String> files) {
            mDesignId = designId;
            mName = name;
            mDesignPath = designPath;
            mFiles = Collections.unmodifiableList(new ArrayList<>(files));
        }

        public String getDesignId() {
            return mDesignId;
        }

        public String getName() {
            return mName;
        }

        /**
         * @return the local folder of the design's files
         */
        public String getDesignPath() {
            return mDesignPath;
        }

        /**
         * @return the graphics the design names, files of its folder
         */
        public List<String> getFiles() {
            return mFiles;
        }
    }

    private DesignsProvider() {
    }

    /**
     * Reads the description of the design in the folder.
     *
     * @throws IOException if it can't be read or is no design
     */
    public static DesignDefinition readDefinition(File folder) throws IOException {
        final Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, DESCRIPTION)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("can't read the design in " + folder, e);
        }
        if (!"design".equals(root.getTagName())) {
            throw new IOException("not a design: " + root.getTagName());
        }
        List<String> files = new ArrayList<>();
        NodeList pages = root.getElementsByTagName("page");
        for (int i = 0; i < pages.getLength(); i++) {
            String svg = ((Element) pages.item(i)).getAttribute("svg");
            if (!svg.isEmpty() && !files.contains(svg)) {
                files.add(svg);
            }
        }
        return new DesignDefinition(root.getAttribute("id"), root.getAttribute("name"), folder.getAbsolutePath(), files);
    }
}
