/*
 * Shows the image drawable with a gradient applied over it. Each image setter converts the current
 * drawable to a bitmap, layout sizes the gradient to the view, and onDraw passes the gradient and
 * the normal image drawing to UtilDrawable.drawMultWithMask. onDraw draws nothing while no bitmap
 * is held. When a drawable has no intrinsic size, the conversion waits until the next draw and
 * then uses the view's width and height.
 */
package de.brilaro.applib.eventbox.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap

import de.brilaro.cewe.applib.core.utils.UtilDrawable

import java.util.concurrent.atomic.AtomicBoolean

class ImageViewWithTransparency @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val mPaint = Paint()
    /**
     * Set by the image setters when toBitmap fails and reset by onDraw with getAndSet, so the
     * view-sized conversion runs once per failed update.
     */
    private lateinit var mNeedsMeasurements: AtomicBoolean

    private var mImageBitmap: Bitmap? = null

    private var mOrientation: GradientDrawable.Orientation? = null
    /**
     * Defaults to a bottom-to-top gradient from a fully transparent stop to two opaque white
     * stops; setGradientPercentage is the only other place that replaces it.
     */
    private var mGradient: Drawable? = null

    init {
        mNeedsMeasurements = AtomicBoolean(false)
        val colors = intArrayOf(
            Color.parseColor("#00FFFFFF"),
            Color.parseColor("#FFFFFFFF"),
            Color.parseColor("#FFFFFFFF")
        )
        mGradient = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Keeps the gradient covering the whole view after every layout; a gradient built later by
        // setGradientPercentage gets its bounds only here.
        mGradient?.setBounds(0, 0, width, height)
    }

    /**
     * Called after the superclass has stored the new drawable, so a null drawable clears the
     * bitmap and onDraw then draws nothing.
     */
    private fun updateImageBitmap() {
        try {
            mImageBitmap = this.drawable?.toBitmap()
        } catch (ex: IllegalArgumentException) {
            // drawable has no intrinsic size yet; render it with the view size on the next draw
            mNeedsMeasurements.set(true)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        updateImageBitmap()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateImageBitmap()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateImageBitmap()
    }

    fun setGradientOrientation(orientation: GradientDrawable.Orientation) {
        mOrientation = orientation
    }

    /**
     * Has an effect only after setGradientOrientation has been called; it rebuilds the gradient
     * with that orientation and the same three colour stops.
     */
    fun setGradientPercentage(percentage: Float) {
        mOrientation?.let {
            val colors = intArrayOf(
                Color.parseColor("#00FFFFFF"),
                Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FFFFFFFF")
            )
            mGradient = GradientDrawable(it, colors)
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // Example: a drawable with no intrinsic size in a 300x200 view is converted here to a
        // 300x200 bitmap, only once, because the flag is reset atomically.
        if (mNeedsMeasurements.getAndSet(false)) {
            mImageBitmap = drawable?.toBitmap(width, height)
        }
        mImageBitmap?.let {
            UtilDrawable.drawMultWithMask(width, height, mGradient, canvas) {
                // Clears the canvas to transparent so that nothing drawn earlier on it mixes with
                // the image the superclass draws next.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                super.onDraw(canvas)
            }
        }
    }

}
