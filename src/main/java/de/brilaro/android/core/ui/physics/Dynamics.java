package de.brilaro.android.core.ui.physics;

/**
 * The motion of a scroll position over time: a position and a velocity (per second), kept
 * between a lower and an upper limit that the position springs back to when it is outside, or
 * drawn to a target. A subclass gives the rule by which the state changes in a time step.
 * <p>
 * The scroll views keep the position as the negated scroll offset, so that dragging the content
 * to the right makes it grow.
 */
public abstract class Dynamics {

    /**
     * Longest time step taken at once; a longer pause (e.g. a missed frame) is cut to this.
     */
    private static final int MAX_TIMESTEP = 50;

    protected float mPosition;
    protected float mVelocity;
    protected float mMaxPosition = Float.MAX_VALUE;
    protected float mMinPosition = -Float.MAX_VALUE;
    protected Float mTarget;
    private long mLastTime;

    /**
     * Sets the state; a target set before is dropped.
     *
     * @param now time of the state, in milliseconds
     */
    public void setState(float position, float velocity, long now) {
        mPosition = position;
        mVelocity = velocity;
        mLastTime = now;
        mTarget = null;
    }

    /**
     * Moves the position towards the given target from now on, instead of letting it slide. The
     * target is kept inside the limits.
     */
    public void setTarget(float target, long now) {
        mTarget = Math.max(mMinPosition, Math.min(mMaxPosition, target));
        mLastTime = now;
    }

    public float getPosition() {
        return mPosition;
    }

    public float getVelocity() {
        return mVelocity;
    }

    public void setMaxPosition(float maxPosition) {
        mMaxPosition = maxPosition;
    }

    public void setMinPosition(float minPosition) {
        mMinPosition = minPosition;
    }

    /**
     * @return true if the speed and the distance to the limits (or the target) are below the
     *         given tolerances
     */
    public boolean isAtRest(float velocityTolerance, float positionTolerance) {
        final boolean standingStill = Math.abs(mVelocity) < velocityTolerance;
        final boolean inPlace = Math.abs(getDistanceToGoal()) < positionTolerance;
        return standingStill && inPlace;
    }

    /**
     * Advances the state to the given time.
     */
    public void update(long now) {
        int dt = (int) (now - mLastTime);
        if (dt > MAX_TIMESTEP) {
            dt = MAX_TIMESTEP;
        }
        if (dt > 0) {
            onUpdate(dt);
        }
        mLastTime = now;
    }

    /**
     * @return the distance from the position to the target or, without a target, to the nearest
     *         limit when the position is outside them; else 0
     */
    protected float getDistanceToGoal() {
        if (mTarget != null) {
            return mTarget - mPosition;
        }
        if (mPosition > mMaxPosition) {
            return mMaxPosition - mPosition;
        } else if (mPosition < mMinPosition) {
            return mMinPosition - mPosition;
        }
        return 0;
    }

    /**
     * Changes the state by one time step.
     *
     * @param dt the step in milliseconds
     */
    protected abstract void onUpdate(int dt);
}
