/*
 * Parses dotted version text into an array of non-negative ints and orders versions part by part,
 * treating missing trailing parts as zero, so "4.7" and "4.7.0" compare equal; equals and hashCode
 * follow that ordering, and toString rebuilds the dotted text from the parsed parts.
 */
package de.brilaro.cewe.cmp2;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * A client version of dotted numbers, such as "4.7.0", as the cloud API takes it.
 */
public class CWVersion implements Comparable<CWVersion> {

    @Nonnull
    private final int[] parts;

    private CWVersion(@Nonnull int[] parts) {
        this.parts = parts;
    }

    /**
     * @throws IllegalArgumentException for null, empty text or a part that is no number
     */
    @Nonnull
    public static CWVersion parse(String version) {
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("no version");
        }
        // split drops trailing empty strings, so "4.7." reads as 4.7, while an empty inner part as
        // in "4..7" fails in parseInt.
        String[] s = version.trim().split("\\.");
        int[] parts = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            try {
                parts[i] = Integer.parseInt(s[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("invalid version: " + version, e);
            }
            // parseInt accepts a sign, so "-1" parses and is refused here.
            if (parts[i] < 0) {
                throw new IllegalArgumentException("invalid version: " + version);
            }
        }
        return new CWVersion(parts);
    }

    @Override
    public int compareTo(CWVersion o) {
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            // A missing part counts as 0: comparing 4.7 with 4.7.1 reaches i = 2 with a = 0 and b
            // = 1 and returns a negative value.
            int a = i < parts.length ? parts[i] : 0;
            int b = i < o.parts.length ? o.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CWVersion && compareTo((CWVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        int n = parts.length;
        // Trailing zeros are cut before hashing, so [4, 7, 0] hashes as [4, 7], matching equals.
        while (n > 0 && parts[n - 1] == 0) {
            n--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, n));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
