/*
 * Fetches image bytes over HTTP for URLs starting with "http", reading the whole response body
 * into memory before returning it as a stream; it neither probes image sizes nor rewrites URIs for
 * a size.
 */
package de.brilaro.uni_image.impl;

import de.brilaro.http_utils.Header;
import de.brilaro.http_utils.HttpResponse;
import de.brilaro.http_utils.SimpleHttp;
import de.brilaro.uni_image.IOBinding;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class HttpIOBinding implements IOBinding {
    @Override
    public InputStream readImageData(String url, Header... headers) throws Exception {
        HttpResponse response = SimpleHttp.getResponse(url, 24L * 60 * 60 * 1000, null, headers);
        return new ByteArrayInputStream(response.content);
    }

    @Override
    public boolean canHandle(String url) {
        // Any string with this prefix matches, so both "http:" and "https:" URLs are accepted.
        return url.startsWith("http");
    }

    @Override
    public UriAndHeaders adaptUriForSize(String uri, float imageWidth, float imageHeight, Header... headers) {
        // A null result tells the caller to keep the original URI, so no separate preview-sized
        // request is made.
        return null;
    }

    @Override
    public int[] quickGetImageSize(String uri, Header... headers) {
        // Null means the natural size is unknown, so sizing falls back to the constraints alone.
        return null;
    }
}
