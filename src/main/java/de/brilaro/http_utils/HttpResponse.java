package de.brilaro.http_utils;

/**
 * A complete response as {@link SimpleHttp} returns it: the status code and the whole body.
 */
public class HttpResponse {
    public final int code;
    public final byte[] content;

    public HttpResponse(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }
}
