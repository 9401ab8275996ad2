package de.brilaro.cewe.applib.core.ui.form

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A button of a form that shows a spinner instead of its text while its request runs.
 */
class ButtonWithLoadingIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class ViewState {
        /** Clickable, showing its text. */
        ENABLED,

        /** Not clickable, showing its text. */
        DISABLED,

        /** Not clickable, showing the spinner while the request runs. */
        DISABLED_LOADING
    }

    private val button = Button(context, attrs)
    private val progress = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = View.GONE
    }

    private val textColors = button.textColors

    private var state: ViewState = ViewState.ENABLED

    fun getViewState(): ViewState = state

    init {
        // the attributes (text, style) of the layout go to the inner button
        button.id = View.NO_ID
        addView(button, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(progress, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setViewState(state: ViewState) {
        this.state = state
        button.isEnabled = state == ViewState.ENABLED
        val loading = state == ViewState.DISABLED_LOADING
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        // keeps the button's size while the spinner covers it
        button.setTextColor(if (loading) textColors.withAlpha(0) else textColors)
    }

    fun setText(text: CharSequence?) {
        button.text = text
    }

    fun setText(resId: Int) {
        button.setText(resId)
    }

    fun getText(): CharSequence = button.text

    override fun setOnClickListener(listener: OnClickListener?) {
        button.setOnClickListener(listener)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setViewState(if (enabled) ViewState.ENABLED else ViewState.DISABLED)
    }
}
