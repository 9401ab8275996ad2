package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card;

import com.brilaro.wdg.Scalar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * How a greeting card is built: its page, in millimetres, and whether it is a flat card printed on
 * its two sides (simplex) or folded, with two more pages inside. The resource database holds it as
 * <pre>
 * &lt;card simplex="false"&gt;&lt;page width="105" height="148" bleed="2"/&gt;&lt;/card&gt;
 * </pre>
 */
public class ConstructionManualCard {

    private final Scalar<Scalar.UnitLength> mWidth;
    private final Scalar<Scalar.UnitLength> mHeight;
    private final Scalar<Scalar.UnitLength> mBleed;
    private final boolean mSimplex;

    public ConstructionManualCard(Scalar<Scalar.UnitLength> width, Scalar<Scalar.UnitLength> height, Scalar<Scalar.UnitLength> bleed,
                                  boolean simplex) {
        mWidth = width;
        mHeight = height;
        mBleed = bleed;
        mSimplex = simplex;
    }

    /** @return the width of one page of the card as cut */
    public Scalar<Scalar.UnitLength> getWidth() {
        return mWidth;
    }

    public Scalar<Scalar.UnitLength> getHeight() {
        return mHeight;
    }

    /** @return how far the print reaches beyond the cut on each side */
    public Scalar<Scalar.UnitLength> getBleed() {
        return mBleed;
    }

    /**
     * @return true for a flat card (front and back only), false for a folded one
     */
    public boolean isSimplexType() {
        return mSimplex;
    }

    /**
     * @throws IOException if the text is no card manual with its page
     */
    public static ConstructionManualCard parse(String xml) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList pages = root.getElementsByTagName("page");
            if (!"card".equals(root.getTagName()) || pages.getLength() == 0) {
                throw new IOException("not a card manual");
            }
            Element p = (Element) pages.item(0);
            return new ConstructionManualCard(mm(p, "width"), mm(p, "height"), mm(p, "bleed"),
                    Boolean.parseBoolean(root.getAttribute("simplex")));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("can't read the card manual", e);
        }
    }

    private static Scalar<Scalar.UnitLength> mm(Element e, String attribute) {
        String v = e.getAttribute(attribute);
        return Scalar.UnitLength.length(v.isEmpty() ? 0 : Double.parseDouble(v), Scalar.UnitLength.Millimeter);
    }
}
