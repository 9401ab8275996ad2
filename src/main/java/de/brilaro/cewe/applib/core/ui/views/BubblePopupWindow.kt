/*
 * Shows caller-supplied content inside a rounded bubble with a downward arrow as a popup at an
 * anchor view, dimming the window behind it. The bubble layout is created lazily and reused across
 * showings. A new popup is created on each show and cleared on dismiss, so visibility follows
 * whether that popup exists and is showing. The toggle listener is called with true after each
 * show and with false from the popup's dismiss listener.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.daasuu.bl.ArrowDirection
import com.daasuu.bl.BubbleLayout
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.android.core.utils.UtilPopup

open class BubblePopupWindow(val context: Context) {
    private val mBubbleLayout by lazy {
        BubbleLayout(context).apply {
            setCornersRadius(UIProperties.dipToSubPix(10f))
            setArrowDirection(ArrowDirection.BOTTOM)
        }
    }

    private var mPopupWindow: PopupWindow? = null
    private var mOnToggleListener: OnToggleListener? = null
    private var mHasContent: Boolean = false

    fun hasContent(): Boolean = mHasContent

    fun setContent(content: View) {
        // Only one content view is kept: earlier children are removed before the new one is added.
        mBubbleLayout.removeAllViewsInLayout()
        mBubbleLayout.addView(content)
        mHasContent = true
    }

    /**
     * Replaces any earlier click listener on the bubble; if dismissal is requested, it happens
     * before the listener runs.
     */
    fun setContentOnClickListener(dismissWhenClicked: Boolean, listener: View.OnClickListener?) {
        mBubbleLayout.setOnClickListener { view ->
            if (dismissWhenClicked) {
                mPopupWindow?.dismiss()
            }
            listener?.onClick(view)
        }
    }

    fun toggle(anchor: View) {
        if (isVisible) {
            dismiss()
        } else {
            show(anchor)
        }
    }

    fun show(anchor: View) {
        // Negative x offset of the arrow position plus half the arrow width, e.g. position 40 and
        // width 10 give -45.
        val xOffset = 0 - (mBubbleLayout.arrowPosition + mBubbleLayout.arrowWidth / 2).toInt()
        // A popup already exists, so a second show does nothing.
        mPopupWindow?.also { return }

        mPopupWindow = UtilPopup.showCancelablePopup(anchor, Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                mBubbleLayout, Gravity.BOTTOM or Gravity.START, xOffset, 0)

        mOnToggleListener?.onToggled(true)

        var rootView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // this is the actual PopupWindow container view on Android M and above
            mPopupWindow!!.contentView.rootView
        } else {
            // on older versions use the content view; the dim is set on the rootView's parent
            mPopupWindow!!.contentView
        }

        // Below Android M with a background set, the window's view is one level above the chosen
        // root, so its parent is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mPopupWindow!!.background != null) {
            rootView = rootView.parent as View
        }

        // to actually have dim, window should have FLAG_DIM_BEHIND and dimAmount set
        val wm = mPopupWindow!!.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = rootView.layoutParams as WindowManager.LayoutParams
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND or params.flags or 0x40000000
        params.dimAmount = 0.5f
        // The changed params only take effect once they are pushed back through the window
        // manager.
        wm.updateViewLayout(rootView, params)

        // Clearing mPopupWindow here lets the next show build a fresh popup and makes isVisible
        // false.
        mPopupWindow!!.setOnDismissListener {
            mOnToggleListener?.onToggled(false)
            mPopupWindow = null
        }
    }

    fun dismiss() {
        mPopupWindow?.dismiss()
    }

    val isVisible
        get() = mPopupWindow?.isShowing ?: false

    fun setOnToggleListener(onToggleListener: (Boolean)->Unit) {
        setOnToggleListener(object : OnToggleListener {
            override fun onToggled(toggled: Boolean) {
                onToggleListener(toggled)
            }
        })
    }

    fun setOnToggleListener(onToggleListener: OnToggleListener) {
        mOnToggleListener = onToggleListener
    }

    interface OnToggleListener {
        fun onToggled(toggled: Boolean)
    }
}
