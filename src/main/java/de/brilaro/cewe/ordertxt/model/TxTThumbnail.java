package de.brilaro.cewe.ordertxt.model;

import java.io.File;

/**
 * The picture of the whole product that the order shows in order lists.
 */
public class TxTThumbnail {

    private final File mFile;

    public TxTThumbnail(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
