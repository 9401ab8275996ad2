/*
 * A TextInputLayout that wraps its EditText child, clears the error whenever the text is edited or
 * the field gains focus, and reports focus loss to inputDoneListener as finished input. Setters
 * that configure the EditText pass their work to deferredEditText.then, and addView sets that
 * value once an EditText child arrives. Input filters are swapped by type, so the length limit and
 * the emoji filter can each be changed without removing the other. Saved state bundles the
 * EditText state together with the layout's own state.
 */
package de.brilaro.cewe.applib.core.ui.form

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.UtilEmojiCleaner
import de.brilaro.core.concurrent.TriggerValue
import std.Procedure

class TextInputWithHint : TextInputLayout, IErrorSettable {
    interface OnInputDoneListener {
        fun onInputDone(view: View)
    }

    var inputDoneListener: OnInputDoneListener? = null

    /**
     * Holds the EditText child once addView receives it.
     */
    private val deferredEditText = TriggerValue<EditText>()
    private var preserveErrorSpacing = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextInputWithHint, 0, 0)
        val disallowEmoji = a.getBoolean(R.styleable.TextInputWithHint_disallowEmoji, false)
        // Runs during construction, before any child is added, so the filter goes through
        // deferredEditText rather than editText.
        setDisallowEmoji(disallowEmoji)
        preserveErrorSpacing = a.getBoolean(R.styleable.TextInputWithHint_preserveErrorSpacing, false)
        a.recycle()
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is EditText) {
            child.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                        // Every edit clears the error through the overridden setError below.
                        setError(null)
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable) {}
                }
            )
            child.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        this@TextInputWithHint.error = null
                    } else {
                        // The listener receives this layout, not the EditText that lost focus.
                        inputDoneListener?.onInputDone(this@TextInputWithHint)
                    }
                }
            }
            deferredEditText.set(child)
        }
        super.addView(child, index, params)
    }

    override fun setError(error: CharSequence?) {
        // beforeTextChanged passes null on every keystroke, so an unchanged error returns early
        // instead of toggling isErrorEnabled each time.
        if (getError() != error) {
            if (!preserveErrorSpacing && error == null) {
                // Disabling the error collapses the space reserved for it; with
                // preserveErrorSpacing that space stays.
                isErrorEnabled = false
            }
            super.setError(error)
        }
    }

    fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
        deferredEditText.then(Procedure { editText -> editText.setOnEditorActionListener(l) })
    }

    fun setText(text: CharSequence?) {
        deferredEditText.then(Procedure { editText ->
            val wasHintAnimationEnabled = isHintAnimationEnabled
            // Animation is off while the text is set, so the hint moves straight to its place; the
            // previous setting is restored afterwards.
            isHintAnimationEnabled = false
            editText.setText(text)
            isHintAnimationEnabled = wasHintAnimationEnabled
        }
        )
    }

    /**
     * Reads the layout's editText directly, so it returns an empty string until the child exists.
     */
    fun getText() = editText?.text?.toString() ?: ""

    fun addTextChangedListener(watcher: TextWatcher?) {
        deferredEditText.then(Procedure { editText -> editText.addTextChangedListener(watcher) })
    }

    // Replaces every filter of type T with the given one; a null instance just removes them.
    private inline fun <reified T : InputFilter> setTypedFilter(instance: T?) {
        deferredEditText.then(Procedure { editText ->
            val oldFilters = ArrayList(listOf(*editText.filters).filter { it !is T })
            editText.filters = (oldFilters + listOfNotNull(instance)).toTypedArray()
        })
    }

    fun setMaxTextLength(maxTextLength: Int) {
        // A negative value removes any length limit, while 0 allows no text at all.
        val newFilter = if (maxTextLength >= 0) InputFilter.LengthFilter(maxTextLength) else null

        setTypedFilter(newFilter)
    }

    fun setInputType(type: Int) {
        deferredEditText.then(Procedure<EditText> { editText -> editText.inputType = type })
    }

    fun setImeOptions(imeOptions: Int) {
        deferredEditText.then(Procedure<EditText> { editText -> editText.imeOptions = imeOptions })
    }

    fun setFocusNext(next: View) {
        deferredEditText.then(Procedure<EditText> { editText ->
            editText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Only the Next action is consumed; other actions return false and keep their
                    // default handling. This replaces any listener set earlier by
                    // setOnEditorActionListener or setFocusDone.
                    next.requestFocus()
                    true
                } else {
                    false
                }
            })
        }
        )
    }

    fun setFocusDone() {
        deferredEditText.then(Procedure<EditText> { editText ->
            editText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                UtilsAndroid.closeKeyboard(context, v.windowToken)
                true
            })
        }
        )
    }

    fun setSingleLine(isSingleLine: Boolean) {
        deferredEditText.then(Procedure<EditText> { editText -> editText.setSingleLine(isSingleLine) })
    }

    override fun setMinWidth(minWidth: Int) {
        // Applies the minimum width to the EditText instead of the layout.
        deferredEditText.then(Procedure<EditText> { editText -> editText.minWidth = minWidth })
    }

    fun setEllipsize(where: TextUtils.TruncateAt?) {
        deferredEditText.then(Procedure<EditText> { editText -> editText.ellipsize = where })
    }

    fun setDisallowEmoji(disallow: Boolean) {
        val newFilter = if (disallow) EmojiFilter() else null
        setTypedFilter(newFilter)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        // The keys "editText" and "super" must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("editText", editText?.onSaveInstanceState())
        bundle.putParcelable("super", super.onSaveInstanceState())
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Throws IllegalStateException unless the state is the Bundle built by
        // onSaveInstanceState.
        check(state is Bundle)

        // If no EditText exists yet, its saved state is dropped.
        editText?.onRestoreInstanceState(state.getParcelable("editText"))
        super.onRestoreInstanceState(state.getParcelable("super"))
    }


    internal class EmojiFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
            // Always returns the cleaned text of the source range, which then replaces the
            // inserted input, even when nothing was removed.
            return UtilEmojiCleaner.withoutEmojis(source.subSequence(start, end))
        }
    }
}
