/*
 * Sends one HTTP request through HttpURLConnection and returns an HTTPResponse whose content is
 * whatever a caller-supplied handler reads from the body. execute first checks the URL and the
 * thread's interrupt flag. It then sets the method, timeouts, headers and body streaming mode and
 * writes the body. Next it collects the status and headers into a case-insensitive map and hands
 * the decoded body stream to the handler. Every IOException on the way becomes an HTTPErr through
 * fromIO, and a connection once opened is disconnected on every path. readText is a ready-made
 * handler that turns the body into a String.
 */
package de.brilaro.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import std.Err;
import std.Optional;
import std.Result;

/**
 * A request made by {@link HTTPRequestBuilder#prepare()}; each {@link #execute(ResponseHandler)}
 * sends it once over java.net.
 */
public class HTTPRequest {

    /**
     * Makes the response content from the status and headers and the body stream (the error body
     * for an error status, an empty stream when there is none). The stream is closed afterwards.
     */
    public interface ResponseHandler<T> {
        /**
         * The handler may return null; execute wraps its result with Optional.ofNullable, so the
         * response content is then none.
         */
        T handle(HTTPResponse<?> response, InputStream body) throws IOException;
    }

    private final URL mUrl;
    private final Method mMethod;
    private final Map<String, String> mHeaders;
    private final HTTPBody mBody;
    private final long mConnectTimeoutMs;
    private final long mReadWriteTimeoutMs;
    private final boolean mForceTimeout;

    HTTPRequest(URL url, Method method, Map<String, String> headers, HTTPBody body,
                long connectTimeoutMs, long readWriteTimeoutMs, boolean forceTimeout) {
        mUrl = url;
        mMethod = method;
        // A copy, so later putHeader calls on the builder do not reach a prepared request, and
        // putHeader here does not reach the builder; insertion order is kept, which is the order
        // the headers are set on the connection.
        mHeaders = new LinkedHashMap<>(headers);
        mBody = body;
        mConnectTimeoutMs = connectTimeoutMs;
        mReadWriteTimeoutMs = readWriteTimeoutMs;
        mForceTimeout = forceTimeout;
    }

    public URL getURL() {
        return mUrl;
    }

    public Method getMethod() {
        return mMethod;
    }

    public HTTPBody getBody() {
        return mBody;
    }

    /**
     * Replaces any earlier value stored under exactly this name; putHeader("Accept", "a", "b")
     * stores "a, b".
     */
    public void putHeader(String name, String... values) {
        mHeaders.put(name, String.join(", ", values));
    }

