/*
 * Shows a fixed grid of device-name suggestion cells, fills it from a device-name lookup, and
 * tracks which cell the user picked. Construction reads the styled attributes, then initLayout
 * builds the rows and cells, and onMeasure sizes each row. setSuggestionsFromQuery runs the lookup
 * through getViewThreads(this).switchThread, and setSuggestions then writes the cells through its
 * main runner. mInitDevice and mSelectedDevice are shared between filling and clicking, so
 * setInitAndCurrentDevice should be called before a query for the first slot and the highlight to
 * reflect them.
 */
package de.brilaro.applib_mobilecase.device_selection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.cewe.applib.core.utils.Compat
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.wci.WCI
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.lang.InterruptedRuntimeException
import de.brilaro.dsError.UtilDSError
import java.util.concurrent.Callable

/**
 * Presentation:
 *
 * ---------------------------
 * | Sug 1    | Sug 2        |
 * ---------------------------
 * | Sug 3    | Sug 4        |
 * ---------------------------
 * | Sug 5    | Sug 6        |
 * ---------------------------
 *
 * attrs
 *     numSuggestions Anzahl von Einträgen, die immer sichtbar sind
 *     numColumns Anzahl von Spalten, die immer sichtbar sind
 *     suggestion_max_width
 *
 */
