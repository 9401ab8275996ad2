package de.brilaro.http_utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import de.brilaro.core.lang.Hex;

/**
 * The disk cache of {@link SimpleHttp}: the bodies of successful GET responses, one file each,
 * named by the hash of URL and headers; a file's modification time is when it was fetched.
 * Without {@link #init(File)} nothing is cached.
 */
public final class HttpCache {
    private static File sDir;

    private HttpCache() {
    }

    public static synchronized void init(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("can't create http cache " + dir);
        }
        sDir = dir;
    }

    static synchronized File fileFor(String url, Header[] headers) {
        if (sDir == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(url.getBytes(StandardCharsets.UTF_8));
            if (headers != null) {
                for (Header h : headers) {
                    md.update(("\n" + h.name + ":" + h.value).getBytes(StandardCharsets.UTF_8));
                }
            }
            return new File(sDir, new String(Hex.encodeHex(md.digest())));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cached body if it is at most maxAgeMs old, else null.
     */
    static byte[] get(File file, long maxAgeMs) throws IOException {
        if (file == null || !file.isFile() || System.currentTimeMillis() - file.lastModified() > maxAgeMs) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            io.Streams.transfer(in, out);
            return out.toByteArray();
        }
    }

    /**
     * Stores the body; it is written to a temporary file first, so readers never see half of it.
     */
    static void put(File file, byte[] content) throws IOException {
        if (file == null) {
            return;
        }
        File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(content);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("can't store " + file);
        }
    }
}
