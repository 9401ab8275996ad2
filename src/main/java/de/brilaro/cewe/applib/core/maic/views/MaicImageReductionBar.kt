/*
 * A frame view that switches between a loading panel and a reduction panel holding a seek bar, all
 * inflated from its own layout in init. The three state methods record the state and toggle the
 * two containers, and each also makes the whole bar visible again. selectionChanged hides the bar
 * unless it is still loading. The view starts in the loading state because init ends by calling
 * loading().
 */
package de.brilaro.cewe.applib.core.maic.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import de.brilaro.cewe.applib.core.R

class MaicImageReductionBar @JvmOverloads constructor(
    context: Context,
    attributeset: AttributeSet? = null,
    defStyle: Int = 0)
    : FrameLayout(context, attributeset, defStyle) {

    private val loadingContainer: View
    private val reductionContainer: View
    val seekBar: SeekBar
    /**
     * Only the state methods below change it; init sets Loading through loading().
     */
    var state = State.Loading
        private set

    enum class State {
        Loading, Error, Success
    }

    init {
        View.inflate(context, R.layout.maic_image_reduction_bar, this)
        loadingContainer = (findViewById(R.id.maic_reduction_bar_loading_container))
        reductionContainer = (findViewById(R.id.maic_reduction_bar_reduction_container))
        seekBar = (findViewById(R.id.maic_reduction_bar_reduction_seekbar))

        loading()
    }

    fun selectionChanged() {
        if (state !== State.Loading) {
            visibility = View.GONE
        }
    }

    fun loading() {
        state = State.Loading
        loadingContainer.visibility = View.VISIBLE
        reductionContainer.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun error() {
        state = State.Error
        // Error shows the same panels as loading; only the recorded state differs.
        loadingContainer.visibility = View.VISIBLE
        reductionContainer.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun success() {
        state = State.Success
        loadingContainer.visibility = View.GONE
        reductionContainer.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }
}
