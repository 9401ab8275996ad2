package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

/**
 * How a page snaps to its {@link SnapLines}.
 */
public enum Mode {
    /**
     * The lines are taken in neighbouring pairs: a scroll position between the two lines of a
     * pair snaps to the nearer one; outside all pairs the position stays.
     */
    MultiPairPairSnap
}
