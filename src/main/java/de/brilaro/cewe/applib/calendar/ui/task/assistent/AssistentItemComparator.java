package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import java.util.Comparator;

/**
 * Sorts assistant items into their display order (lowest order first).
 */
public class AssistentItemComparator implements Comparator<AssistentItem> {

    @Override
    public int compare(AssistentItem lhs, AssistentItem rhs) {
        return Integer.compare(lhs.getOrder(), rhs.getOrder());
    }
}
