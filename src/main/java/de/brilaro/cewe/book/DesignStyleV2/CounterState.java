package de.brilaro.cewe.book.DesignStyleV2;

import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

import java.util.HashMap;
import java.util.Map;

/**
 * How far the rules of each ruleset have come through a book: how many pages, planes (single
 * pages), photos and texts they were applied to. Rules that alternate (the backgrounds of the
 * pages, the borders of the photos) pick their turn from it, and the texts of a plane their role.
 */
public class CounterState {

    private static final int PAGES = 0;
    private static final int PLANES = 1;
    private static final int IMAGES = 2;
    private static final int TEXTS = 3;
    private static final int PLANE_IMAGES = 4;
    private static final int PLANE_TEXTS = 5;

    private final Map<String, int[]> mCounters = new HashMap<>();

    private int[] counters(Ruleset ruleset) {
        return mCounters.computeIfAbsent(ruleset.getName(), k -> new int[6]);
    }

    /**
     * @return the double pages the ruleset was applied to
     */
    public int getPages(Ruleset ruleset) {
        return counters(ruleset)[PAGES];
    }

    /**
     * @return the single pages the ruleset was applied to
     */
    public int getPlanes(Ruleset ruleset) {
        return counters(ruleset)[PLANES];
    }

    /**
     * @return the photos the ruleset was applied to
     */
    public int getImages(Ruleset ruleset) {
        return counters(ruleset)[IMAGES];
    }

    /**
     * @return the texts the ruleset was applied to on the current single page
     */
    public int getTextsOnPlane(Ruleset ruleset) {
        return counters(ruleset)[PLANE_TEXTS];
    }

    /**
     * Counts an area that the rules were applied to: photos and texts.
     */
    public void incrementByArea(Ruleset ruleset, Area area) {
        int[] c = counters(ruleset);
        if (area.getType() == AreaType.Image) {
            c[IMAGES]++;
            c[PLANE_IMAGES]++;
        } else if (area.getType() == AreaType.Html) {
            c[TEXTS]++;
            c[PLANE_TEXTS]++;
        }
    }

    /**
     * Counts a single page that is done; the counts of its areas start again.
     */
    public void incrementByPlane(Ruleset ruleset, GroupId group, PlaneType plane) {
        int[] c = counters(ruleset);
        c[PLANES]++;
        c[PLANE_IMAGES] = 0;
        c[PLANE_TEXTS] = 0;
    }

    /**
     * Counts a double page that is done.
     */
    public void incrementByPage(Ruleset ruleset, GroupId group) {
        counters(ruleset)[PAGES]++;
    }

    /**
     * Counts what lies before the single page, from the first inner page on, as if the rules had
     * been applied to each page in turn: the areas of each earlier single page, the page itself,
     * and each double page at its right page.
     *
     * @param stopAt an area of the single page up to which its areas are counted, null to count
     *               none of them
     * @throws ApplicationException if the style has no rules for one of the pages
     */
    public void countTo(DesignStyleV2 style, OrientationEnum orientation, ProjectDocumentBook document, GroupId group,
                        PlaneType plane, Area stopAt) throws ApplicationException, InterruptedException {
        for (Group g : document.getGroups()) {
            if (g.getId() == GroupId.Cover) {
                continue;
            }
            for (PlaneType p : new PlaneType[]{PlaneType.LeftPageBleed, PlaneType.RightPageBleed}) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                boolean target = g.getId() == group && p == plane;
                if (PageProperties.isPageEmpty(document, g.getId(), p)) {
                    if (target) {
                        return;
                    }
                    continue;
                }
                Orientation o = PageProperties.findMatchingOrientation(style, orientation, document, g.getId(), p);
                Ruleset ruleset = o.getEffectiveRuleset();
                for (Area a : g.getSortedAreas()) {
                    if (target && (stopAt == null || a == stopAt)) {
                        break;
                    }
                    if (a.getSubGroupId().isUser() && AreaProperties.getAreaPlaneType(a) == p) {
                        incrementByArea(ruleset, a);
                    }
                }
                if (target) {
                    return;
                }
                incrementByPlane(ruleset, g.getId(), p);
                if (p == PlaneType.RightPageBleed) {
                    incrementByPage(ruleset, g.getId());
                }
            }
        }
    }
}
