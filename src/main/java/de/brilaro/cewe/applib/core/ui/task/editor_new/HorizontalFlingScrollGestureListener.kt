/*
 * Turns horizontal touch gestures into a stream of x offsets. Scroll deltas go straight to
 * flingSwipeListener, and a fast enough fling starts a FlingAnimation whose per-frame deltas go to
 * the same callback. flingStartListener and flingEndListener bracket each fling, and a new
 * touch-down cancels a running fling through reset.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat

import de.brilaro.android.core.ui.UIProperties

import kotlin.math.abs

internal class HorizontalFlingScrollGestureListener(
    val flingSwipeListener: (xOffset: Float) -> Unit,
    val flingEndListener: () -> Unit,
    val flingStartListener: () -> Unit,
) : GestureDetector.SimpleOnGestureListener() {
    private var flingAnimation: FlingAnimation? = null

    /**
     * Minimum horizontal fling speed, in pixels per second, that starts a fling animation; 300 dp
     * goes through dipToPix so the same physical speed applies at any screen density.
     */
    var flingThreshold =
        UIProperties.dipToPix(
            300f,
        )
    var flingFriction = 1.1f

    /**
     * Forwards the delta since the last scroll event; distanceX is positive when the finger moves
     * left, and returning true marks the event as consumed.
     */
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float,
    ) = flingSwipeListener(distanceX).let { true }

    /**
     * Returning true is what makes GestureDetector go on to deliver scroll and fling events; reset
     * stops an earlier fling so its deltas don't mix with the new drag.
     */
    override fun onDown(e: MotionEvent): Boolean {
        reset()
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float,
    ): Boolean {
        // Slower flings return false and leave the content where the last scroll put it, without
        // calling any listener.
        if (abs(velocityX) < flingThreshold) return false
        flingStartListener()

        flingAnimation =
            FlingAnimation(
                null,
                object : FloatPropertyCompat<View>("handleSwipe") {
                    // Starts at 0, and the animation reads it as its start value, so offsets are
                    // measured from where the fling began.
                    private var prevValue = 0f

                    override fun getValue(o: View?) = prevValue

                    // reports only the delta since the previous animation step
                    override fun setValue(
                        o: View?,
                        value: Float,
                    ) = flingSwipeListener(value - prevValue).also { prevValue = value }
                },
            ).apply {
                // Negated so the animated value moves the same way as onScroll's distanceX: a
                // leftward fling (negative velocityX) yields positive deltas.
                setStartVelocity(-velocityX)
                // DynamicAnimation also calls end listeners on cancel, so a touch-down during a
                // fling still reports flingEndListener.
                addEndListener { _, _, _, _ -> flingEndListener() }
                friction = flingFriction
                start()
            }
        return true
    }

    fun reset() {
        flingAnimation?.cancel()
    }
}
