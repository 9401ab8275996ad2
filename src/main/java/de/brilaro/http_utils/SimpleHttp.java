package de.brilaro.http_utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests that return the whole response. GET responses with status 200 are kept
 * in the {@link HttpCache} and served from it while they are younger than the given age.
 */
public final class SimpleHttp {

    private SimpleHttp() {
    }

    /**
     * The server answered with a status other than 200.
     */
    public static class UnexpectedResponse extends Exception {
        private final int mCode;

        public UnexpectedResponse(int code, String message) {
            super("HTTP " + code + ": " + message);
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * GETs the URL (or POSTs postData when it is not null) with the headers. A cached GET
     * response at most maxAgeMs old is returned without a request. A status other than 200 is an
     * UnexpectedResponse; an interrupt of the calling thread an InterruptedException.
     */
    public static HttpResponse getResponse(String url, long maxAgeMs, byte[] postData, Header... headers)
            throws IOException, InterruptedException, UnexpectedResponse {
        File cacheFile = postData == null ? HttpCache.fileFor(url, headers) : null;
        byte[] cached = HttpCache.get(cacheFile, maxAgeMs);
        if (cached != null) {
            return new HttpResponse(200, cached);
        }
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(30_000);
            con.setReadTimeout(60_000);
            if (headers != null) {
                for (Header h : headers) {
                    con.setRequestProperty(h.name, h.value);
                }
            }
            if (postData != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setFixedLengthStreamingMode(postData.length);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(postData);
                }
            }
            int code = con.getResponseCode();
            InputStream stream = code >= 400 ? con.getErrorStream() : con.getInputStream();
            byte[] content = new byte[0];
            if (stream != null) {
                try (InputStream in = stream) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                        out.write(buf, 0, n);
                    }
                    content = out.toByteArray();
                }
            }
            if (code != 200) {
                throw new UnexpectedResponse(code, con.getResponseMessage());
            }
            HttpCache.put(cacheFile, content);
            return new HttpResponse(code, content);
        } finally {
            con.disconnect();
        }
    }
}