open class ViewDeviceSelectionSuggestions @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    protected var wci: WCI
    protected var numColumns: Int = 0
    protected var numSuggestions: Int = 0
    protected var suggestionMaxWidth: Int = 0
    protected var mInitDevice: String? = null
    protected var mSelectedDevice: String? = null
    protected lateinit var layout: LinearLayout
    protected lateinit var layoutRows: Array<LinearLayout>
    protected lateinit var suggestionViews: Array<View>
    protected val suggestion_text_id = R.id.device_selection_suggestion_text
    protected var suggestionsPerRow: Int = 0


    var callback: Listener? = null

    init {
        try {
            wci = WCIFactory.createWCI(context)
            // Values missing from the XML come from DefaultDeviceSelectionStyle; the literals 6, 2
            // and 500 px apply only when neither source sets them.
            val a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewDeviceSelectionSuggestions, defStyleAttr, R.style.DefaultDeviceSelectionStyle)
            try {
                numSuggestions = a.getInt(R.styleable.ViewDeviceSelectionSuggestions_numSuggestions, 6)
                numColumns = a.getInt(R.styleable.ViewDeviceSelectionSuggestions_numColumns, 2)
                suggestionMaxWidth = a.getDimensionPixelSize(R.styleable.ViewDeviceSelectionSuggestions_suggestion_max_width, 500)
            } finally {
                a.recycle()
            }
            initLayout()
        } catch (e: InterruptedException) {
            throw InterruptedRuntimeException(e)
        }
    }

    protected fun initLayout() {
        layout = LayoutInflater.from(getContext()).inflate(R.layout.device_selection_suggestions, this, false) as LinearLayout
        addView(layout)

        // Ceiling division: 6 suggestions in 2 columns gives (6+1)/2 = 3 rows, and 5 suggestions
        // also gives 3 rows.
        val rowCount = (numSuggestions + numColumns - 1) / numColumns
        layoutRows = Array(rowCount) {
            val linearLayout = LinearLayout(getContext())
            linearLayout.orientation = LinearLayout.HORIZONTAL
            layout.addView(linearLayout)
            linearLayout
        }
        // Cells per row is recomputed from the row count, so it can differ from numColumns: 5
        // suggestions with 4 columns gives 2 rows and ceil(5/2) = 3 cells per row.
        suggestionsPerRow = Math.ceil(numSuggestions * 1.0 / layoutRows.size).toInt()
        val defaultPaddingDefault = getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding)
        suggestionViews = Array(numSuggestions) {
            // Integer division picks the row: with 2 cells per row, index 3 goes into row 1.
            val linearLayout = layoutRows.get(it / suggestionsPerRow)
            val suggestion = LayoutInflater.from(getContext()).inflate(R.layout.device_selection_suggestion, linearLayout, false)
            // The same layout is inflated for every cell, so each cell gets a fresh id to keep the
            // ids distinct.
            suggestion.setId(Compat.generateViewId())
            linearLayout.addView(suggestion)
            suggestion.setOnClickListener { onClickSuggestion(it) }
            // Every cell except the first in its row gets the default padding as a left gap.
            if (it % suggestionsPerRow != 0) {
                val params = suggestion.getLayoutParams() as ViewGroup.MarginLayoutParams

                params.leftMargin = defaultPaddingDefault
            }
            suggestion
        }


    }

    /**
     * Deselects every cell first, so at most one cell is selected. It stores the tapped text,
     * notifies the listener and hides the soft keyboard.
     */
    protected fun onClickSuggestion(v: View) {
        for (sug in suggestionViews) {
            sug.setSelected(false)
        }
        v.setSelected(true)
        mSelectedDevice = v.findViewById<TextView>(suggestion_text_id).getText().toString()
        val imm : InputMethodManager = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        callback?.onNewSuggestions()
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        var padding: Int = 0
        padding += getPaddingLeft()
        padding += getPaddingRight()
        padding += layout.paddingLeft
        padding += layout.paddingRight
        val windowWidth = specWidth - padding
        // Example: a 1000 px spec minus 40 px padding leaves 960, which is 480 per slot with 2 per
        // row. That is under the default 500, so rows become 960 wide. With 1200 px, the slot is
        // 580, capped to 500, and rows are 1000 wide.
        val slotWidth = windowWidth / suggestionsPerRow
        val cellWidth = Math.min(slotWidth, suggestionMaxWidth)

        for (row in layoutRows) row.layoutParams.width = cellWidth * suggestionsPerRow

        // Row widths are set before super.onMeasure so that the children are measured with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    protected fun setSuggestions(suggestions: Array<String>, searchEmpty: Boolean) {
        getViewThreads(this).main {
            // shift into the suggestions while the initial device occupies the first slot
            var offset = 0
            for (index in suggestionViews.indices.withIndex()) {
                val suggestion = suggestionViews.get(index.index)
                if (index.index < suggestions.size) {
                    val i = index.index
                    // With an empty search and a known initial device, slot 0 shows that device
                    // and offset becomes 1, so later slots read one suggestion back.
                    if (i == 0 && searchEmpty && mInitDevice != null) {
                        suggestion.findViewById<TextView>(suggestion_text_id).setText(mInitDevice)
                        offset++
                    } else {
                        // skip the initial device if it is also the first suggestion
                        if (offset == 1 && suggestions[i - offset] == mInitDevice) {
                            offset--
                        }

                        suggestion.findViewById<TextView>(suggestion_text_id).setText(suggestions[i - offset])
                    }

                    suggestion.setVisibility(VISIBLE)
                    // The highlight is restored by matching each cell's text against
                    // mSelectedDevice.
                    suggestion.setSelected(suggestion.findViewById<TextView>(suggestion_text_id).getText() == mSelectedDevice)
                } else {
                    // INVISIBLE rather than GONE keeps the empty cells' space, so the grid keeps
                    // its size.
                    suggestion.setVisibility(INVISIBLE)
                    suggestion.setSelected(false)
                }
            }
        }


    }

    /**
    @param init: device name or null

    @param selected : the current selected device name or null
     */
    fun setInitAndCurrentDevice(init: String?, selected: String?) {
        // Only stored here; the values take effect at the next setSuggestions or click.
        mInitDevice = init
        mSelectedDevice = selected
    }


    @Synchronized
    fun setSuggestionsFromQuery(element: String?) {
        var query = element

        // A query shorter than 3 characters, such as "ab", is treated as no query, which sets
        // searchEmpty and lets the initial device take slot 0.
        if (query != null && query.length < 3) query = null
        val searchEmpty = query == null
        val searchQuery = query
        getViewThreads(this).switchThread {
            try {
                UtilDSError.handle(getContext(), true, Callable {
                    // The lookup runs inside UtilDSError.handle. setSuggestions posts its own cell
                    // update, and the listener is notified afterwards through the main runner.
                    val suggestions = wci.getDeviceNames(searchQuery)
                    setSuggestions(suggestions, searchEmpty)
                    getViewThreads(this).main {
                        callback?.onNewSuggestions()
                    }
                })
            } catch (e: Throwable) {
                // Failures whose trace contains an interrupt are dropped silently. Any other
                // failure is passed to onError through the main runner.
                if (!Interrupt.traceContainsInterrupt(e)) {
                    getViewThreads(this).main {
                        onError(e)
                    }

                }
            }
        }
    }


    /**
     * Returns the text of the last selected cell, or null if no cell is selected.
     */
    fun getSelectedSuggestion(): String? {
        var result: String? = null
        for (suggestion in suggestionViews) {
            if (suggestion.isSelected()) result = suggestion.findViewById<TextView>(suggestion_text_id).getText() as String?
        }
        return result
    }

    /**
     * Callbacks for a failed lookup, and for both a finished lookup and a tapped cell.
     */
    interface Listener {
        fun onError(err: Throwable)
        fun onNewSuggestions()
    }

    /**
     * Forwards to the listener and does nothing if no listener is set.
     */
    protected fun onError(err: Throwable) {
        callback?.onError(err)
    }
}
