package de.brilaro.cewe.ordertxt.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The production order of one product: its article, the number of copies, its pages with their
 * objects, and the product's thumbnail and exported project. A converted document (for prices)
 * only counts pages; a produced one carries the files, and write stores it as the order file
 * that lists them.
 */
public class TxTDocument {

    public static final String ORDER_FILE_NAME = "order.xml";

    private int mArticleId;
    private int mQuantity = 1;
    private int mPageCount;
    private List<TxTPage> mPages = Collections.emptyList();
    private TxTThumbnail mThumbnail;
    private TxTMetafile mMetafile;

    public int getArticleId() {
        return mArticleId;
    }

    public void setArticleId(int articleId) {
        mArticleId = articleId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public List<TxTPage> getPages() {
        return mPages;
    }

    public void setPages(List<TxTPage> pages) {
        mPages = pages;
    }

    public TxTThumbnail getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(TxTThumbnail thumbnail) {
        mThumbnail = thumbnail;
    }

    public TxTMetafile getMetafile() {
        return mMetafile;
    }

    public void setMetafile(TxTMetafile metafile) {
        mMetafile = metafile;
    }

    /**
     * Add-on articles of all pages, each article once with the summed quantity, in article order.
     */
    public List<TxTSupplement> getAllSupplements() {
        java.util.TreeMap<Integer, Integer> sums = new java.util.TreeMap<>();
        for (TxTPage p : mPages) {
            if (p.getSupplements() != null) {
                for (TxTSupplement s : p.getSupplements()) {
                    Integer q = sums.get(s.getArticleId());
                    sums.put(s.getArticleId(), (q != null ? q : 0) + s.getQuantity());
                }
            }
        }
        List<TxTSupplement> l = new ArrayList<>();
        for (java.util.Map.Entry<Integer, Integer> e : sums.entrySet()) {
            TxTSupplement s = new TxTSupplement();
            s.setArticleId(e.getKey());
            s.setQuantity(e.getValue());
            l.add(s);
        }
        return l;
    }

    /**
     * Every file the order consists of: the objects' files (or their splits), the thumbnail and
     * the project file, each once.
     */
    public List<File> getFiles() {
        java.util.LinkedHashSet<File> files = new java.util.LinkedHashSet<>();
        for (TxTPage p : mPages) {
            if (p.getObjects() == null) {
                continue;
            }
            for (TxTObject o : p.getObjects()) {
                if (o.getSplits() != null) {
                    files.addAll(o.getSplits().getFiles());
                } else if (o.getFile() != null && o.getFile().isFile()) {
                    files.add(o.getFile());
                }
            }
        }
        if (mThumbnail != null && mThumbnail.getFile() != null) {
            files.add(mThumbnail.getFile());
        }
        if (mMetafile != null && mMetafile.getFile() != null) {
            files.add(mMetafile.getFile());
        }
        return new ArrayList<>(files);
    }

    /**
     * The order file's XML; files are named relative to baseDir.
     */
    public String toXML(File baseDir) {
        TxTWriter w = new TxTWriter(baseDir);
        w.open("order");
        w.attr("articleId", mArticleId);
        w.attr("quantity", mQuantity);
        w.attr("pageCount", mPageCount);
        if (mThumbnail != null) {
            w.open("thumbnail");
            w.attr("file", mThumbnail.getFile());
            w.close("thumbnail");
        }
        if (mMetafile != null) {
            w.open("metafile");
            w.attr("file", mMetafile.getFile());
            w.close("metafile");
        }
        for (TxTPage p : mPages) {
            p.write(w);
        }
        w.close("order");
        return w.toString();
    }

    /**
     * Writes the order file into dir and returns it. Files of objects that lie outside dir (such
     * as ready-made content of the resources) are copied into dir first, so the order is complete
     * in dir.
     */
    public File write(File dir) throws IOException {
        String base = dir.getAbsolutePath() + File.separator;
        int n = 0;
        for (TxTPage p : mPages) {
            if (p.getObjects() == null) {
                continue;
            }
            for (TxTObject o : p.getObjects()) {
                File of = o.getFile();
                if (o.getSplits() == null && of != null && of.isFile() && !of.getAbsolutePath().startsWith(base)) {
                    File copy = new File(dir, "content" + (++n) + "_" + of.getName());
                    java.nio.file.Files.copy(of.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    o.setFile(copy);
                }
            }
        }
        File f = new File(dir, ORDER_FILE_NAME);
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(toXML(dir).getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }
}
