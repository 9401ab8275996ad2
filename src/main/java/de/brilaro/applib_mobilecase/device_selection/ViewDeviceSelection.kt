/*
 * A loading frame that inflates its device search layout asynchronously, then wires together a
 * text field, a suggestion list and an apply button. Typing refreshes the suggestions on the main
 * thread. New suggestions enable the apply button only while one is selected, and apply reports
 * the selected name to the listener. Because the layout arrives later, calls that touch the inner
 * views are queued on mLoaded and run after the signal, while getSelectedDevice returns null until
 * then. Suggestion errors go straight to the listener.
 */
package de.brilaro.applib_mobilecase.device_selection

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import de.brilaro.applib_mobilecase.R
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.utils.ViewThreads
import de.brilaro.core.concurrent.TriggerCondition

open class ViewDeviceSelection @JvmOverloads constructor(context: Context, attrs: AttributeSet?= null, defStyle:Int = 0 ) :
    LoadingFrame(context, attrs, defStyle) {

    /**
     * Supplies the thread group for the asynchronous init and the main-thread posting used by the
     * text watcher and mLoaded.
     */
    protected val mTG = ViewThreads(this)
    // actions queued before the layout is inflated run on the main thread once it is signaled
    protected val mLoaded: TriggerCondition = TriggerCondition { mTG.main(it) }

    /**
     * These are assigned only inside the asynchronous init; reading one before mLoaded is signaled
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var mLayout: View
    protected lateinit var mEditText: EditText
    protected lateinit var mSuggestions: ViewDeviceSelectionSuggestions
    protected lateinit var mApplyButton: View

    /**
     * May be null, in which case apply and error events are dropped; it is read when an event
     * fires, so setting it after construction still works.
     */
    var listener: Listener? = null

    init {
        UIController.asyncViewInitAtRuntime(mTG.threadGroup, this, object : Runnable {
            override fun run() {
                mLayout = LayoutInflater.from(context)
                    .inflate(R.layout.device_selection_layout, this@ViewDeviceSelection, false)
                mSuggestions = mLayout.findViewById(R.id.device_selection_suggestions)
                mSuggestions.setSuggestionsFromQuery(null)
                mSuggestions.callback = object : ViewDeviceSelectionSuggestions.Listener {
                    override fun onError(t: Throwable) {
                        listener?.onError(t)
                    }

                    override fun onNewSuggestions() {
                        // Queued on mLoaded because suggestions can arrive before mApplyButton is
                        // assigned further down. For example, a result with no selected suggestion
                        // disables the button.
                        mLoaded.then(object : Runnable {
                            override fun run() {
                                val selectedSuggestion = mSuggestions.getSelectedSuggestion()
                                mApplyButton.isEnabled = selectedSuggestion != null
                            }
                        })
                    }
                }
                mEditText = mLayout.findViewById(R.id.device_selection_edittext)
                mEditText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                        // The posted task reads the field's text when it runs, not the changed
                        // text s, so a quick burst of keystrokes may query the latest text several
                        // times.
                        mTG.main(object : Runnable {
                            override fun run() {
                                mSuggestions.setSuggestionsFromQuery(mEditText.text.toString())
                            }
                        })
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
                mApplyButton = mLayout.findViewById(R.id.device_selection_apply)
                mApplyButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Does nothing when no suggestion is selected, so the listener only ever
                        // receives a non-null name.
                        val selectedSuggestion = mSuggestions.getSelectedSuggestion()
                        if (selectedSuggestion != null) {
                            listener?.onApply(selectedSuggestion)
                        }
                    }
                })

                // The signal comes after every lateinit field is assigned, so queued actions such
                // as setInitAndCurrentDevice and restored state find complete views.
                mLoaded.signal()
                switchToView(mLayout, null)
            }
        })
    }


    /**
     * Queued like the other setters, so a query set before inflation is applied once the
     * suggestions view exists.
     */
    protected fun setDeviceQuery(query:String){
        mLoaded.then(object:Runnable{
            override fun run() {
                mSuggestions.setSuggestionsFromQuery(query)
            }

        })
    }

    /**
     * Returns null both before the layout is inflated and when no suggestion is selected.
     */
    fun getSelectedDevice(): String? {
        if (!mLoaded.isSignaled()) {
            return null
        }

        return mSuggestions.getSelectedSuggestion()
    }

    fun setInitAndCurrentDevice(deviceInit: String?, deviceCurrent: String?) {
        mLoaded.then(object : Runnable {
            override fun run() {
                mSuggestions.setInitAndCurrentDevice(deviceInit, deviceCurrent)
            }
        })
    }

    /**
     * Deferred until the layout has been inflated, because restoring earlier would find none of
     * its views.
     */
    override fun restoreHierarchyState(container: SparseArray<Parcelable>?) {
        mLoaded.then(object : Runnable {
            override fun run() {
                super@ViewDeviceSelection.restoreHierarchyState(container)
            }
        })
    }

    /**
     * onApply receives the selected suggestion string, and onError receives errors forwarded from
     * the suggestions list.
     */
    interface Listener {
        fun onApply(deviceMarketingName: String)
        fun onError(t: Throwable)
    }
}
