package de.brilaro.android.core.ui.physics;

import android.content.Context;

/**
 * Dynamics with friction: a flung position slows down by the given friction, and a position
 * outside the limits (or away from its target) is pulled there by a damped spring.
 */
public class SimpleDynamics extends Dynamics {

    /**
     * Stiffness of the spring towards the limit or target, per second squared.
     */
    private static final float SPRING_STIFFNESS = 150f;

    /**
     * Damping of the spring, per second; critical for the stiffness, so it does not swing.
     */
    private static final float SPRING_DAMPING = 2f * (float) Math.sqrt(SPRING_STIFFNESS);

    private final float mFrictionFactor;
    private final float mDensity;

    /**
     * @param friction how fast a fling slows down: the speed falls by the factor e each 1/friction
     *                 seconds
     */
    public SimpleDynamics(Context context, float friction) {
        mFrictionFactor = friction;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onUpdate(int dt) {
        final float seconds = dt / 1000f;
        final float distance = getDistanceToGoal();
        if (distance != 0 || mTarget != null) {
            // spring towards the goal, damped so that it settles without swinging
            mVelocity += (distance * SPRING_STIFFNESS - mVelocity * SPRING_DAMPING) * seconds;
        } else {
            mVelocity *= (float) Math.exp(-mFrictionFactor * seconds);
        }
        mPosition += mVelocity * seconds;
        // A slow movement inside the limits stops: below a quarter pixel a frame nothing moves.
        if (mTarget == null && getDistanceToGoal() == 0 && Math.abs(mVelocity) < 15f * mDensity) {
            mVelocity = 0;
        }
    }

}
