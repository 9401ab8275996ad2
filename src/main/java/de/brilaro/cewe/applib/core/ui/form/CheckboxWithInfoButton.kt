package de.brilaro.cewe.applib.core.ui.form

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A check box of a form with its text, and an info button after it that explains the choice.
 * The info button shows only while a listener is set.
 */
class CheckboxWithInfoButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val checkBox = CheckBox(context)
    private val infoButton = TextView(context).apply {
        // a round "i" in the text colour of the check box
        text = "\u24D8"
        textSize = 20f
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    private var checkedChangedAction: Runnable? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(checkBox, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        addView(infoButton, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        checkBox.setOnCheckedChangeListener { _, _ -> checkedChangedAction?.run() }
    }

    /**
     * The text of the check box.
     */
    fun setHint(hint: CharSequence?) {
        checkBox.text = hint
    }

    /**
     * Runs whenever the box is checked or unchecked, by the user or by setChecked.
     */
    fun setCheckedChangedAction(action: Runnable?) {
        checkedChangedAction = action
    }

    fun setInfoButtonListener(listener: OnClickListener?) {
        infoButton.setOnClickListener(listener)
        infoButton.visibility = if (listener != null) View.VISIBLE else View.GONE
    }

    fun isChecked(): Boolean = checkBox.isChecked

    fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        checkBox.isEnabled = enabled
        infoButton.isEnabled = enabled
    }
}
