package de.brilaro.cewe.applib.core.ui.form

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

/**
 * A spinner with its hint (what is chosen) above it, like the app's text fields.
 */
open class SpinnerWithHint @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val hintView = TextView(context)
    private val spinner = Spinner(context)

    init {
        orientation = VERTICAL
        hintView.alpha = 0.7f
        addView(hintView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(spinner, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setHint(hint: CharSequence?) {
        hintView.text = hint
    }

    fun setHint(resId: Int) {
        hintView.setText(resId)
    }

    fun setAdapter(adapter: SpinnerAdapter?) {
        spinner.adapter = adapter
    }

    /**
     * Selects the item at the position; a position outside the items (-1 for an item not in the
     * list) leaves the selection as it is.
     */
    fun setSelection(position: Int) {
        val count = spinner.adapter?.count ?: 0
        if (position in 0 until count) {
            spinner.setSelection(position)
        }
    }

    fun getSelectedItem(): Any? = spinner.selectedItem

    fun getSelectedItemPosition(): Int = spinner.selectedItemPosition

    fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener?) {
        spinner.onItemSelectedListener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        spinner.isEnabled = enabled
    }
}
