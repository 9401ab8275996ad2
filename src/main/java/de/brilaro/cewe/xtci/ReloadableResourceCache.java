package de.brilaro.cewe.xtci;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Answers of the order service kept across starts (ordering details, partner page URLs), so the
 * app can start and show prices without the service. Entries live in memory; commit writes them
 * to the cache file, resetCache drops them all, so the next request reloads them from the service.
 */
public class ReloadableResourceCache {

    private final File mFile;
    private final Map<String, String> mEntries = new HashMap<>();

    /**
     * @param file the cache file; read now if it exists
     */
    public ReloadableResourceCache(File file) {
        mFile = file;
        if (file != null && file.isFile()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
                for (String k : p.stringPropertyNames()) {
                    mEntries.put(k, p.getProperty(k));
                }
            } catch (IOException e) {
                // an unreadable cache counts as empty; the answers are reloaded
                mEntries.clear();
            }
        }
    }

    public synchronized String get(String key) {
        return mEntries.get(key);
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            mEntries.remove(key);
        } else {
            mEntries.put(key, value);
        }
    }

    /**
     * Drops every entry; commit makes that persistent.
     */
    public synchronized void resetCache() {
        mEntries.clear();
    }

    /**
     * Writes the entries to the cache file through a temporary file.
     */
    public synchronized void commit() throws IOException {
        if (mFile == null) {
            return;
        }
        File dir = mFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Properties p = new Properties();
        p.putAll(mEntries);
        File tmp = new File(dir, mFile.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            p.store(out, "xtci answers");
        }
        if (!tmp.renameTo(mFile)) {
            mFile.delete();
            if (!tmp.renameTo(mFile)) {
                tmp.delete();
                throw new IOException("cannot write " + mFile);
            }
        }
    }
}
