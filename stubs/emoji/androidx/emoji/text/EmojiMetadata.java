/*
 * Stand-in for androidx.emoji:emoji (not served here): what is known of one emoji, here the
 * typeface that draws it.
 */
package androidx.emoji.text;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

public class EmojiMetadata {

    private final Typeface mTypeface;

    EmojiMetadata(@NonNull Typeface typeface) {
        mTypeface = typeface;
    }

    /** @return the typeface that draws the emoji */
    @NonNull
    public Typeface getTypeface() {
        return mTypeface;
    }
}
