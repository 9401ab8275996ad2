package de.brilaro.cewe.event_box

import de.brilaro.cewe.cart.ProducerContext
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator
import de.brilaro.cewe.ordertxt.model.TxTDocument
import de.brilaro.cewe.ordertxt.model.TxTPage
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT
import de.brilaro.cewe.wdyppm.v1.Group
import java.util.concurrent.atomic.AtomicInteger

class EventBoxOrderTxt(
    /**
     * The ProjectDocumentEventBox object associated with this instance of the EventBoxOrderTxt class.
     */
    var mDocument: ProjectDocumentEventBox
) : OrderTxTModelGenerator {
    /**
     * Creates a [TxTDocument] with one empty page per group of the document, so it just counts the pages.
     *
     * @param quantity the number of copies
     * @return the converted Order.txt document (entirely based on counting the groups)
     */
    override fun convertDocument(quantity: Int): TxTDocument {
        val doc: TxTDocument = TxTDocument()
        doc.setArticleId(mDocument.getArticleIdAsInt())
        doc.setQuantity(quantity)
        val groups: Iterable<Group> = mDocument.getGroups()
        val pages: MutableList<TxTPage> = ArrayList<TxTPage>()
        for (group in groups) {
            // Placeholder pages carry no content; only their number matters.
            pages.add(TxTPage())
        }
        // With no groups, pages and page count keep the TxTDocument defaults.
        if (!pages.isEmpty()) {
            doc.setPages(pages)
            doc.setPageCount(pages.size)
        }
        return doc
    }

    /**
     * Produces the Order.txt document: each group is converted into a page by [EventBoxPPM2OrderTxt],
     * numbered from 1, and the project meta file is set.
     *
     * @param context        describing the current environment.
     * @param quantity       the number of copies
     * @return the produced Order.txt document.
     */
    override fun produceDocument(
        context: ProducerContext, quantity: Int): TxTDocument {
        val doc: TxTDocument = TxTDocument()
        doc.setArticleId(mDocument.getArticleIdAsInt())
        doc.setQuantity(quantity)

        val groups: Iterable<Group> = mDocument.getGroups()
        val pages: MutableList<TxTPage> = ArrayList<TxTPage>()
        // Pages are numbered from 1 in group iteration order: the first group is 1, the second is
        // 2.
        AtomicInteger().let { counter ->
            for (group in groups) {
                // A new converter is created for every group.
                pages.add(EventBoxPPM2OrderTxt().convertEventBoxPage(context, group, counter.incrementAndGet()))
            }
        }

        // With no groups, pages and page count keep their defaults. The meta file is still set.
        if (!pages.isEmpty()) {
            doc.setPages(pages)
            doc.setPageCount(pages.size)
        }

        WDYPPM2OrderTxT.setProjectMetaFile(doc, context)

        return doc
    }
}
