/*
 * A frame layout that wraps a CustomSeekBar and paints a marker strip behind it, which slides
 * sideways as the seek bar's value changes. Each value from the inner seek bar is wrapped in
 * circle mode, stored in mPosition, turned into a horizontal translation of a hidden image view,
 * and passed on to the outer listener. The image view stays invisible, and draw paints its bitmap
 * by hand at the image's current translation, masked by the gradient drawable. A global layout
 * listener, registered only while the view is attached, reapplies the stored position after each
 * layout pass.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Display
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.utils.DebounceLock
import de.brilaro.cewe.applib.core.utils.UtilDrawable

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CustomSeekBarWithMarker: FrameLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {

        // The layout is inflated without attaching it and then added by hand, so the findViewById
        // calls below search inside it.
        val layout: ViewGroup = LayoutInflater.from(context).inflate(R.layout.custom_seekbar_with_text, this, false) as ViewGroup
        addView(layout)
        mMarkerVisible.set(true)

        mCustomSeekBar = findViewById(R.id.custom_seekbar)
        mCustomSeekBar!!.isHapticFeedbackEnabled = true

        mCustomSeekBar?.gradientColor = Color.parseColor("#F2000000")

        // The later !! dereferences of this image's drawable need the layout to contain this view
        // with a drawable set.
        mImage = findViewById(R.id.custom_seekbar_background_image)!!
        mImage?.visibility = INVISIBLE

        mImage?.let {
            val size: Point = Point()
            val systemService = context.getSystemService(Context.WINDOW_SERVICE)
            (systemService as WindowManager).defaultDisplay?.getSize(size)
            // The strip is stretched 1.5 times horizontally only when its own width reaches the
            // screen width for the current rotation.
            if (it.drawable.intrinsicWidth >= getScreenSizeInPx()) {
                it.scaleX = 1.5F
            }

            it.animate().duration = 30L
            it.animate().startDelay = 0
        }

        mZeroMark = findViewById(R.id.custom_seekbar_zero_mark)

        // Property initializers run before this secondary constructor body, so sensibilityDefault
        // already holds 90 here, along with mPosition and mPaint.
        mCustomSeekBar!!.setStepsCount(sensibilityDefault)

        mCustomSeekBar!!.valueListener = object : CustomSeekBar.SeekBarListener {
            override fun onChangedValue(value: Int) {
                var value: Int = value
                // in circle mode the value wraps around after the repeating background marks
                if(isCircle)
                    // With the defaults the modulus is 5 * (90 / 20) = 5 * 4 = 20 (integer
                    // division), so 47 becomes 7. A negative value keeps its sign: -23 becomes -3.
                    value %= ((backgroundMarksTillRepeatDefault) * (sensibilityDefault / backgroundMarksDefault))

                // The value is stored so that the layout listener can move the strip to the same
                // place after a relayout.
                mPosition.set(value )
                setPosition(value )

                mListener?.onChangedValue(value)
                invalidate()
            }

            override fun onStart() {
                mListener?.onStart()
            }

            override fun onDone() {
                mListener?.onDone()
            }
        }

        // The fling width is taken from the strip image, not from the seek bar's own width.
        mCustomSeekBar?.overrideFlingWidth = mImage!!.drawable.intrinsicWidth

        mLayoutListener = object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                setPosition(mPosition.get())
            }
        }

        // Without this the layout would be flagged to skip drawing, and the overridden draw that
        // paints the marker would not run.
        setWillNotDraw(false)

        // The bitmap is a one-time snapshot, so a later change to the image's drawable is not seen
        // by draw.
        mMarkerBitmap = mImage?.drawable?.toBitmap()!!

        mGradient = context.resources.getDrawable(R.drawable.customseekbargradient, context.theme)
    }

    private var mCustomSeekBar: CustomSeekBar? = null

    private var mListener: CustomSeekBar.SeekBarListener? = null

    /**
     * Steps that move the strip by one full image width in setPosition, and the step count given
     * to the seek bar in the constructor.
     */
    var sensibilityDefault: Int = 90
    var backgroundMarksTillRepeatDefault: Int = 5
    var backgroundMarksDefault: Int = 20
    var isCircle: Boolean = false

    private var mImage: AppCompatImageView? = null
    private var mZeroMark: View? = null
    internal var mLock: DebounceLock = DebounceLock()

    private lateinit var mMarkerBitmap: Bitmap
    private var mPaint: Paint = Paint()
    private lateinit var mGradient: Drawable

    private val mPosition: AtomicInteger = AtomicInteger(0)
    private val mMarkerVisible: AtomicBoolean = AtomicBoolean(false)

    private lateinit var mLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(mLayoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(mLayoutListener)
        super.onDetachedFromWindow()
    }

    /**
     * Only records the position: the strip moves the next time the layout listener fires or a
     * value change calls setPosition.
     */
    fun setValueSilently(value: Int) {
        mCustomSeekBar?.setValueSilently(value)

        mPosition.set(value)
    }

    fun setValueListener(listener: CustomSeekBar.SeekBarListener) {
        mListener = listener
    }

    var value: Int
        get() = mCustomSeekBar!!.value
        set(value) {
            mCustomSeekBar!!.value = value
        }

    var maxValue: Int
        set(max) {
            mCustomSeekBar!!.maxValue = max
        }
        get() = mCustomSeekBar!!.maxValue

    var minValue: Int
        set(min) {
            mCustomSeekBar!!.minValue = min
        }
        get() = mCustomSeekBar!!.minValue

    fun resetRotation() {
        mLock.tryDebounced(200, {
            mCustomSeekBar!!.value = 0
        })
    }

    private fun getScreenSizeInPx(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        // In 90 and 270 rotation this returns the y extent of the display, otherwise the x extent.
        return if (display.rotation == Surface.ROTATION_90 || display.rotation == Surface.ROTATION_270) point.y else point.x
    }

    private fun setPosition(position: Int){
        mImage?.let { img ->
            val offset = -position.toFloat() * img.drawable.intrinsicWidth / sensibilityDefault
            img.translationX = offset
        }
    }

    private fun getMarkerXOffset(): Float {
        // The two width terms use integer division before the float translation is added. For
        // example, width 1080 and image 900 give 540 - 450 = 90, and with translation -300 the
        // result is -210.
        return width / 2 - mImage!!.drawable!!.intrinsicWidth / 2 + mImage?.getTranslationX()!!
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // The gradient covers the whole view, so it serves as the mask for everything drawn in
        // draw.
        mGradient.setBounds(0, 0, width, height)
    }

    override fun draw(canvas: Canvas) {
        // Clearing, the marker bitmap and the children are all drawn inside the block handed to
        // drawMultWithMask together with the gradient.
        UtilDrawable.drawMultWithMask(width, height, mGradient, canvas) {

            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
            canvas.drawBitmap(mMarkerBitmap, getMarkerXOffset(), 0f, mPaint)


            // The children, the seek bar among them, are drawn after the marker, so they sit on
            // top of it.
            super.draw(canvas)
        }
    }
}
