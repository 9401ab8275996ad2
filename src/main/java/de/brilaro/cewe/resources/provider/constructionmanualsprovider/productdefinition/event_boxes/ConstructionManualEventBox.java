package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * How an event box is built: the outside and the inside of its lid. The resource database holds
 * it as
 * <pre>
 * &lt;eventbox&gt;
 *   &lt;page side="outer" width="220" height="120" bleedH="3" bleedV="3" safeH="5" safeV="5"/&gt;
 *   &lt;page side="inner" width="180" height="120" bleedH="3" bleedV="3" safeH="5" safeV="5"/&gt;
 * &lt;/eventbox&gt;
 * </pre>
 */
public class ConstructionManualEventBox {

    private final Page mOuterPage;
    private final Page mInnerPage;

    public ConstructionManualEventBox(Page outerPage, Page innerPage) {
        mOuterPage = outerPage;
        mInnerPage = innerPage;
    }

    /**
     * @throws IOException if the text is no event box manual with both pages
     */
    public static ConstructionManualEventBox parse(String xml) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Page outer = null;
            Page inner = null;
            NodeList pages = root.getElementsByTagName("page");
            for (int i = 0; i < pages.getLength(); i++) {
                Element p = (Element) pages.item(i);
                Page page = new Page(num(p, "width"), num(p, "height"), num(p, "bleedH"), num(p, "bleedV"),
                        num(p, "safeH"), num(p, "safeV"));
                if ("outer".equals(p.getAttribute("side"))) {
                    outer = page;
                } else if ("inner".equals(p.getAttribute("side"))) {
                    inner = page;
                }
            }
            if (!"eventbox".equals(root.getTagName()) || outer == null || inner == null) {
                throw new IOException("not an event box manual");
            }
            return new ConstructionManualEventBox(outer, inner);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("can't read the event box manual", e);
        }
    }

    private static float num(Element e, String attribute) {
        String v = e.getAttribute(attribute);
        return v.isEmpty() ? 0f : Float.parseFloat(v);
    }

    public Page getOuterPage() {
        return mOuterPage;
    }

    public Page getInnerPage() {
        return mInnerPage;
    }
}
