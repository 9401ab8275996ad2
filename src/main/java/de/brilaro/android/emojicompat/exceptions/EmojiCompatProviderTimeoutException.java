package de.brilaro.android.emojicompat.exceptions;

/**
 * The emoji font was still loading when the time to wait for it was over.
 */
public class EmojiCompatProviderTimeoutException extends EmojiCompatProviderException {

    /**
     * @param seconds how long was waited
     */
    public EmojiCompatProviderTimeoutException(double seconds) {
        super(String.format(java.util.Locale.ROOT, "the emoji font is still loading after %.1f s", seconds));
    }
}
