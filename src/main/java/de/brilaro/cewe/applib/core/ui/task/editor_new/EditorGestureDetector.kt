/*
 * Turns raw touch events into drag and pinch-zoom callbacks. With one pointer, each move reports
 * the offset from the previous position through onDrag. With two pointers, each move reports the
 * ratio of the current finger distance to the previous one, plus the midpoint of the previous
 * positions, through onZoom. Flags record when a change in finger count requires the stored
 * positions to be seeded again, so the next move does not jump. Three or more pointers pause
 * zooming.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.view.MotionEvent

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

public class EditorGestureDetector() {
    constructor(listener: EditorGestureListener) : this() {
        mListener = listener
    }

    interface EditorGestureListener {
        fun onStart()
        fun onDone()

        fun onZoom(value: Float, centerX: Float, centerY: Float)
        fun onDrag(x: Float, y: Float)
    }

    private var mListener: EditorGestureListener? = null

    /**
     * Scratch values reused on every event; they hold offsets, distances or a centre depending on
     * the branch.
     */
    private var mTempX = 0F
    private var mTempY = 0F
    private var mTempZ = 0F

    /**
     * This is only set from single-pointer events, where the action index is 0, so the two-pointer
     * code uses index 0 and 1 - 0 = 1.
     */
    private var mMainPointer = 0
    private val mPreviousXArray = FloatArray(2)
    private val mPreviousYArray = FloatArray(2)

    private val mMoving = AtomicBoolean(false)
    /**
     * Set when one of two fingers lifts, so the remaining finger's position is read again instead
     * of measuring an offset from where the lifted finger was.
     */
    private val mResetZero = AtomicBoolean(false)
    /**
     * Asks the two-pointer branch to read both stored positions again before computing the next
     * zoom ratio.
     */
    private val mResetZeroBoth = AtomicBoolean(false)
    private val mZooming = AtomicBoolean(false)

    fun onMotionEvent(event: MotionEvent) {
        if (event.pointerCount == 1) {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) mListener?.onStart()
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) mListener?.onDone()

            // A reseed on a move event also falls into the move block below, which then reports an
            // offset of zero.
            if (event.actionMasked == MotionEvent.ACTION_DOWN || mResetZero.get()) {
                mPreviousXArray[0] = event.x
                mPreviousYArray[0] = event.y

                mMainPointer = event.actionIndex

                mMoving.set(true)
                mResetZero.set(false)
            }
            if (event.actionMasked == MotionEvent.ACTION_MOVE && mMoving.get()) {
                mTempX = event.x - mPreviousXArray[0]
                mTempY = event.y - mPreviousYArray[0]

                mPreviousXArray[0] = event.x
                mPreviousYArray[0] = event.y

                mListener?.onDrag(mTempX, mTempY)
            }
        } else if (event.pointerCount == 2) {
            // one of the two fingers is lifted
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
                mResetZero.set(true)
                mResetZeroBoth.set(true)
                mZooming.set(false)
            } else {
                // This stops single-finger dragging; after a finger lifts, the reseed sets it
                // again.
                mMoving.set(false)
                if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN || mResetZeroBoth.get()) {
                    mPreviousXArray[0] = event.getX(mMainPointer)
                    mPreviousYArray[0] = event.getY(mMainPointer)
                    mPreviousXArray[1] = event.getX(1-mMainPointer)
                    mPreviousYArray[1] = event.getY(1-mMainPointer)

                    mZooming.set(true)
                    mResetZeroBoth.set(false)
                }
                if (event.actionMasked == MotionEvent.ACTION_MOVE && mZooming.get()) {
                    mTempX = sqrt(
                        (event.getX(mMainPointer) - event.getX(1-mMainPointer)).toDouble().pow(2).toFloat() +
                                (event.getY(mMainPointer) - event.getY(1-mMainPointer)).toDouble().pow(2).toFloat())

                    // Distance between the two positions stored at the previous event.
                    mTempY = sqrt(
                        (mPreviousXArray[mMainPointer] - mPreviousXArray[1-mMainPointer]).toDouble().pow(2).toFloat() +
                                (mPreviousYArray[mMainPointer] - mPreviousYArray[1-mMainPointer]).toDouble().pow(2).toFloat())

                    mTempZ = 1f
                    // A previous distance of 200 and a current one of 250 give 1.25; a previous
                    // distance of zero reports 1 instead of dividing.
                    if(mTempY != 0F) mTempZ = mTempX / mTempY

                    // center between the two fingers
                    mTempX = min(mPreviousXArray[1-mMainPointer], mPreviousXArray[mMainPointer]) + abs(mPreviousXArray[1-mMainPointer] - mPreviousXArray[mMainPointer]) / 2
                    mTempY = min(mPreviousYArray[1-mMainPointer], mPreviousYArray[mMainPointer]) + abs(mPreviousYArray[1-mMainPointer] - mPreviousYArray[mMainPointer]) / 2

                    mPreviousXArray[0] = event.getX(mMainPointer)
                    mPreviousYArray[0] = event.getY(mMainPointer)
                    mPreviousXArray[1] = event.getX(1-mMainPointer)
                    mPreviousYArray[1] = event.getY(1-mMainPointer)

                    mListener?.onZoom(mTempZ, mTempX, mTempY)
                }
            }
        } else if (event.pointerCount > 2) {
            // When a third finger lifts and two remain, zooming resumes after both positions are
            // read again.
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.pointerCount == 3) {
                mResetZeroBoth.set(true)
                mZooming.set(true)
            } else {
                mZooming.set(false)
            }
        }
    }
}
