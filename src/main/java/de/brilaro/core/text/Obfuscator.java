package de.brilaro.core.text;

/**
 * Makes text safe for logs: values that may carry personal data or tokens are replaced by "***".
 */
public final class Obfuscator {

    private Obfuscator() {
    }

    /**
     * For a URL, scheme, host and path stay and every query value and the fragment are hidden, e.g.
     * "https://h/p?token=abc&x=1" gives "https://h/p?token=***&x=***". Other text keeps only its
     * first three characters. Null stays null.
     */
    public static String obfuscateString(String s) {
        if (s == null) {
            return null;
        }
        if (s.contains("://")) {
            int hash = s.indexOf('#');
            String base = hash >= 0 ? s.substring(0, hash) : s;
            int q = base.indexOf('?');
            StringBuilder sb = new StringBuilder(q >= 0 ? base.substring(0, q) : base);
            if (q >= 0) {
                sb.append('?');
                String[] params = base.substring(q + 1).split("&", -1);
                for (int i = 0; i < params.length; i++) {
                    if (i > 0) {
                        sb.append('&');
                    }
                    int eq = params[i].indexOf('=');
                    sb.append(eq >= 0 ? params[i].substring(0, eq) : params[i]).append("=***");
                }
            }
            if (hash >= 0) {
                sb.append("#***");
            }
            return sb.toString();
        }
        return s.length() <= 3 ? "***" : s.substring(0, 3) + "***";
    }
}
