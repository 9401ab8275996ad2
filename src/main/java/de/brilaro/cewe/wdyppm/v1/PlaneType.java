package de.brilaro.cewe.wdyppm.v1;

import java.util.EnumSet;
import java.util.Set;

/**
 * The planes a group can have, each with its categories.
 */
public enum PlaneType {

    SinglePageCut(PlaneCategory.FULL, PlaneCategory.CUT),
    SinglePageBleed(PlaneCategory.FULL, PlaneCategory.BLEED),
    SinglePageSafe(PlaneCategory.FULL, PlaneCategory.SAFE),
    LeftPageCut(PlaneCategory.LEFT, PlaneCategory.CUT),
    LeftPageBleed(PlaneCategory.LEFT, PlaneCategory.BLEED),
    LeftPageSafe(PlaneCategory.LEFT, PlaneCategory.SAFE),
    RightPageCut(PlaneCategory.RIGHT, PlaneCategory.CUT),
    RightPageBleed(PlaneCategory.RIGHT, PlaneCategory.BLEED),
    RightPageSafe(PlaneCategory.RIGHT, PlaneCategory.SAFE),
    CoverSpineBleed(PlaneCategory.SPINE, PlaneCategory.BLEED),
    /**
     * The whole spread of a double page, both pages with their bleed.
     */
    Spawn(PlaneCategory.FULL, PlaneCategory.BLEED);

    private final Set<PlaneCategory> mCategories;

    PlaneType(PlaneCategory first, PlaneCategory... rest) {
        mCategories = EnumSet.of(first, rest);
    }

    /**
     * @return true if this plane type has the category
     */
    public boolean is(PlaneCategory category) {
        return mCategories.contains(category);
    }
}
