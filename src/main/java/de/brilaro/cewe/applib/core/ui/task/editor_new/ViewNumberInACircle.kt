/*
 * Draws a text view on top of two concentric filled circles, giving a ring around the text. The
 * outer disc uses the theme's textColorPrimary, and the inner disc, inset by the ring width, uses
 * textColorPrimaryInverse. Each constructor calls init to read these colours and set up the
 * paints. draw then paints both circles before the text, so the text sits on top. The whole view
 * is drawn at 70% opacity.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class ViewNumberInACircle : AppCompatTextView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        init()
    }

    constructor(
        context: Context,
        set: AttributeSet?,
        i: Int,
    ) : super(context, set, i) {
        init()
    }

    private var mCircleRad = 0F // radius of the circle
    private var mCircleX = 0F // x offset of the circle
    private var mCircleY = 0F // y offset of the circle
    /**
     * Width of the visible ring in pixels: the inner circle's radius is this much smaller than the
     * outer one.
     */
    private var mCircleThickness = 0F
    private lateinit var mOuterCircle: Paint
    private lateinit var mInnerCircle: Paint

    fun init() {
        val array =
            context.obtainStyledAttributes(
                intArrayOf(
                    android.R.attr.textColorPrimary,
                    android.R.attr.textColorPrimaryInverse,
                ),
            )
        // Indices follow the order of the attribute array above; the defaults apply when the theme
        // doesn't define that attribute.
        val outerColor = array.getColor(0, Color.WHITE)
        val innerColor = array.getColor(1, Color.BLACK)
        // The TypedArray has to be recycled after the colours are read.
        array.recycle()
        setBackgroundColor(Color.TRANSPARENT)
        mOuterCircle = Paint()
        mOuterCircle.isAntiAlias = true
        mOuterCircle.color = outerColor
        mInnerCircle = Paint()
        mInnerCircle.isAntiAlias = true
        mInnerCircle.color = innerColor
        mCircleThickness = 4.0f
        mCircleY = y + measuredHeight / 2f
        alpha = 0.7f
        // Clears the will-not-draw flag so draw runs for this view even with a transparent
        // background.
        setWillNotDraw(false)
    }

    /**
     * Both circles are centred in the measured box and sized from the height alone. With a height
     * of 40 px, the outer radius is 20 and the inner radius is 16. The circles are round only when
     * the width is at least the height.
     */
    override fun draw(canvas: Canvas) {
        // outer circle
        canvas.drawCircle(
            measuredWidth / 2.0f,
            measuredHeight / 2.0f,
            measuredHeight / 2.0f,
            mOuterCircle,
        )

        // inner circle
        canvas.drawCircle(
            measuredWidth / 2.0f,
            measuredHeight / 2.0f,
            measuredHeight / 2.0f - mCircleThickness,
            mInnerCircle,
        )
        // Called after the circles so the text is drawn over them.
        super.draw(canvas)
    }
}
