package de.brilaro.cewe.adventcalendar;

import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The order model of an advent calendar: its article, the quantity and one page per group of the
 * document (the calendar's sides), with the add-ons its areas use. Converting it only counts, for
 * prices and the order declaration; {@link AdventCalendarOrderTxTModelGenerator} also produces
 * the pages' contents.
 */
public abstract class AdventCalendarOrderModel implements OrderTxTModelGenerator {

    protected final CWProjectAdventCalendar mProject;

    /**
     * @param resources the product resources of the project; the pages carry all they need
     */
    protected AdventCalendarOrderModel(CWResources resources, CWProjectAdventCalendar project) {
        mProject = project;
    }

    /**
     * One empty page per group; needs a loaded model.
     */
    @Override
    public TxTDocument convertDocument(int quantity) throws Exception {
        ProjectDocumentAdventCalendar document = mProject.getModel().get();
        TxTDocument doc = new TxTDocument();
        doc.setArticleId(document.getArticleIdAsInt());
        doc.setQuantity(quantity);
        List<TxTPage> pages = new ArrayList<>();
        for (Group group : document.getGroups()) {
            TxTPage page = new TxTPage();
            page.setPosition(pages.size() + 1);
            page.setSupplements(WDYPPM2OrderTxT.aggregateSupplements(WDYPPM2OrderTxT.produceAreaSupplements(group)));
            pages.add(page);
        }
        doc.setPages(pages);
        doc.setPageCount(pages.size());
        return doc;
    }
}
