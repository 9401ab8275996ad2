@file:JvmName("EmojiSpanKtxKt")

package androidx.emoji.text

import android.graphics.Typeface

/**
 * The typeface that renders the given spanned emoji.
 */
fun EmojiSpan.getTypeface(): Typeface =
    this.metadata.typeface
