package de.brilaro.httpclient;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import std.Err;
import std.Result;

/**
 * Sets up a request: URL, method, headers, body and timeouts; {@link #prepare()} makes the
 * request. Without a set method a request is a GET. The timeouts default to 30 s to connect and
 * 60 s for each read or write; with force timeout, reads and writes are cut off after that time
 * even when the socket does not time out by itself.
 */
public class HTTPRequestBuilder {
    private URL mUrl;
    private String mUrlText;
    private Method mMethod = Method.GET;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private HTTPBody mBody;
    private long mConnectTimeoutMs = 30_000;
    private long mReadWriteTimeoutMs = 60_000;
    private boolean mForceTimeout;

    public HTTPRequestBuilder setURL(URL url) {
        mUrl = url;
        mUrlText = null;
        return this;
    }

    /**
     * The URL as text, e.g. a String or a URLBuilder; an invalid one makes execute fail with
     * InvalidUrl.
     */
    public HTTPRequestBuilder setURL(CharSequence url) {
        mUrl = null;
        mUrlText = url.toString();
        return this;
    }

    public HTTPRequestBuilder setMethod(Method method) {
        mMethod = method;
        return this;
    }

    /**
     * Sets a header; several values are sent comma separated.
     */
    public HTTPRequestBuilder putHeader(String name, String... values) {
        mHeaders.put(name, String.join(", ", values));
        return this;
    }

    public HTTPRequestBuilder setBody(HTTPBody body) {
        mBody = body;
        return this;
    }

    public HTTPBody getBody() {
        return mBody;
    }

    public HTTPRequestBuilder setConnectionTimeout(long time, TimeUnit unit) {
        mConnectTimeoutMs = unit.toMillis(time);
        return this;
    }

    public HTTPRequestBuilder setReadWriteTimeout(long time, TimeUnit unit) {
        mReadWriteTimeoutMs = unit.toMillis(time);
        return this;
    }

    public HTTPRequestBuilder setForceTimeout(boolean force) {
        mForceTimeout = force;
        return this;
    }

    public HTTPRequest prepare() {
        URL url = mUrl;
        if (url == null && mUrlText != null) {
            Result<URL, HTTPErr> parsed = URL.parse(mUrlText);
            url = parsed.isOk() ? parsed.get() : null;
        }
        return new HTTPRequest(url, mMethod, mHeaders, mBody, mConnectTimeoutMs, mReadWriteTimeoutMs, mForceTimeout);
    }

    /**
     * Executes the request and reads the response body as text.
     */
    @SuppressWarnings("rawtypes")
    public static <E extends Err> Result<HTTPResponse<String>, E> asText(HTTPRequest request) {
        return request.execute(HTTPRequest::readText);
    }

    /**
     * POSTs the fields as a URL-encoded form with the given headers and reads the response as
     * text.
     */
    public static Result<HTTPResponse<String>, HTTPErr> postForm(String url, Map<String, String> headers, Map<String, String> fields) {
        HTTPRequestBuilder builder = new HTTPRequestBuilder();
        builder.setURL(url);
        builder.setMethod(Method.POST);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            builder.putHeader(h.getKey(), h.getValue());
        }
        builder.setBody(HTTPBody.createForm(fields));
        return asText(builder.prepare());
    }
}
