package de.brilaro.cewe.resources.address_layouts.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An address layout: the rows of fields in which an address is entered and printed, e.g.
 * <pre>
 * &lt;layout&gt;
 *   &lt;row&gt;&lt;field name="firstname" required="true"/&gt;&lt;field name="lastname" required="true"/&gt;&lt;/row&gt;
 *   &lt;row&gt;&lt;field name="zip" required="true"/&gt;&lt;field name="city" required="true"/&gt;&lt;/row&gt;
 * &lt;/layout&gt;
 * </pre>
 */
public class Layout {

    /**
     * A row of an address layout.
     */
    public static class Row {
        private final List<Field> mFields;

        public Row(List<Field> fields) {
            mFields = Collections.unmodifiableList(new ArrayList<>(fields));
        }

        public List<Field> getFields() {
            return mFields;
        }
    }

    private final List<Row> mRows;
    private final String mXML;

    private Layout(List<Row> rows, String xml) {
        mRows = Collections.unmodifiableList(rows);
        mXML = xml;
    }

    /**
     * @throws IOException if the text is no address layout
     */
    public static Layout parse(String xml) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Element root = doc.getDocumentElement();
            if (!"layout".equals(root.getTagName())) {
                throw new IOException("not an address layout: " + root.getTagName());
            }
            List<Row> rows = new ArrayList<>();
            NodeList rowNodes = root.getElementsByTagName("row");
            for (int i = 0; i < rowNodes.getLength(); i++) {
                List<Field> fields = new ArrayList<>();
                NodeList fieldNodes = ((Element) rowNodes.item(i)).getElementsByTagName("field");
                for (int j = 0; j < fieldNodes.getLength(); j++) {
                    Element f = (Element) fieldNodes.item(j);
                    String name = f.getAttribute("name");
                    if (name.isEmpty()) {
                        throw new IOException("address layout field without a name");
                    }
                    fields.add(new Field(name, Boolean.parseBoolean(f.getAttribute("required"))));
                }
                rows.add(new Row(fields));
            }
            return new Layout(rows, xml);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("can't read the address layout", e);
        }
    }

    public List<Row> getRows() {
        return mRows;
    }

    /**
     * @return the layout as the text it was read from
     */
    public String toXML() {
        return mXML;
    }

    /**
     * @return the session argument that tells the order service this layout: its rows separated
     * by ';', their fields by ',', a required field marked with '!', e.g.
     * "addressLayout=firstname!,lastname!;zip!,city!"
     */
    public String gatherXTCIFlags() {
        StringBuilder sb = new StringBuilder("addressLayout=");
        for (int i = 0; i < mRows.size(); i++) {
            if (i > 0) {
                sb.append(';');
            }
            List<Field> fields = mRows.get(i).getFields();
            for (int j = 0; j < fields.size(); j++) {
                if (j > 0) {
                    sb.append(',');
                }
                sb.append(fields.get(j).getName());
                if (fields.get(j).isRequired()) {
                    sb.append('!');
                }
            }
        }
        return sb.toString();
    }
}
