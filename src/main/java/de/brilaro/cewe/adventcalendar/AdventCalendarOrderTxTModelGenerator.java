/*
 * Builds the order text document for an advent calendar project. produceDocument takes the
 * document from the project's model and sets the article id and the ordered quantity. It then
 * turns the document's groups into pages in the order getGroups lists them, through a private
 * WDYPPM2OrderTxT subclass. The page count comes from the finished list, and the project meta file
 * is attached as the last step.
 */
package de.brilaro.cewe.adventcalendar;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

import java.util.ArrayList;
import java.util.List;

/**
 * Produces the order files of an advent calendar: each group of the document becomes a page,
 * numbered from 1, cut from its bleed plane; the project file goes along.
 */
public class AdventCalendarOrderTxTModelGenerator extends AdventCalendarOrderModel {

    public AdventCalendarOrderTxTModelGenerator(CWResources resources, CWProjectAdventCalendar project) {
        super(resources, project);
    }

    @Override
    public TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception {
        ProjectDocumentAdventCalendar document = mProject.getModel().get();
        TxTDocument doc = new TxTDocument();
        doc.setArticleId(document.getArticleIdAsInt());
        doc.setQuantity(quantity);
        PageConverter converter = new PageConverter();
        List<TxTPage> pages = new ArrayList<>();
        for (Group group : document.getGroups()) {
            // The page number is the list size before the add, so the first group gets 1 and the
            // third gets 3.
            pages.add(converter.convertPage(context, group, pages.size() + 1));
        }
        doc.setPages(pages);
        // A document without groups gets an empty page list and a count of 0.
        doc.setPageCount(pages.size());
        WDYPPM2OrderTxT.setProjectMetaFile(doc, context);
        return doc;
    }

    /**
     * Gives produceDocument a WDYPPM2OrderTxT instance through which it can call the generic page
     * conversion.
     */
    private static final class PageConverter extends WDYPPM2OrderTxT {
        /**
         * Passes the SinglePageBleed inset as the first rectangle and the SinglePageCut inset for
         * the next two, together with a null second argument, a new RefInt starting at 0 for each
         * page, and the area count of the group's parent document.
         */
        TxTPage convertPage(ProducerContext context, Group group, int pageNumber) throws Exception {
            return convertGenericPage(context, null, group, pageNumber,
                    group.getPlane(PlaneType.SinglePageBleed).getInset().asRectF(),
                    group.getPlane(PlaneType.SinglePageCut).getInset().asRectF(),
                    group.getPlane(PlaneType.SinglePageCut).getInset().asRectF(),
                    new RefInt(0), group.getParentDocument().getAreaCount());
        }
    }
}
