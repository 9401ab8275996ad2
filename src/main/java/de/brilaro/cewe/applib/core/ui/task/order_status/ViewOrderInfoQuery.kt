package de.brilaro.cewe.applib.core.ui.task.order_status

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.order_status.util.BasicEditTextActionModeCallback
import de.brilaro.cewe.applib.core.ui.task.order_status.util.LastOrderFile
import de.brilaro.cewe.applib.core.ui.task.order_status.util.ORDER_ID_PATTERN
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.asyncInflate
import de.brilaro.core.concurrent.TriggerCondition

/**
 * An object to handle the order status
 *
 * @param context context of the app
 * @param attrs attributeset of the app
 * @param defStyleAttr styleset
 */
class ViewOrderInfoQuery @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // signaled once the layout has been inflated
    private var mLayoutInflated = TriggerCondition(TriggerCondition.Runner { runnable -> runnable.run() })
    var queryOrderStatusAction: ((String) -> Unit)? = null

    private var presetOrderId: String? = null

    // The ViewHolder
    private var vh: ViewHolder? = null

    private var lastCompleteOrderId: String? = null

    inner class ViewHolder(val layout: View) {
        private val mQueryLock = DebounceLock()

        init {
            // set the customized EditText information
            configureEditText()
            // set the queryOrderStatusAction
            this@ViewOrderInfoQuery.findViewById<ViewOrderInfoQuery>(R.id.query_view).queryOrderStatusAction = { orderID -> OrderInfoActivity.start(context, orderID) }

            // handle if the button is clicked
            layout.findViewById<Button>(R.id.select).setOnClickListener {
                tryDisposeQueryStatusAction()
            }

            // Disable the button until the input matches ORDER_ID_PATTERN.
            validateInput()

            // focus on the EditText with the ID #"edit_order_id"
            layout.findViewById<EditText>(R.id.edit_order_id).requestFocus()
        }

        /**
         * try to run the queryOrderStatusAction
         *
         * @return true if the queryOrderStatusAction has been run
         */
        internal fun tryDisposeQueryStatusAction(): Boolean {
            var result = false
            // Read the property once so the null check and the call see the same value.
            val queryStatus = queryOrderStatusAction

            if (isValidInput() && queryStatus != null) {

                // result is read right after tryDebounced returns. It is true only if the action
                // ran inside that call, and calls within 500 ms may be dropped.
                mQueryLock.tryDebounced(500L, Runnable {
                    queryStatus(inputOrderId)
                    result = true
                })
            }

            return result
        }


        /**
         * Return the current text of the EditText "edit_order_id"
         *
         * @return current text of the EditText
         */
        internal val inputOrderId: String
            get() = layout.findViewById<EditText>(R.id.edit_order_id).text.toString()

        private fun isValidInput(): Boolean {
            return ORDER_ID_PATTERN.matches(inputOrderId)
        }

        /**
         * disable the button if the input is no valid
         */
        internal fun validateInput() {
            layout.findViewById<Button>(R.id.select).isEnabled = isValidInput()
        }

        private fun configureEditText() {
            layout.findViewById<EditText>(R.id.edit_order_id).customSelectionActionModeCallback = BasicEditTextActionModeCallback()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The insertion action-mode callback only exists from API 23.
                layout.findViewById<EditText>(R.id.edit_order_id).customInsertionActionModeCallback = BasicEditTextActionModeCallback()
            }
            // Enter, Done or Next submits the input. The key event counts as handled only when the
            // action actually ran.
            layout.findViewById<EditText>(R.id.edit_order_id).setOnEditorActionListener { _, actionId, event -> (null != event && KeyEvent.KEYCODE_ENTER == event.keyCode || actionId in arrayOf(EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT)) && tryDisposeQueryStatusAction() }

            layout.findViewById<EditText>(R.id.edit_order_id).addTextChangedListener(object : TextWatcher {

                var mDashHasBeenAutomaticallySet = false

                // set when a single dash is being deleted
                var deleteBeforeDash = false
                var mDashHasBeenAutomaticallyDeleted = false

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // a single dash is being deleted
                    if (count == 1 && s[start] == '-')
                        deleteBeforeDash = true
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    if (s.contains('-') && !mDashHasBeenAutomaticallySet) {
                        // Case: Dash has been entered, not inserted automatically
                        if (s.length != 7 || s.indexOf('-') != 6) {
                            /*
                             * Case: Not valid position for a dash.
                             */
                            mDashHasBeenAutomaticallyDeleted = true
                            val dashIndex = s.indexOf('-')
                            // Dash-handling rule: a dash is only kept when the text is exactly
                            // seven characters with the dash at index 6, e.g. "123456-". Any other
                            // dash is removed here. The branch below then puts it back at index 6
                            // if more than five characters remain.
                            s.delete(dashIndex, dashIndex + 1)
                            deleteBeforeDash = false
                            mDashHasBeenAutomaticallyDeleted = false
                        }
                    }

                    /*
                     * Case: No dash in string.
                     */
                    if (!s.contains('-')) {
                        if (s.length > 5) {
                            // The insert re-enters afterTextChanged. While this flag is true, the
                            // nested call skips the typed-dash branch, so the inserted dash is not
                            // deleted again. Example: "1234567" becomes "123456-7".
                            mDashHasBeenAutomaticallySet = true
                            s.insert(6, "-")
                            mDashHasBeenAutomaticallySet = false
                        }

                        // remove the character before the deleted dash
                        if (deleteBeforeDash && !mDashHasBeenAutomaticallyDeleted) {
                            deleteBeforeDash = false
                            s.delete(5, 6)
                        }
                    }

                    validateInput()
                }
            })
        }


    }

    init {
        // Inflation is asynchronous. Calls made before it finishes are queued on mLayoutInflated instead
        // of touching the EditText.
        asyncInflate(this, R.layout.orderinfoquery) { view ->
            vh = ViewHolder(view)
            addView(view)
            // Signal only after vh is assigned, because queued blocks dereference vh!!.
            mLayoutInflated.signal()
        }
    }


    /**
     * Returns the current lastCompleteOrderId
     *
     * @return order id
     */
    val lastOrderId: String?
        get() = lastCompleteOrderId

    /**
     * set the current OrderID
     *
     * @param orderID order id
     */
    fun setPresetOrderId(orderID: String?) {
        // A null id leaves the current text untouched.
        orderID ?: return
        mLayoutInflated.then { vh!!.layout.findViewById<EditText>(R.id.edit_order_id).setText(orderID) }
    }

    /**
     * returns the current cursor position in the EditText
     *
     * @return cursor position
     */
    fun getCursorPosition(): Int {
        // Falls back to 1 until the layout is inflated.
        return vh?.layout?.findViewById<EditText>(R.id.edit_order_id)?.selectionStart ?: 1
    }


    /**
     * sets the text in EditText:
     *  - the "value" extra of the intent if it has not been handled yet, then the order info is opened
     *  - otherwise orderID, or the last order from file (which is then marked)
     *
     * @param intent open intent
     * @param orderID order id
     */
    fun setPresetOrderId(intent: Intent, orderID: String?) {

        val intentOrderId = intent.getStringExtra("value")
        val intentHandled = intent.getBooleanExtra("handled", false)
        var shouldMarkOrderIdFull = false

        var orderIdToShow = orderID
        var shouldStartActivity = false

        // -- Case: Data has NOT been handled yet
        if (!intentHandled && intentOrderId != null) {
            // Marks the intent handled, so later calls with the same Intent take the else branch
            // and do not open the activity again.
            intent.putExtra("handled", true)
            orderIdToShow = intentOrderId
            shouldStartActivity = true
        } else {

            if (orderIdToShow == null) {
                // -- PART 1 --: Displaying & Markup id
                // Get the order Id from file
                orderIdToShow = LastOrderFile.getLastOrderFromFile(context)
                // Mark the orderID when the order is fetched from the File
                shouldMarkOrderIdFull = orderIdToShow != null
            }
        }

        setPresetOrderId(orderIdToShow)

        if (shouldMarkOrderIdFull) {
            markOrderIdFull()
        }

        if (shouldStartActivity) {
            // Non-null here: it was taken from intentOrderId, which was checked above.
            OrderInfoActivity.start(context, orderIdToShow!!)
        }
    }

    /**
     * Select the whole OrderID once the layout is bound
     */
    fun markOrderIdFull() {

        mLayoutInflated.then { vh!!.layout.findViewById<EditText>(R.id.edit_order_id).selectAll() }

    }

    /**
     * Handle the preset savedOrderId and savedInput.
     *
     * @param savedOrderId saved order id
     * @param savedInput saved input
     */
    fun handleSavedInstances(savedOrderId: String?, savedInput: String?) {
        //  -- Case: No save has been performed yet
        if (savedInput == null) {
            // savedInput wins over savedOrderId. If both are null, the text stays unchanged.
            if (savedOrderId != null) {
                mLayoutInflated.then {
                    vh!!.layout.findViewById<EditText>(R.id.edit_order_id).setText(savedOrderId)
                }
            }
        } else {
            mLayoutInflated.then {
                vh!!.layout.findViewById<EditText>(R.id.edit_order_id).setText(savedInput)
            }
        }
    }

    /**
     * Returns the current OrderID  if there is a binding signal
     *
     * @return current order id
     */
    fun getcurrentOrderId(): String? {
        // Returns null until the layout has been inflated.
        return if (mLayoutInflated.isSignaled) {
            vh!!.layout.findViewById<EditText>(R.id.edit_order_id).editableText.toString()
        } else null
    }
}
