package de.brilaro.cewe.resources.layout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A page template: a named layout of areas that photos and texts are put in. The resource
 * database holds it as
 * <pre>
 * &lt;template&gt;&lt;area kind="image" left="0" top="0" width="1000" height="700"/&gt;...&lt;/template&gt;
 * </pre>
 * A photo area may name the effects of its photo: effects="sepiaacv" (ids of image filters, comma
 * separated).
 */
public class Template {

    private final String mId;
    private final Layout mLayout;

    public Template(String id, Layout layout) {
        mId = id;
        mLayout = layout;
    }

    /**
     * @throws IOException if the text is no template
     */
    public static Template parse(String id, String xml) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            if (!"template".equals(root.getTagName())) {
                throw new IOException("not a template: " + root.getTagName());
            }
            List<Area> areas = new ArrayList<>();
            NodeList nodes = root.getElementsByTagName("area");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element a = (Element) nodes.item(i);
                areas.add(new Area(Area.Kind.valueOf(a.getAttribute("kind").toUpperCase(java.util.Locale.ROOT)),
                        Float.parseFloat(a.getAttribute("left")), Float.parseFloat(a.getAttribute("top")),
                        Float.parseFloat(a.getAttribute("width")), Float.parseFloat(a.getAttribute("height")),
                        a.getAttribute("effects").isEmpty() ? List.of() : List.of(a.getAttribute("effects").split(","))));
            }
            return new Template(id, new Layout(areas));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("can't read template " + id, e);
        }
    }

    public String getId() {
        return mId;
    }

    public Layout getLayout() {
        return mLayout;
    }
}
