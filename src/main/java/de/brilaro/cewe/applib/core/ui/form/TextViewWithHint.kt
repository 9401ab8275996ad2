/*
 * Stacks two child text views in a vertical layout, a hint dimmed to 70% opacity above the shown
 * text, each as wide as the layout; every setter and the getter only forwards to one of the two
 * children.
 */
package de.brilaro.cewe.applib.core.ui.form

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A text that can't be edited, with its hint (what it is) above it, like the app's text fields.
 */
class TextViewWithHint @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val hintView = TextView(context)
    private val textView = TextView(context)

    init {
        orientation = VERTICAL
        hintView.alpha = 0.7f
        // The hint is added first so it sits above the text; both views exist already, since field
        // initializers run before this block.
        addView(hintView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setHint(hint: CharSequence?) {
        hintView.text = hint
    }

    fun setHint(resId: Int) {
        hintView.setText(resId)
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    /**
     * resId must name a string resource, or TextView.setText throws.
     */
    fun setText(resId: Int) {
        textView.setText(resId)
    }

    fun getText(): CharSequence = textView.text
}
