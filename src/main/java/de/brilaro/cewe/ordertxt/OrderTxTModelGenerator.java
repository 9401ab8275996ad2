package de.brilaro.cewe.ordertxt;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

/**
 * Builds the production order model of a project: converted, it only counts pages and add-ons
 * (for prices and the order declaration); produced, it carries the page objects with their files.
 * A project offers its generator as its OrderTxTModelGenerator abstraction.
 */
public interface OrderTxTModelGenerator {

    TxTDocument convertDocument(int quantity) throws Exception;

    TxTDocument produceDocument(ProducerContext context, int quantity) throws Exception;
}
