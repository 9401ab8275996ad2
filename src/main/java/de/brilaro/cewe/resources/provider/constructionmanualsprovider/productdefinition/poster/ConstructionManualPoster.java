/*
 * Reads a poster's construction manual from XML text into a fixed chain of objects: the manual
 * holds one Production, which holds one Page of three millimetre lengths. parse builds a DOM tree,
 * checks the root tag and that at least one page element exists, and then reads only the first
 * page element. mm turns each attribute into a length.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster;

import com.brilaro.wdg.Scalar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * How a poster is built: its one page, in millimetres. The resource database holds it as
 * <pre>
 * &lt;poster&gt;&lt;page width="200" height="300" bleed="3"/&gt;&lt;/poster&gt;
 * </pre>
 */
public class ConstructionManualPoster {

    /**
     * The page as cut.
     */
    public static class Page {
        private final Scalar<Scalar.UnitLength> mWidth;
        private final Scalar<Scalar.UnitLength> mHeight;
        private final Scalar<Scalar.UnitLength> mBleed;

        /**
         * Package-private, so pages are created only by parse and by code in this package.
         */
        Page(Scalar<Scalar.UnitLength> width, Scalar<Scalar.UnitLength> height, Scalar<Scalar.UnitLength> bleed) {
            mWidth = width;
            mHeight = height;
            mBleed = bleed;
        }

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
    }

    public static class Production {
        private final Page mPage;

        Production(Page page) {
            mPage = page;
        }

        public Page getPage() {
            return mPage;
        }
    }

    private final Production mProduction;

    public ConstructionManualPoster(Production production) {
        mProduction = production;
    }

    public Production getProduction() {
        return mProduction;
    }

    /**
     * @throws IOException if the text is no poster manual with its page
     */
    public static ConstructionManualPoster parse(String xml) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            // getElementsByTagName searches all descendants, so it also finds a page nested deeper
            // than the root's direct children.
            NodeList pages = root.getElementsByTagName("page");
            // A wrong root tag fails here even if page elements are present; a poster root without
            // any page fails too.
            if (!"poster".equals(root.getTagName()) || pages.getLength() == 0) {
                throw new IOException("not a poster manual");
            }
            Element p = (Element) pages.item(0);
            return new ConstructionManualPoster(new Production(new Page(mm(p, "width"), mm(p, "height"), mm(p, "bleed"))));
        } catch (IOException e) {
            // Rethrown as it is, so the "not a poster manual" error is not wrapped by the general
            // catch below.
            throw e;
        } catch (Exception e) {
            // Parser setup errors, malformed XML and NumberFormatException from mm all end up
            // here, wrapped with their cause.
            throw new IOException("can't read the poster manual", e);
        }
    }

    private static Scalar<Scalar.UnitLength> mm(Element e, String attribute) {
        String v = e.getAttribute(attribute);
        // A missing attribute yields 0 mm, so page width="200" height="300" gives a bleed of 0. A
        // non-numeric value throws NumberFormatException.
        return Scalar.UnitLength.length(v.isEmpty() ? 0 : Double.parseDouble(v), Scalar.UnitLength.Millimeter);
    }
}
