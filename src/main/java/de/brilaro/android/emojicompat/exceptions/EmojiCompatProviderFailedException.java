/*
 * Signals a failed load of the emoji font, with a fixed message.
 */
package de.brilaro.android.emojicompat.exceptions;

/**
 * Loading the emoji font failed.
 */
public class EmojiCompatProviderFailedException extends EmojiCompatProviderException {

    public EmojiCompatProviderFailedException() {
        super("loading the emoji font failed");
    }
}
