/*
 * Wraps a java.net.URL that parse has checked to be http or https with a non-empty host; the
 * private constructor makes parse the only way in. Equality and hash use the text form, so two
 * URLs are equal only when their strings match exactly.
 */
package de.brilaro.httpclient;

import java.net.MalformedURLException;

import std.Result;

/**
 * An absolute http or https URL.
 */
public class URL {
    private final java.net.URL mUrl;

    private URL(java.net.URL url) {
        mUrl = url;
    }

    /**
     * The URL, or InvalidUrl when the text is no absolute http(s) URL.
     */
    public static Result<URL, HTTPErr> parse(String text) {
        try {
            java.net.URL u = new java.net.URL(text);
            String protocol = u.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol) || u.getHost().isEmpty()) {
                return Result.err(new HTTPErr(HTTPErr.HTTPErrType.InvalidUrl, "not an http url: " + text));
            }
            return Result.ok(new URL(u));
        } catch (MalformedURLException e) {
            return Result.err(new HTTPErr(HTTPErr.HTTPErrType.InvalidUrl, e));
        }
    }

    java.net.URL toJavaURL() {
        return mUrl;
    }

    @Override
    public String toString() {
        return mUrl.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof URL && ((URL) o).toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
