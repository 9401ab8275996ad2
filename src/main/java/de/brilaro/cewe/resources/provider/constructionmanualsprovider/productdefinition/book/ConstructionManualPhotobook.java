package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * How a photo book is built: its inner pages, its cover (back, spine that grows with the pages,
 * front) and what the assistant puts on a page. Lengths are in tenths of a millimetre. The
 * resource database holds it as
 * <pre>
 * &lt;photobook&gt;
 *   &lt;pages cutWidth="2100" cutHeight="2970" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/&gt;
 *   &lt;cover baseWidth="2160" cutHeight="3030" bleed="150" safe="200" spineBase="60" spinePerPage="0.9"/&gt;
 *   &lt;assistent maxImagesPerPage="6" defaultImagesPerPage="2"/&gt;
 * &lt;/photobook&gt;
 * </pre>
 */
public class ConstructionManualPhotobook {

    /**
     * The inner pages.
     */
    public static class Pages {
        private final int mCutWidth;
        private final int mCutHeight;
        private final int mBleed;
        private final int mSafe;
        private final int mMinSinglePages;
        private final int mMaxSinglePages;

        Pages(int cutWidth, int cutHeight, int bleed, int safe, int minSinglePages, int maxSinglePages) {
            mCutWidth = cutWidth;
            mCutHeight = cutHeight;
            mBleed = bleed;
            mSafe = safe;
            mMinSinglePages = minSinglePages;
            mMaxSinglePages = maxSinglePages;
        }

        /** @return the width of one page as cut */
        public int getCutWidth() {
            return mCutWidth;
        }

        public int getCutHeight() {
            return mCutHeight;
        }

        /** @return how far the print reaches beyond the cut on each side */
        public int getBleed() {
            return mBleed;
        }

        /** @return how far from the cut the content is safe from the binding and the cut */
        public int getSafe() {
            return mSafe;
        }

        public int getMinSinglePages() {
            return mMinSinglePages;
        }

        public int getMaxSinglePages() {
            return mMaxSinglePages;
        }
    }

    /**
     * The cover: back and front of the base width, the spine between them.
     */
    public static class Cover {
        private final int mBaseWidth;
        private final int mCutHeight;
        private final int mBleed;
        private final int mSafe;
        private final float mSpineBase;
        private final float mSpinePerPage;

        Cover(int baseWidth, int cutHeight, int bleed, int safe, float spineBase, float spinePerPage) {
            mBaseWidth = baseWidth;
            mCutHeight = cutHeight;
            mBleed = bleed;
            mSafe = safe;
            mSpineBase = spineBase;
            mSpinePerPage = spinePerPage;
        }

        /** @return the width of the back or the front as cut */
        public int getBaseWidth() {
            return mBaseWidth;
        }

        public int getCutHeight() {
            return mCutHeight;
        }

        /** @return how far the cover's print reaches beyond its cut (the part folded in) */
        public int getBleed() {
            return mBleed;
        }

        public int getSafe() {
            return mSafe;
        }

        /** @return the width of the spine of a book with that many single pages */
        public float getSpineWidth(int singlePages) {
            return mSpineBase + mSpinePerPage * singlePages;
        }
    }

    public static class Production {
        private final Pages mPages;
        private final Cover mCover;

        Production(Pages pages, Cover cover) {
            mPages = pages;
            mCover = cover;
        }

        public Pages getPages() {
            return mPages;
        }

        public Cover getCover() {
            return mCover;
        }
    }

    /**
     * How many photos the assistant puts on a page.
     */
    public static class ImagesPerPage {
        private final float mMaxImages;
        private final int mDefaultImages;

        ImagesPerPage(float maxImages, int defaultImages) {
            mMaxImages = maxImages;
            mDefaultImages = defaultImages;
        }

        public float getMaxImages() {
            return mMaxImages;
        }

        public int getDefaultImages() {
            return mDefaultImages;
        }
    }

