package de.brilaro.android.emojicompat.exceptions;

/**
 * EmojiCompat could not be made ready.
 */
public class EmojiCompatProviderException extends Exception {

    public EmojiCompatProviderException(String message) {
        super(message);
    }
}
