package de.brilaro.httpclient;

import java.util.List;
import java.util.Map;

import std.Optional;

/**
 * A response: its status code, headers (names as sent; look-ups ignore case) and the content that
 * the response handler made of the body (none when there was no body to read).
 */
public class HTTPResponse<T> {
    private final int mCode;
    private final Map<String, List<String>> mHeaders;
    private final Optional<T> mContent;

    HTTPResponse(int code, Map<String, List<String>> headers, Optional<T> content) {
        mCode = code;
        mHeaders = headers;
        mContent = content;
    }

    public int getCode() {
        return mCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return mHeaders;
    }

    public Optional<T> getResponseContent() {
        return mContent;
    }

    <R> HTTPResponse<R> withContent(Optional<R> content) {
        return new HTTPResponse<>(mCode, mHeaders, content);
    }
}
