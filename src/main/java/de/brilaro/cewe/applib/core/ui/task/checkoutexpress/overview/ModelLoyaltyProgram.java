package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

/**
 * The loyalty program part of the checkout's overview: the trading partner's program the user
 * collects points in. The order service names no such program, so the express checkout has none
 * to show and hands null for it.
 */
public class ModelLoyaltyProgram {

    private final String mProgramName;
    private final long mPoints;

    public ModelLoyaltyProgram(String programName, long points) {
        mProgramName = programName;
        mPoints = points;
    }

    public String getProgramName() {
        return mProgramName;
    }

    public long getPoints() {
        return mPoints;
    }
}
