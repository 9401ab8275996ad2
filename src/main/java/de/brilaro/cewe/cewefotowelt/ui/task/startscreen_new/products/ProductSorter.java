package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import de.brilaro.cewe.applib.core.utils.Season;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Orders products by the season: a string array resource names them (by their constant names) in
 * the order of the summer and one in the order of the winter. Products the order does not name
 * follow in their declared order.
 */
public class ProductSorter<T extends Enum<T>> {

    /**
     * @return the season whose order applies: the one the developer set, else the current one
     */
    static Season getSeason() {
        final Season debug = Season.DEBUG_SEASON;
        return debug != null ? debug : Season.getCurrentSeason();
    }

    public List<T> getSortedProducts(ViewContext context, int summerOrderRes, int winterOrderRes, T[] values) {
        final int orderRes = getSeason() == Season.WINTER ? winterOrderRes : summerOrderRes;
        return sort(Arrays.asList(context.getContext().getResources().getStringArray(orderRes)), values);
    }

    static <T extends Enum<T>> List<T> sort(List<String> order, T[] values) {
        final List<T> sorted = new ArrayList<>(values.length);
        for (String name : order) {
            for (T value : values) {
                if (value.name().equals(name) && !sorted.contains(value)) {
                    sorted.add(value);
                }
            }
        }
        for (T value : values) {
            if (!sorted.contains(value)) {
                sorted.add(value);
            }
        }
        return sorted;
    }
}