    /**
     * Sends the request and hands the response to the handler. The error type is whatever the
     * caller names (HTTPErr or a supertype); the error returned is always an {@link HTTPErr}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T, E extends Err> Result<HTTPResponse<T>, E> execute(ResponseHandler<T> handler) {
        // Null when the builder had no URL or its text failed to parse; nothing is opened in that
        // case.
        if (mUrl == null) {
            return Result.err((E) new HTTPErr(HTTPErr.HTTPErrType.InvalidUrl, "no url set"));
        }
        // isInterrupted leaves the flag set, so the caller still sees the interrupt.
        if (Thread.currentThread().isInterrupted()) {
            return Result.err((E) new HTTPErr(HTTPErr.HTTPErrType.Interrupted, "interrupted before sending"));
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) mUrl.toJavaURL().openConnection();
            con.setRequestMethod(mMethod.name());
            con.setInstanceFollowRedirects(true);
            if (mConnectTimeoutMs > 0) {
                // A timeout of 0 or less keeps the connection's default; larger values are clamped
                // because the setter takes an int, so Long.MAX_VALUE becomes 2147483647 ms instead
                // of a truncated negative number.
                con.setConnectTimeout((int) Math.min(Integer.MAX_VALUE, mConnectTimeoutMs));
            }
            if (mReadWriteTimeoutMs > 0) {
                con.setReadTimeout((int) Math.min(Integer.MAX_VALUE, mReadWriteTimeoutMs));
            }
            for (Map.Entry<String, String> h : mHeaders.entrySet()) {
                con.setRequestProperty(h.getKey(), h.getValue());
            }
            if (mBody != null) {
                con.setDoOutput(true);
                // Set after the caller's headers so the body's type is the one that applies.
                con.setRequestProperty("Content-Type", mBody.getContentType());
                long length = mBody.getContentLength();
                // A known length streams with a fixed Content-Length; a negative length means
                // unknown and uses chunked mode, where 0 asks for the default chunk size.
                if (length >= 0) {
                    con.setFixedLengthStreamingMode(length);
                } else {
                    con.setChunkedStreamingMode(0);
                }
                // Closing the stream ends the request body, which must happen before the response
                // is read.
                try (OutputStream out = timed(con.getOutputStream())) {
                    mBody.writeTo(out);
                }
            }
            int code = con.getResponseCode();
            // The comparator lets get("content-type") find "Content-Type"; the null key that
            // HttpURLConnection uses for the status line is skipped, since this comparator cannot
            // compare null.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    headers.put(h.getKey(), h.getValue());
                }
            }
            HTTPResponse<Void> head = new HTTPResponse<>(code, Collections.unmodifiableMap(headers), Optional.none());
            // Statuses of 400 and above are read from the error stream, because getInputStream
            // throws for them; an error stream can be null when there is no body.
            InputStream raw = code >= 400 ? con.getErrorStream() : con.getInputStream();
            if (raw == null) {
                // Without a body the handler still runs, with an empty stream, so it can build
                // content from status and headers alone.
                return Result.ok(head.withContent(Optional.ofNullable(handler.handle(head, new java.io.ByteArrayInputStream(new byte[0])))));
            }
            // Decoding sits on top of the timed stream, so timeouts apply to the raw bytes;
            // closing the decoded stream closes the whole chain.
            try (InputStream in = decode(timed(raw), con.getContentEncoding())) {
                T content = handler.handle(head, in);
                return Result.ok(head.withContent(Optional.ofNullable(content)));
            }
        } catch (IOException e) {
            return Result.err((E) HTTPErr.fromIO(e));
        } finally {
            if (con != null) {
                // Runs only after the handler has read the body, since handling happens inside the
                // try.
                con.disconnect();
            }
        }
    }

    private InputStream timed(InputStream in) {
        // Without force or without a positive timeout the stream is used as is; otherwise each
        // call creates its own single-thread executor.
        if (!mForceTimeout || mReadWriteTimeoutMs <= 0) {
            return in;
        }
        return new TimedInputStream(Executors.newSingleThreadExecutor(), in, mReadWriteTimeoutMs, true);
    }

    private OutputStream timed(OutputStream out) {
        if (!mForceTimeout || mReadWriteTimeoutMs <= 0) {
            return out;
        }
        return new TimedOutputStream(Executors.newSingleThreadExecutor(), out, mReadWriteTimeoutMs, true);
    }

    private static InputStream decode(InputStream in, String encoding) throws IOException {
        if ("gzip".equalsIgnoreCase(encoding)) {
            // GZIPInputStream reads the gzip header in its constructor and fails on an empty body,
            // so one byte is peeked first; an empty body is returned as the pushback stream, which
            // then reads -1.
            PushbackInputStream pb = new PushbackInputStream(in, 1);
            int first = pb.read();
            if (first < 0) {
                return pb;
            }
            pb.unread(first);
            return new GZIPInputStream(pb);
        }
        if ("deflate".equalsIgnoreCase(encoding)) {
            // Any other encoding, or none, passes the stream through unchanged.
            return new InflaterInputStream(in);
        }
        return in;
    }

    /**
     * Reads the stream as text in the charset the response names (UTF-8 when none).
     */
    static String readText(HTTPResponse<?> response, InputStream in) throws IOException {
        // The whole body is held in memory before it is turned into text.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        io.Streams.transfer(in, out);
        String charset = "UTF-8";
        List<String> types = response.getResponseHeaders().get("Content-Type");
        if (types != null && !types.isEmpty()) {
            // Only the first Content-Type value is looked at; "text/html; charset=\"ISO-8859-1\""
            // yields ISO-8859-1 once the quotes are removed, and a later charset parameter wins
            // over an earlier one.
            for (String part : types.get(0).split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    charset = p.substring(8).replace("\"", "").trim();
                }
            }
        }
        try {
            return out.toString(charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return out.toString("UTF-8");
        }
    }

    @Override
    public String toString() {
        return mMethod + " " + mUrl;
    }
}
