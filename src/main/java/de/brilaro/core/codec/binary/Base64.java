package de.brilaro.core.codec.binary;

/**
 * Base64 encoding (RFC 4648). The flags are those of android.util.Base64: 0 (DEFAULT) gives the
 * standard alphabet with padding and a line break after every 76 characters and at the end;
 * NO_WRAP (2) leaves the line breaks out.
 */
public final class Base64 {
    public static final int DEFAULT = 0;
    public static final int NO_WRAP = 2;

    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return java.util.Base64.getEncoder().encodeToString(input);
        }
        String s = java.util.Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(input);
        return s.isEmpty() ? s : s + "\n";
    }
}
