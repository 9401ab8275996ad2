package de.brilaro.cewe.ordertxt;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.model.TxTDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Produces a project through its order model generator and writes the order file that lists the
 * produced files; the order file comes first, then the files it names.
 */
public class OrderTxTProducer implements XTCIProducer {

    @Override
    public List<File> produce(ProducerContext context, int quantity) throws Exception {
        TxTDocument doc = OrderTxTConverter.generator(context.getProject()).produceDocument(context, quantity);
        List<File> files = new ArrayList<>();
        files.add(doc.write(context.getDirectory()));
        files.addAll(doc.getFiles());
        return files;
    }
}
