/*
 * Hosts one child and shows it turned by view_rotation degrees. onMeasure swaps the width and
 * height specs for quarter turns. onLayout centres the child at its measured size and builds the
 * rotation matrix around the view centre. dispatchDraw turns the canvas the opposite way before
 * drawing, and dispatchTouchEvent maps each touch through that matrix into the child's frame.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import de.brilaro.cewe.applib.core.R

import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.LoggerFactory

class RotationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    var view_rotation: Int = 0

    /**
     * A turn by +view_rotation around the view centre, set in onLayout. It undoes the
     * -view_rotation canvas turn, so it maps view touch points into the child's frame. It stays
     * identity until a layout sets it.
     */
    private val rotateMatrix = Matrix()
    private val viewRectRotated = Rect()

    private val tempRectF1 = RectF()
    private val tempRectF2 = RectF()

    private val viewTouchPoint = FloatArray(2)
    private val childTouchPoint = FloatArray(2)

    /**
     * True until the first onLayout, which rebuilds the matrix only when changed is true; every
     * later layout rebuilds it.
     */
    private val mInitNeeded = AtomicBoolean(true)

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RotationView)
        view_rotation = ta.getInt(R.styleable.RotationView_view_rotation, 0)
        ta.recycle()
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // only the first child is measured
        val child = getChildAt(0)
        when {
            child != null -> {
                // Quarter turns are those where abs(rotation % 180) is 90: 90, 270, -90 and -270.
                // Any other angle, such as 45, is measured as unrotated.
                if (Math.abs(view_rotation % 180) == 90) {
                    measureChild(child, heightMeasureSpec, widthMeasureSpec)
                    val width = child.measuredHeight
                    val height = child.measuredWidth
                    setMeasuredDimension(
                        View.resolveSize(width, widthMeasureSpec),
                        View.resolveSize(height, heightMeasureSpec)
                    )
                } else {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec)
                    val width = child.measuredWidth
                    val height = child.measuredHeight
                    setMeasuredDimension(
                        View.resolveSize(width, widthMeasureSpec),
                        View.resolveSize(height, heightMeasureSpec)
                    )
                }
            }
            else -> {
                LoggerFactory.getLogger(RotationView::class.java).warn("Your are using a RotationLayout without ChildView.")
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        if (!mInitNeeded.getAndSet(false) || changed) {
            tempRectF1.set(0f, 0f, width.toFloat(), height.toFloat())
            val viewRectFRotated = tempRectF2
            rotateMatrix.setRotate(
                view_rotation.toFloat(),
                tempRectF1.centerX(),
                tempRectF1.centerY()
            )
            rotateMatrix.mapRect(viewRectFRotated, tempRectF1)
            viewRectFRotated.round(viewRectRotated)
        }
        val child = getChildAt(0)
        if (child != null) {
            // Centres the child even when it is larger than this view. Example: a 200x100 view at
            // 90 degrees holds a 100x200 child at left 50, top -50, and the turn around (100, 50)
            // makes it cover 200x100.
            val childLeft = (width - child.measuredWidth) / 2
            val childTop = (height - child.measuredHeight) / 2
            child.layout(
                childLeft,
                childTop,
                childLeft + child.measuredWidth,
                childTop + child.measuredHeight
            )
        }
    }


    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // rotate the canvas around the centre of this view
        canvas.rotate(
            -view_rotation.toFloat(),
            (this.width.toFloat() / 2), (this.height.toFloat() / 2)
        )
        //Draw on Canvas, but rotated
        super.dispatchDraw(canvas)
        // Reset to normal state
        canvas.restore()
    }

    /**
     * Shifts the start, top, end and bottom paddings by degrees / 90 quarter steps, so angles that
     * are not multiples of 90 are truncated. Example: 90 gives offset 5, so start takes top, top
     * takes end, end takes bottom and bottom takes start. Adding count keeps the index
     * non-negative for degrees down to -360.
     */
    fun rotatePaddings(child: View, degrees: Int) {
        val padding = intArrayOf(
            child.paddingStart,
            child.paddingTop,
            child.paddingEnd,
            child.paddingBottom
        )
        val count = padding.size
        // Compute offset by rotating.ex. if 90, we want offset of 1.
        val offset = (degrees / 90) + count
        // move each padding to new location based on rotation
        child.setPadding(
            padding[offset % count],
            padding[(offset + 1) % count],
            padding[(offset + 2) % count],
            padding[(offset + 3) % count]
        )

    }

    fun setRotation(rotation: Int) {
        if (this.view_rotation != rotation) {
            // The measured size and the touch matrix follow at the layout asked for here, the
            // drawing at the redraw.
            this.view_rotation = rotation
            requestLayout()
            invalidate()
        }
    }

    override fun onDescendantInvalidated(child: View, target: View) {
        super.onDescendantInvalidated(child, target)
        // Redraws the whole view, because the child reports its dirty area in its unrotated frame,
        // which need not match where the turned child appears.
        invalidate()
    }

    /**
     * Afterwards newChild is the only child, which is the one that measuring and layout use.
     */
    fun swapChild(newChild: View) {
        if (getChildAt(0) != null) {
            removeAllViews()
        }
        addView(newChild)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        viewTouchPoint[0] = event.x
        viewTouchPoint[1] = event.y
        // Maps the touch into the child's unrotated frame for dispatch, then restores the original
        // location so later handlers of this event see unchanged coordinates.
        rotateMatrix.mapPoints(childTouchPoint, viewTouchPoint)
        event.setLocation(childTouchPoint[0], childTouchPoint[1])
        val handled = super.dispatchTouchEvent(event)
        event.setLocation(viewTouchPoint[0], viewTouchPoint[1])
        return handled
    }
}
