package de.brilaro.cewe.book;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

/**
 * The order model of a photo book. The cover group is one page (cut from its whole bleed plane);
 * every other group is a double page and gives a left and a right page, cut from their bleed
 * planes. The page count is that of the book's inner pages. A refinement of the book is ordered
 * as an add-on of the document.
 */
public class BookOrderTxtModelGenerator implements OrderTxTModelGenerator {

    private final CWProjectBook mProject;

    /**
     * @param resources the product resources of the project; the pages carry all they need
     */
    public BookOrderTxtModelGenerator(CWResources resources, CWProjectBook project) {
        mProject = project;
    }

    /**
     * Counts the pages, with the add-ons their areas use; needs a loaded model.
     */
    @Override
    public TxTDocument convertDocument(int quantity) throws Exception {
        ProjectDocumentBook book = mProject.getModel().get();
        TxTDocument doc = createDocument(book, quantity);
        List<TxTPage> pages = new ArrayList<>();
        int innerPages = 0;
        for (Group group : book.getGroups()) {
            List<TxTSupplement> supplements = WDYPPM2OrderTxT.aggregateSupplements(WDYPPM2OrderTxT.produceAreaSupplements(group));
            boolean firstOfGroup = true;
            for (PlaneType plane : pagePlanes(group)) {
                TxTPage page = new TxTPage();
                page.setPosition(pages.size() + 1);
                // The add-ons of a group are counted once, on its first page.
                page.setSupplements(firstOfGroup ? supplements : new ArrayList<>());
                firstOfGroup = false;
                pages.add(page);
                if (!isCover(group)) {
                    innerPages++;
                }
            }
        }
        addRefinement(book, pages);
        doc.setPages(pages);
        doc.setPageCount(innerPages);
        return doc;
    }

    @Override
    public TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception {
        ProjectDocumentBook book = mProject.getModel().get();
        TxTDocument doc = createDocument(book, quantity);
        PageConverter converter = new PageConverter();
        List<TxTPage> pages = new ArrayList<>();
        int innerPages = 0;
        for (Group group : book.getGroups()) {
            for (PlaneType plane : pagePlanes(group)) {
                pages.add(converter.convertPage(context, group, plane, pages.size() + 1));
                if (!isCover(group)) {
                    innerPages++;
                }
            }
        }
        addRefinement(book, pages);
        doc.setPages(pages);
        doc.setPageCount(innerPages);
        WDYPPM2OrderTxT.setProjectMetaFile(doc, context);
        return doc;
    }

    private static TxTDocument createDocument(ProjectDocumentBook book, int quantity) {
        TxTDocument doc = new TxTDocument();
        doc.setArticleId(book.getArticleIdAsInt());
        doc.setQuantity(quantity);
        return doc;
    }

    private static boolean isCover(Group group) {
        return group.getId() == GroupId.Cover;
    }

    /**
     * The planes a group's pages are cut from: the whole bleed plane of the cover, the left and
     * right bleed planes of a double page (those it has).
     */
    private static List<PlaneType> pagePlanes(Group group) {
        List<PlaneType> planes = new ArrayList<>(2);
        if (isCover(group) || !group.hasPlane(PlaneType.LeftPageBleed) && !group.hasPlane(PlaneType.RightPageBleed)) {
            planes.add(PlaneType.SinglePageBleed);
        } else {
            if (group.hasPlane(PlaneType.LeftPageBleed)) {
                planes.add(PlaneType.LeftPageBleed);
            }
            if (group.hasPlane(PlaneType.RightPageBleed)) {
                planes.add(PlaneType.RightPageBleed);
            }
        }
        return planes;
    }

    /**
     * The refinement (e.g. a glossy finish) is one add-on of the whole book, put on its first
     * page.
     */
    private static void addRefinement(ProjectDocumentBook book, List<TxTPage> pages) {
        int addon = book.getRefinementAddon();
        if (addon == 0 || pages.isEmpty()) {
            return;
        }
        TxTSupplement refinement = new TxTSupplement();
        refinement.setArticleId(addon);
        refinement.setQuantity(1);
        List<TxTSupplement> supplements = new ArrayList<>(pages.get(0).getSupplements() != null ? pages.get(0).getSupplements() : new ArrayList<>());
        supplements.add(refinement);
        pages.get(0).setSupplements(supplements);
    }

    private static final class PageConverter extends WDYPPM2OrderTxT {
        TxTPage convertPage(ProducerContext context, Group group, PlaneType bleedPlane, int pageNumber) throws Exception {
            RectF bleed = group.getPlane(bleedPlane).getInset().asRectF();
            PlaneType cutPlane = bleedPlane == PlaneType.LeftPageBleed ? PlaneType.LeftPageCut
                    : bleedPlane == PlaneType.RightPageBleed ? PlaneType.RightPageCut : PlaneType.SinglePageCut;
            RectF cut = group.hasPlane(cutPlane) ? group.getPlane(cutPlane).getInset().asRectF() : bleed;
            // objects are placed from the page's bleed origin: the page bounds are given from the
            // cut's origin, which the producer adds back (a right page's cut starts mid-group)
            RectF page = new RectF(bleed.left - cut.left, bleed.top - cut.top, bleed.right - cut.left, bleed.bottom - cut.top);
            return convertGenericPage(context, null, group, pageNumber, page, cut, cut,
                    new RefInt(0), group.getParentDocument().getAreaCount());
        }
    }
}
