package de.brilaro.android.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for view trees.
 */
public final class UtilViewgroup {

    /**
     * Visits a view.
     */
    public interface Visitor {
        /**
         * @return false to stop the visit
         */
        boolean visit(View view);
    }

    private UtilViewgroup() {
    }

    /**
     * Visits the view and all views below it, depth first, parents before their children, until
     * the visitor says stop.
     *
     * @return false when the visit was stopped
     */
    public static boolean visitAll(View root, Visitor visitor) {
        if (!visitor.visit(root)) {
            return false;
        }
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!visitAll(group.getChildAt(i), visitor)) {
                    return false;
                }
            }
        }
        return true;
    }
}
