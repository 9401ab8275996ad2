/*
 * Finds emoji in text and deletes them from an Editable: either every match of the shared emoji
 * regex, or only the matches that EmojiCompat does not wrap in an EmojiSpan. Both sources yield
 * inclusive IntRange lists. deleteRanges removes those ranges and returns the deleted text. The
 * two TextWatcher factories run these deletions in afterTextChanged, each behind its own FlatLock,
 * because editing the Editable there triggers afterTextChanged again.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.Toast

import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.EmojiSpan

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.emojicompat.emojiRegex
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction
import de.brilaro.core.concurrent.Forked

import kotlin.ranges.IntRange

import std.RefObject
import std.concurrent.FlatLock

object UtilEmojiCleaner {

    private fun getNotoColorEmojiRanges(charSequence: CharSequence?): List<IntRange> {
        val sequence = charSequence?.toString() ?: return emptyList()

        // REPLACE_STRATEGY_ALL with a limit of Int.MAX_VALUE asks EmojiCompat to span every emoji
        // it can render. If the result is not Spanned, no emoji count as supported.
        val spanned =
            EmojiCompat.get().process(sequence, 0, sequence.length, Int.MAX_VALUE, EmojiCompat.REPLACE_STRATEGY_ALL) as? Spanned
                ?: return emptyList()

        val emojiSpans = spanned.getSpans(0, sequence.length, EmojiSpan::class.java)

        return ArrayList<IntRange>(emojiSpans.size).also { rangeList ->
            for (span in emojiSpans) {
                // Span ends are exclusive, so subtracting 1 gives the same inclusive form as regex
                // ranges. For example, a span from 3 to 5 becomes 3..4, which lets the set
                // difference in deleteUnsupportedEmojis compare ranges directly.
                rangeList.add(spanned.getSpanStart(span).rangeTo(spanned.getSpanEnd(span) - 1))
            }
        }
    }

    private fun getUnicodeEmojiRanges(charSequence: CharSequence?): List<IntRange> {
        return emojiRegex.findAll(charSequence ?: "").map { it.range }.toList()
    }

    @JvmStatic
    fun hasEmojis(charSequence: CharSequence?) =
        emojiRegex.containsMatchIn(charSequence ?: "")

    @JvmStatic
    fun withoutEmojis(charSequence: CharSequence?) =
        emojiRegex.replace(charSequence ?: "", "")

    private fun deleteRanges(editable: Editable?, ranges: List<IntRange>): List<String> {
        editable ?: return emptyList()

        // The substrings are read before any deletion, since deleting shifts the indexes of later
        // text.
        val foundEmojis = ranges.map { editable.substring(it) }

        // Deleting from the highest end first keeps the remaining ranges valid. For example, with
        // 0..1 and 4..5, removing 4..5 first leaves 0..1 untouched. It assumes the ranges do not
        // overlap.
        ranges.sortedByDescending { it.last }.forEach {
            editable.delete(it.first, it.last + 1)
        }

        return foundEmojis
    }

    @JvmStatic
    fun deleteAllEmojis(editable: Editable?): List<String> {
        val emojiRanges = getUnicodeEmojiRanges(editable)
        return deleteRanges(editable, emojiRanges)
    }

    @JvmStatic
    fun deleteUnsupportedEmojis(editable: Editable?): List<String> {
        val emojiRanges = getUnicodeEmojiRanges(editable)
        val acceptedEmojiRanges = getNotoColorEmojiRanges(editable)

        // List subtraction removes only regex ranges that exactly equal an EmojiSpan range. A
        // regex match whose bounds differ from the span's is still deleted.
        return deleteRanges(editable, emojiRanges - acceptedEmojiRanges)
    }

    @JvmStatic
    fun getUnsupportedEmojiDeletingTextWatcher(context: Context): TextWatcher =
        object : TextWatcher {
            var guard = FlatLock()
            override fun afterTextChanged(s: Editable) {
                // The guard covers this watcher's own edits to the Editable.
                guard.tryLocked {

                    // only report to analytics if emojis were removed
                    if (deleteUnsupportedEmojis(s).isNotEmpty())
                        // The analytics event is sent from a forked task, not from the text-change
                        // callback itself.
                        Forked.forkRunIgnoreInterrupt {

                            AbsApplicationCewe
                                .getAnalytics(context)
                                .eventIssue(
                                    IssueAction.EMOJI_EDITOR
                                )

                        }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int

            ) {

            }
        }

    @JvmStatic
    fun getEmojiDeletingTextWatcher(enableDeletionReference: RefObject<Boolean>): TextWatcher =
        object : TextWatcher {
            var guard = FlatLock()
            override fun afterTextChanged(s: Editable) {
                guard.tryLocked {
                    // The reference is read on every change, so callers can switch deletion on or
                    // off without replacing the watcher.
                    if (enableDeletionReference.get())
                        deleteAllEmojis(s)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int

            ) {

            }
        }


    @JvmStatic
    fun showEmojiNotSupportedToast(context: Context) {
        main.runNow {
            Toast.makeText(
                context,
                context.getText(R.string.refinement_emoji_not_supported),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
