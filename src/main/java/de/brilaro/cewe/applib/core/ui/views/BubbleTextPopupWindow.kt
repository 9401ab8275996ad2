/*
 * Bubble popup whose content is an HtmlTextView with default padding on all sides; each setText
 * builds a new text view that replaces the previous content.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.widget.TextView
import de.brilaro.cewe.applib.core.R

open class BubbleTextPopupWindow(context: Context) : BubblePopupWindow(context) {
    private fun createTextView(): TextView {
        return HtmlTextView(context).apply {
            context.resources.getDimensionPixelSize(R.dimen.defaultPadding).also {
                setPadding(it, it, it, it)
            }
        }
    }
    fun setText(text: CharSequence) {
        setContent(createTextView().apply {
            this.text = text
        })
    }
}
