package de.brilaro.cewe.xtci.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A large media file cut into parts that the order service takes one upload each; joined in
 * order they give the original file.
 */
public class Splits {

    private final String mName;
    private final long mSize;
    private final List<File> mFiles;

    public Splits(String name, long size, List<File> files) {
        mName = name;
        mSize = size;
        mFiles = Collections.unmodifiableList(new ArrayList<>(files));
    }

    /**
     * The name of the original file.
     */
    public String getName() {
        return mName;
    }

    /**
     * Size of the original file in bytes.
     */
    public long getSize() {
        return mSize;
    }

    public List<File> getFiles() {
        return mFiles;
    }
}
