package de.brilaro.cewe.cart;

import java.io.File;
import java.util.List;

/**
 * Produces the production files of a project for the lab into the context's directory; the
 * result lists every file of the order, the order file first.
 */
public interface XTCIProducer {

    List<File> produce(ProducerContext context, int quantity) throws Exception;
}
