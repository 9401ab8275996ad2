/*
 * Builds the order model of a single-page product from the project's loaded document.
 * convertDocument describes the order only: one page per group, numbered from 1 in group order,
 * with the add-ons its areas need. produceDocument numbers the pages the same way, has
 * PageConverter fill in each group's contents, and then attaches the project meta file. Both call
 * get() on the model, so the model must be loaded first.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

/**
 * The order model of a product of single pages, such as a poster, a wall decoration or a calendar:
 * its article, the quantity and one page per group, cut from its bleed plane, with the add-ons its
 * areas use; produced, the pages carry their contents and the project file goes along.
 */
public class PosterOrderTxTModelGenerator implements OrderTxTModelGenerator {

    /**
     * The project is held by reference, so each call reads whatever model is loaded at that
     * moment.
     */
    private final CWProjectPPM<? extends ProjectDocument> mProject;

    public PosterOrderTxTModelGenerator(CWProjectPPM<? extends ProjectDocument> project) {
        mProject = project;
    }

    @Override
    public TxTDocument convertDocument(int quantity) throws Exception {
        ProjectDocument document = mProject.getModel().get();
        TxTDocument doc = new TxTDocument();
        doc.setArticleId(document.getArticleIdAsInt());
        doc.setQuantity(quantity);
        List<TxTPage> pages = new ArrayList<>();
        for (Group group : document.getGroups()) {
            TxTPage page = new TxTPage();
            // Positions start at 1 and follow the order of getGroups, so the third group becomes
            // page 3.
            page.setPosition(pages.size() + 1);
            page.setSupplements(WDYPPM2OrderTxT.aggregateSupplements(WDYPPM2OrderTxT.produceAreaSupplements(group)));
            pages.add(page);
        }
        doc.setPages(pages);
        // The count is the number of groups, which is zero for a document without groups.
        doc.setPageCount(pages.size());
        return doc;
    }

    @Override
    public TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception {
        ProjectDocument document = mProject.getModel().get();
        TxTDocument doc = new TxTDocument();
        doc.setArticleId(document.getArticleIdAsInt());
        doc.setQuantity(quantity);
        PageConverter converter = new PageConverter();
        List<TxTPage> pages = new ArrayList<>();
        for (Group group : document.getGroups()) {
            // pages.size() + 1 is read before the add, so the converter gets the new page's
            // 1-based position.
            pages.add(converter.convertPage(context, group, pages.size() + 1));
        }
        doc.setPages(pages);
        doc.setPageCount(pages.size());
        WDYPPM2OrderTxT.setProjectMetaFile(doc, context);
        return doc;
    }

    private static final class PageConverter extends WDYPPM2OrderTxT {
        TxTPage convertPage(ProducerContext context, Group group, int pageNumber) throws Exception {
            // The bleed plane's inset is the first rectangle, and the cut plane's inset is passed
            // for both of the others. Each page gets a fresh RefInt starting at 0, so no count
            // carries over from an earlier group.
            return convertGenericPage(context, null, group, pageNumber,
                    group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF(),
                    group.getPlane(PlaneType.SinglePageCut).getInset().asRectF(),
                    group.getPlane(PlaneType.SinglePageCut).getInset().asRectF(),
                    new RefInt(0), group.getParentDocument().getAreaCount());
        }
    }
}
