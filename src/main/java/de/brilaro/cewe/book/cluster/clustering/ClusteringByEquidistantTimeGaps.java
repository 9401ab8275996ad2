package de.brilaro.cewe.book.cluster.clustering;

import de.brilaro.cewe.book.cluster.model.ClusterInfo;
import de.brilaro.cewe.book.cluster.model.WizardData;
import de.brilaro.cewe.book.cluster.model.WizardImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Splits photos into clusters (events) wherever the time between two photos taken one after the
 * other is more than a fixed gap.
 */
public class ClusteringByEquidistantTimeGaps {

    private final long mGapMillis;

    /**
     * @param gapMillis the longest time between two photos of one cluster
     */
    public ClusteringByEquidistantTimeGaps(long gapMillis) {
        mGapMillis = gapMillis;
    }

    /**
     * Orders the photos and splits them into clusters. E.g. with a gap of one minute, photos at
     * 0:00, 0:30, 5:00 and 5:20 give two clusters of two.
     *
     * @param order the order of the photos
     * @param items the photos; the list is not changed
     * @return the clusters in order, each holding its photos in order; none for no photos
     */
    public List<ClusterInfo> calculateClusters(WizardData.OrderType order, List<WizardImageItem> items) {
        List<WizardImageItem> sorted = new ArrayList<>(items);
        if (order == WizardData.OrderType.DATE) {
            Collections.sort(sorted, Comparator.comparingLong(WizardImageItem::getTimestamp));
        }
        List<ClusterInfo> clusters = new ArrayList<>();
        ClusterInfo current = null;
        long last = 0;
        for (WizardImageItem item : sorted) {
            if (current == null || item.getTimestamp() - last > mGapMillis) {
                current = new ClusterInfo();
                clusters.add(current);
            }
            current.addImage(item);
            last = item.getTimestamp();
        }
        return clusters;
    }
}
