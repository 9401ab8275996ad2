/*
 * Checks UtilEmojiCleaner's detection, removal and in-place deletion of emoji. A multi-code-point
 * sequence must be matched as one unit, while bare text symbols stay in the text.
 */
package de.brilaro.android.emojicompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilEmojiCleaner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The text cleaner of the editors finds each emoji as a whole (with skin tone, joined family,
 * flag, keycap) and leaves plain text symbols alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiRegexTest {

    @Test
    public void emojiSequencesAreRemovedWholeAndTextSymbolsStay() {
        String text = "Hi \uD83D\uDC4B\uD83C\uDFFD, family \uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67"
                + " from \uD83C\uDDE9\uD83C\uDDEA 1\uFE0F\u20E3 \u2764\uFE0F \u00A9 \u2605 \u2764 #1";
        assertTrue(UtilEmojiCleaner.hasEmojis(text));
        // Only the emoji are cut and their surrounding spaces stay. After "from", four spaces
        // remain where the flag, the keycap and the heart with a selector were. The keycap takes
        // its digit with it, while the bare heart and "#1" are kept.
        assertEquals("Hi , family  from    \u00A9 \u2605 \u2764 #1", UtilEmojiCleaner.withoutEmojis(text));
        // A string made only of text symbols reports no emoji.
        assertFalse(UtilEmojiCleaner.hasEmojis("\u00A9 2026, \u2192 #1 \u2605"));
    }

    @Test
    public void deletingReportsEachEmojiOnce() {
        // deleteAllEmojis edits the Editable in place and returns the removed sequences in text
        // order. The joined sequence is one entry, so there are two entries, and the second is the
        // whole joined sequence.
        Editable editable = new SpannableStringBuilder("a\uD83D\uDE00b\uD83D\uDC68\u200D\uD83D\uDCBBc");
        List<String> removed = UtilEmojiCleaner.deleteAllEmojis(editable);
        assertEquals("abc", editable.toString());
        assertEquals(2, removed.size());
        assertEquals("\uD83D\uDC68\u200D\uD83D\uDCBB", removed.get(1));
    }
}
