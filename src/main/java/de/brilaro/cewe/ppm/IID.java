package de.brilaro.cewe.ppm;

/**
 * Identifies an image whose dimensions an ImagePeerResolver resolves, by the image's URI.
 */
public final class IID {

    private final String mUri;

    public IID(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IID && (mUri == null ? ((IID) o).mUri == null : mUri.equals(((IID) o).mUri));
    }

    @Override
    public int hashCode() {
        return mUri != null ? mUri.hashCode() : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(mUri);
    }
}
