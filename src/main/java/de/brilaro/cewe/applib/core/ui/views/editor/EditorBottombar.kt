/*
 * Inflates the editor bottom bar layout into itself and looks up its five buttons. Each button is
 * filed under a ButtonShorthand key in an EnumMap, so callers attach listeners, change visibility
 * or fetch a button by key instead of by view id.
 */
package de.brilaro.cewe.applib.core.ui.views.editor

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import de.brilaro.cewe.applib.core.R

import java.util.EnumMap

class EditorBottombar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class ButtonShorthand {
        DONE, CANCEL, ROTATE, SWAP, SHOWHIDE
    }

    // layout
    private lateinit var mDone: ImageButtonWithText
    private lateinit var mCancel: ImageButtonWithText
    private lateinit var mRotate: ImageButtonWithText
    private lateinit var mSwap: ImageButtonWithText
    private lateinit var mShowHide: ImageButtonWithText
    /**
     * Filled once in init with all five keys. setListener and setVisibility skip a missing key,
     * while getButton throws on one.
     */
    private val mMapViews = EnumMap<ButtonShorthand, ImageButtonWithText>(ButtonShorthand::class.java)

    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.editor_bottombar, this)
        mDone = findViewById(R.id.case_editor_button_done)
        mCancel = findViewById(R.id.case_editor_button_cancel)
        mRotate = findViewById(R.id.case_editor_button_rotate)
        mSwap = findViewById(R.id.case_editor_button_swap)
        mShowHide = findViewById(R.id.case_editor_button_showhide_overlay)
        mMapViews[ButtonShorthand.DONE] = mDone
        mMapViews[ButtonShorthand.CANCEL] = mCancel
        mMapViews[ButtonShorthand.ROTATE] = mRotate
        mMapViews[ButtonShorthand.SWAP] = mSwap
        mMapViews[ButtonShorthand.SHOWHIDE] = mShowHide
    }

    fun setListener(button: ButtonShorthand, listener: View.OnClickListener){
        mMapViews[button]?.setOnClickListener(listener)
    }

    /**
     * An overload taking a key; View.setVisibility(Int) still applies to the whole bar.
     */
    fun setVisibility(button: ButtonShorthand, visibility: Int){
        mMapViews[button]?.visibility = visibility
    }

    fun getButton(button: ButtonShorthand) = mMapViews[button]!!
}
