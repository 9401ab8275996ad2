@file:JvmName("EmojiSpanKtxKt")

package androidx.emoji.text

import android.graphics.Typeface

/**
 * The typeface that renders the given spanned emoji.
 */
val EmojiSpan.typeface: Typeface
    get() = this.metadata.typeface
