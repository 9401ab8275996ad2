package de.brilaro.uni_image;

import de.brilaro.http_utils.Header;

import java.io.InputStream;
import java.util.Arrays;

/**
 * An IOBinding determines which uri's can be resolved and provides access to their image data.
 */
public interface IOBinding {

    /**
     * A tuple of an uri and the headers to use with it.
     */
    class UriAndHeaders{
        public String uri;
        public Header[] headers;

        public UriAndHeaders(String uri, Header... headers) {
            this.uri = uri;
            // A null array becomes empty, so readers of headers need no null check.
            this.headers = headers == null ? new Header[0]: headers;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof UriAndHeaders){
                UriAndHeaders o2 = (UriAndHeaders) o;
                // A null uri throws here. Headers are compared element by element, in order.
                return uri.equals(o2.uri) && Arrays.deepEquals(o2.headers, headers);
            }
            // Any other type falls back to identity, so the result is false.
            return super.equals(o);
        }
    }

    /**
     * Decides whether BaseUniImage loads the uri through the ImageLoader or hands it to the plain
     * ImageView.
     */
    boolean canHandle(String uri);

    /**
     * @param uri
     * @param hints
     * @return
     * @throws Exception
     */
    InputStream readImageData(String uri, Header... hints) throws Exception;

    /**
     * Returns the width and height of the image, if they can be determined quickly.
     * @return
     * @param uri
     * @param hints
     */
    int[] quickGetImageSize(String uri,  Header... hints);

    /**
     * The IOBinding can transform the uri e.g. replace ${width} and ${height} with according numbers
     * indicating that the ImageComponent should render or fetch a different image, e.g. with
     * another width and height.
     * @param uri actual identifier to decide about
     * @param width <0 if width is not known or not set
     * @param height < 0 if height is not known or not set
     * @param hints can be anything which had been given to this interface
     * @return
     */
    UriAndHeaders adaptUriForSize(String uri, float width, float height, Header... hints);
}
