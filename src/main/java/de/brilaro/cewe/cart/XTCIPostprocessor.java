package de.brilaro.cewe.cart;

import java.io.File;
import java.util.List;

/**
 * Works on the produced files of a project before they are uploaded, for products that need more
 * than the producer gives; returns the files to upload.
 */
public interface XTCIPostprocessor {

    List<File> postprocess(ProducerContext context, List<File> produced) throws Exception;
}
