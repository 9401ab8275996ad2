package de.brilaro.cewe.grendelppm.util

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

// Obtains the styled attributes, runs the block on them and always recycles them afterwards.
inline fun <R> Context.useStyledAttributes(
    set: AttributeSet? = null,
    attrs: IntArray,
    defStyleAttr: Int,
    defStyleRes: Int,
    block: TypedArray.() -> R,
): R {
    val a = this.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes)
    try {
        // The TypedArray is recycled as soon as block returns, so block must not hand it out or
        // keep it.
        return block(a)
    } finally {
        a.recycle()
    }
}
