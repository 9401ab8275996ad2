/*
 * Horizontal seek control whose integer value changes as the user drags or flings across it. Touch
 * events go to a gesture detector whose listener reports scroll distances to onFlingScroll. That
 * method turns the distance into a fractional change of exactValue, clamps it to
 * minValue..maxValue and notifies the SeekBarListener when the integer part changes. Touch and
 * fling callbacks share an editing counter, so onStart and onDone fire once per overlapping
 * editing session. onMeasure prepares fading gradients for the left and right fifth of the width.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import java.util.concurrent.atomic.AtomicInteger

class CustomSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val horizontalFlingScrollGestureListener = HorizontalFlingScrollGestureListener(
        ::onFlingScroll,
        ::onFlingEnd, ::onFlingStart
    )
    private var mShaderPaint = Paint()
    private var mShaderPaintRight = Paint()
    private var mShaderRect: RectF? = null
    private var mShaderRectRight: RectF? = null
    /**
     * Counts open editing actions, e.g. down (1), fling start (2), up (1), fling end (0): this
     * fires onStart once and onDone once.
     */
    private var mEditingActionCount = AtomicInteger(0)
    /**
     * Value change produced by a scroll across the full width; see onFlingScroll.
     */
    private var mStepsCount = 10
    var gradientColor = Color.parseColor("#F2000000")
    var minValue = -45
    var maxValue = 45

    /**
     * this is the exact value holder. Careful: do not expose directly due to precision loss
     */
    private var exactValue = 0f

    init {
        val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(context, horizontalFlingScrollGestureListener)
        setOnTouchListener { _, motionEvent ->
            // touch down starts an editing action, touch up ends it
            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                startEditing()
            } else if (motionEvent.actionMasked == MotionEvent.ACTION_UP || motionEvent.actionMasked == MotionEvent.ACTION_CANCEL) {
                endEditing()
            }

            // Long press is switched off so holding still is not reported as a long press.
            gestureDetector.setIsLongpressEnabled(false)

            gestureDetector.onTouchEvent(motionEvent)
        }
    }

    /**
     * Unlike the value setter, this neither notifies the listener nor resets the gesture listener.
     */
    fun setValueSilently(value: Int) {
        exactValue = value.toFloat()
    }

    var value: Int
        get() = exactValue.toInt()
        set(value) {
            horizontalFlingScrollGestureListener.reset()
            exactValue = value.toFloat()
            valueListener?.onChangedValue(value)
        }

    var valueListener: SeekBarListener? = null
        set(value) {
            field = value
            // A listener attached while the value is non-zero is told the current value at once;
            // at 0 it hears nothing until the next change.
            if (this.value != 0 && value != null) {
                value.onChangedValue((this.value))
            }
        }

    private fun onFlingEnd() {
        endEditing()
    }

    private fun onFlingStart() {
        startEditing()
    }

    private fun startEditing() {
        if (mEditingActionCount.getAndAdd(1) == 0) {
            valueListener?.onStart()
        }
    }

    private fun endEditing() {
        if (mEditingActionCount.addAndGet(-1) == 0) {
            valueListener?.onDone()
        }
    }

    var overrideFlingWidth: Int? = null

    private fun onFlingScroll(distanceX: Float) {

        // Without an override width, a scroll before measurement is ignored, which avoids dividing
        // by zero.
        val relDelta = distanceX / (overrideFlingWidth ?: if (measuredWidth == 0) return else this.measuredWidth)
        // Example: width 1000, distanceX 50 and 10 steps give 0.05 * 10 = 0.5.
        val slowDelta = relDelta * mStepsCount
        val exactNewValue = (exactValue + slowDelta).coerceIn(minValue.toFloat(), maxValue.toFloat())
        val newValue = exactNewValue.toInt()
        val oldValue = exactValue.toInt()
        val integerPartChanged = newValue != oldValue
        exactValue = exactNewValue
        // The haptic tick and the listener call happen only when the integer part changes, not on
        // every fractional move.
        if (integerPartChanged) {
            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            valueListener?.onChangedValue(value)
        }

        // Landing exactly on minValue or maxValue resets the gesture listener's state.
        if (exactNewValue == minValue.toFloat() || exactNewValue == maxValue.toFloat()) {
            horizontalFlingScrollGestureListener.reset()
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth.toFloat()
        val h = measuredHeight.toFloat()
        mShaderPaint.shader = LinearGradient(
            0f, 0f, w * 0.2f, 0f, gradientColor, Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )
        mShaderPaintRight.shader = LinearGradient(
            w * 0.8f, 0f, w, 0f, Color.TRANSPARENT, gradientColor,
            Shader.TileMode.CLAMP
        )
        mShaderRect = RectF(0f, 0f, w * 0.2f, h)
        mShaderRectRight = RectF(w * 0.8f, 0f, w, h)
    }


    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    fun setStepsCount(steps: Int) {
        mStepsCount = steps
    }

    interface SeekBarListener {
        fun onChangedValue(value: Int)
        fun onStart()
        fun onDone()
    }
}
