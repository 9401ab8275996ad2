/*
 * Splits a flat list of image items into consecutive pages whose sizes average a requested
 * items-per-page value, then randomly shifts single items between neighbouring pages where one
 * falls under a minimum. Items are collected first; calculateItemDistribution builds an
 * ItemsDistributionInfoHelper with the page count and rounded-down and rounded-up sizes, then cuts
 * pages off the front of the list. Placed items leave the working list, and addImage is refused
 * once pages exist.
 */
package de.brilaro.cewe.book.cluster.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ClusterInfo {

    private List<WizardImageItem> wizardImageItems = new ArrayList<>();

    private LinkedList<List<WizardImageItem>> wizardItemsPerPageLists = new LinkedList<>();

    private ItemsDistributionInfoHelper itemsDistributionInfoHelper;

    /**
     * Example: 10 items at 2.5 per page gives 4 pages, floor 2 and ceil 3; the first page takes 3
     * because the average 0 is below 2.5, the next two take 2 each, and the last takes the 3 left,
     * so the sizes are 3, 2, 2, 3.
     */
    public void calculateItemDistribution(float itemsPerPage, int minItemsPerPage) {
        if (itemsPerPage < 0) {
            throw new IllegalArgumentException("You can't place a negative amount of picture on a photobook page.");
        }

        itemsDistributionInfoHelper = new ItemsDistributionInfoHelper(itemsPerPage, wizardImageItems.size());
        int itemsAvgPerPageFloor = getItemDistributionInfo().getItemsCountPerPageForFloorItems();
        float avgItemsPerPage = 0;
        int itemsAvgPerPageCeil = getItemDistributionInfo().getItemsCountPerPageForCeilItems();
        // This can be 0: 1 item at 3 per page rounds 0.33 to 0, so no page is built and the item
        // stays in the working list.
        int numOfRemainingPages = getItemDistributionInfo().getPagesClaim();
        int distributedItemsInclPage = 0;

        for (; wizardImageItems.size() > 0 && numOfRemainingPages > 0; numOfRemainingPages--){
            // Use the rounded-down count while the running average has reached the target, otherwise the rounded-up one
            int itemsPerPageTarget = avgItemsPerPage >= itemsPerPage ? itemsAvgPerPageFloor : itemsAvgPerPageCeil;
            final List<WizardImageItem> subList;
            // The last permitted page takes every remaining item, so none is left over when the
            // page count runs out.
            int itemsOnPage = (itemsPerPageTarget > wizardImageItems.size() || numOfRemainingPages == 1) ? wizardImageItems.size() : itemsPerPageTarget;
            subList = wizardImageItems.subList(0, itemsOnPage < 1 ? 1 : itemsOnPage);
            List<WizardImageItem> items = new ArrayList<>();
            items.addAll(subList);
            wizardItemsPerPageLists.add(items);
            // The working list shrinks, so the next page again starts at index 0.
            wizardImageItems.removeAll(items);
            distributedItemsInclPage+=items.size();
            avgItemsPerPage = (float) distributedItemsInclPage / wizardItemsPerPageLists.size();
        }

        avoidUniformDistributionHelper(wizardItemsPerPageLists, minItemsPerPage);
    }

    /**
     * Pages are checked in disjoint pairs, first with second and third with fourth; an odd last
     * page is never paired. Each pair with a page under the minimum has a 40% chance of one item
     * moving, so results vary between runs.
     */
    private void avoidUniformDistributionHelper( List<List<WizardImageItem>> wizardItemsPerPageLists, int minItemsPerPage){
        Iterator<List<WizardImageItem>> iterator = wizardItemsPerPageLists.iterator();
        Random random = new Random();

        while (iterator.hasNext()) {
            List<WizardImageItem> currentWizardItems = iterator.next();
            if (iterator.hasNext()) {
                List<WizardImageItem> nextWizardItems = iterator.next();
                boolean minItemsCurrent = currentWizardItems.size() < minItemsPerPage;
                boolean minItemsNext = nextWizardItems.size() < minItemsPerPage;
                boolean needToBeFixed = minItemsCurrent || minItemsNext;
                if (needToBeFixed && random.nextFloat() < 0.4F) {
                    //When both pages have fewer than the minimum, move the last or first item on a 50:50 base.
                    if ((minItemsNext && random.nextBoolean()) || !minItemsCurrent) {
                        // A move happens only if the giving page holds more than one item, so no page is
                        // ever emptied.
                        if (currentWizardItems.size() > 1) {
                            nextWizardItems.add(0, currentWizardItems.get(currentWizardItems.size() - 1));
                            currentWizardItems.remove(currentWizardItems.size() - 1);
                        }
                    } else {
                        if (nextWizardItems.size() > 1) {
                            currentWizardItems.add(nextWizardItems.get(0));
                            nextWizardItems.remove(0);
                        }
                    }
                }
            }
        }
    }

    public void addImage(WizardImageItem wizardImageItem) {

        if (!wizardItemsPerPageLists.isEmpty()) {
            throw new IllegalStateException("You are not allowed to call the method at this point.");
        }

        wizardImageItems.add(wizardImageItem);
    }

    /**
     * The given list itself is kept, so a later distribution removes items from the caller's list.
     */
    public void setImages(List<WizardImageItem> wizardImageItems) {
        this.wizardImageItems = wizardImageItems;
    }

    /**
     * Before distribution this is the live working list; afterwards it is a read-only copy of the
     * items no page took.
     */
    public List<WizardImageItem> getImages() {
        if (wizardItemsPerPageLists.isEmpty()) {
            return wizardImageItems;
        }
        List<WizardImageItem> images = new ArrayList<>();
        images.addAll(wizardImageItems);
        return Collections.unmodifiableList(images);
    }

    public LinkedList<List<WizardImageItem>> getItemsPerPageLists() {
        return wizardItemsPerPageLists;
    }

    private ItemsDistributionInfoHelper getItemDistributionInfo(){
        return itemsDistributionInfoHelper;
    }

    public static final class ItemsDistributionInfoHelper {
        private int itemsPerPageCeil;
        private int itemsPerPageFloor;
        private int pagesClaim;

        private ItemsDistributionInfoHelper(float avgItemsPerPage, int items){
            calculateDistribution(avgItemsPerPage, items);
        }

        private void calculateDistribution(float avgItemsPerPage, int items) {
            // The float quotient is rounded to the nearest whole page count.
            pagesClaim = Math.round(items / avgItemsPerPage);
            // Both sizes are at least 1, so an average below 1 still puts one item on each page.
            itemsPerPageFloor = Math.max(1, (int) Math.floor(avgItemsPerPage));
            itemsPerPageCeil = Math.max(1, (int) Math.ceil(avgItemsPerPage));
        }

        public int getItemsCountPerPageForFloorItems() {
            return itemsPerPageFloor;
        }

        public int getItemsCountPerPageForCeilItems() {
            return itemsPerPageCeil;
        }
        public int getPagesClaim(){
            return pagesClaim;
        }
    }
}
