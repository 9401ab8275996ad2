package de.brilaro.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import de.brilaro.core.lang.Hex;

/**
 * Hashes as lower case hex.
 */
public final class UtilHash {

    private UtilHash() {
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5(String text) {
        return new String(Hex.encodeHex(digest("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * The MD5 of the file's content.
     */
    public static String getMD5(File file) throws java.io.IOException {
        MessageDigest md = digest("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        }
        return new String(Hex.encodeHex(md.digest()));
    }

    /**
     * The SHA-1 of the text's UTF-8 bytes.
     */
    public static String getSHA1(String text) {
        return new String(Hex.encodeHex(digest("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
