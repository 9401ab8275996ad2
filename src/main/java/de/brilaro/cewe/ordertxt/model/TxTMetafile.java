package de.brilaro.cewe.ordertxt.model;

import java.io.File;

/**
 * The exported project sent with the order, so it can be reordered or restored.
 */
public class TxTMetafile {

    private final File mFile;

    public TxTMetafile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
