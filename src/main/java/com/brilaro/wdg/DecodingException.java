package com.brilaro.wdg;

/**
 * Thrown when image or font data cannot be decoded.
 */
public class DecodingException extends RuntimeException {
    private String mImageName;

    public DecodingException(String message) {
        super(message);
    }

    /**
     * @param imageName the readable name of the image that could not be decoded
     */
    public DecodingException(String message, String imageName, Throwable cause) {
        super(message, cause);
        mImageName = imageName;
    }

    public DecodingException(Throwable cause) {
        super(cause);
    }

    public DecodingException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return the readable name of the image that could not be decoded, null if not known
     */
    public String getImageName() {
        return mImageName;
    }
}