    public static class Assistent {
        private final ImagesPerPage mImagesPerPage;

        Assistent(ImagesPerPage imagesPerPage) {
            mImagesPerPage = imagesPerPage;
        }

        public ImagesPerPage getImagesPerPage() {
            return mImagesPerPage;
        }
    }

    public static class Design {
        private final Assistent mAssistent;

        Design(Assistent assistent) {
            mAssistent = assistent;
        }

        public Assistent getAssistent() {
            return mAssistent;
        }
    }

    /**
     * The planes of the project document that the manual gives.
     */
    public class PPMManual {
        /**
         * @return the plane of the cover of a book with that many single pages; the cover spans
         * back, spine and front, the left page is the back, the right page the front
         */
        public RectF getBoundsCover(PlaneType type, int singlePages) {
            Cover c = mProduction.getCover();
            float spine = c.getSpineWidth(singlePages);
            float width = 2 * c.getBaseWidth() + spine;
            RectF r;
            if (type.is(PlaneCategory.LEFT)) {
                r = new RectF(0, 0, c.getBaseWidth(), c.getCutHeight());
            } else if (type.is(PlaneCategory.RIGHT)) {
                r = new RectF(c.getBaseWidth() + spine, 0, width, c.getCutHeight());
            } else if (type.is(PlaneCategory.SPINE)) {
                r = new RectF(c.getBaseWidth(), 0, c.getBaseWidth() + spine, c.getCutHeight());
            } else {
                r = new RectF(0, 0, width, c.getCutHeight());
            }
            if (type.is(PlaneCategory.BLEED)) {
                r = new RectF(r.left - c.getBleed(), r.top - c.getBleed(), r.right + c.getBleed(), r.bottom + c.getBleed());
            } else if (type.is(PlaneCategory.SAFE)) {
                r = new RectF(r.left + c.getSafe(), r.top + c.getSafe(), r.right - c.getSafe(), r.bottom - c.getSafe());
            }
            return r;
        }
    }

    private final Production mProduction;
    private final Design mDesign;
    private final PPMManual mPPMManual = new PPMManual();

    public ConstructionManualPhotobook(Production production, Design design) {
        mProduction = production;
        mDesign = design;
    }

    public Production getProduction() {
        return mProduction;
    }

    public Design getDesign() {
        return mDesign;
    }

    public PPMManual getPPMManual() {
        return mPPMManual;
    }

    /**
     * @throws IOException if the text is no photo book manual with pages, cover and assistant
     */
    public static ConstructionManualPhotobook parse(String xml) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Element p = child(root, "pages");
            Element c = child(root, "cover");
            Element a = child(root, "assistent");
            if (!"photobook".equals(root.getTagName()) || p == null || c == null || a == null) {
                throw new IOException("not a photo book manual");
            }
            Pages pages = new Pages((int) num(p, "cutWidth"), (int) num(p, "cutHeight"), (int) num(p, "bleed"),
                    (int) num(p, "safe"), (int) num(p, "minSinglePages"), (int) num(p, "maxSinglePages"));
            Cover cover = new Cover((int) num(c, "baseWidth"), (int) num(c, "cutHeight"), (int) num(c, "bleed"),
                    (int) num(c, "safe"), num(c, "spineBase"), num(c, "spinePerPage"));
            Assistent assistent = new Assistent(new ImagesPerPage(num(a, "maxImagesPerPage"), (int) num(a, "defaultImagesPerPage")));
            return new ConstructionManualPhotobook(new Production(pages, cover), new Design(assistent));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("can't read the photo book manual", e);
        }
    }

    private static Element child(Element root, String tag) {
        NodeList l = root.getElementsByTagName(tag);
        return l.getLength() > 0 ? (Element) l.item(0) : null;
    }

    private static float num(Element e, String attribute) {
        String v = e.getAttribute(attribute);
        return v.isEmpty() ? 0f : Float.parseFloat(v);
    }
}
