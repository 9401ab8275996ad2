package de.brilaro.core.lang;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds a SHA-256 hash over a sequence of values. Each value is written with a type tag, so
 * that e.g. the int 1 and the string "1" give different hashes; null is written as its own tag.
 */
public class HashCalculator {
    private final MessageDigest mDigest;

    public HashCalculator() {
        try {
            mDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void tag(char t) {
        mDigest.update((byte) t);
    }

    private void bytes(byte[] b) {
        long n = b.length;
        for (int i = 0; i < 4; i++) {
            mDigest.update((byte) (n >>> (i * 8)));
        }
        mDigest.update(b);
    }

    public HashCalculator update(String s) {
        if (s == null) {
            tag('n');
        } else {
            tag('s');
            bytes(s.getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    public HashCalculator update(long v) {
        tag('l');
        for (int i = 0; i < 8; i++) {
            mDigest.update((byte) (v >>> (i * 8)));
        }
        return this;
    }

    public HashCalculator update(int v) {
        return update((long) v);
    }

    public HashCalculator update(boolean v) {
        tag(v ? 't' : 'f');
        return this;
    }

    public HashCalculator update(double v) {
        tag('d');
        long bits = Double.doubleToLongBits(v);
        for (int i = 0; i < 8; i++) {
            mDigest.update((byte) (bits >>> (i * 8)));
        }
        return this;
    }

    public HashCalculator update(byte[] data) {
        if (data == null) {
            tag('n');
        } else {
            tag('b');
            bytes(data);
        }
        return this;
    }

    /**
     * Numbers, booleans and strings by value; any other object by its string form.
     */
    public HashCalculator update(Object o) {
        if (o == null) {
            tag('n');
        } else if (o instanceof String) {
            update((String) o);
        } else if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            update(((Number) o).longValue());
        } else if (o instanceof Float || o instanceof Double) {
            update(((Number) o).doubleValue());
        } else if (o instanceof Boolean) {
            update(((Boolean) o).booleanValue());
        } else if (o instanceof byte[]) {
            update((byte[]) o);
        } else {
            tag('o');
            bytes(o.toString().getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    /**
     * The hash of everything written so far as lower case hex; writing may go on afterwards.
     */
    public String getHash() {
        try {
            MessageDigest copy = (MessageDigest) mDigest.clone();
            return new String(Hex.encodeHex(copy.digest()));
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
