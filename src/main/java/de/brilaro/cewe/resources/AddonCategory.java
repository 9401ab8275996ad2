package de.brilaro.cewe.resources;

/**
 * The categories that the resource database assigns to add-ons (table addon_category): page packs,
 * refinements, design content, postage, wall holders and video storage. The id is the category id
 * in the database.
 */
public enum AddonCategory {

    // additional pages of a photo book, one category per page step
    AdditionalPages1(100),
    AdditionalPages2(101),
    AdditionalPages4(102),
    AdditionalPages8(103),

    // cover and page refinements
    RefinementGold(110),
    RefinementSilver(111),
    RefinementGlossy(112),
    RefinementMatt(113),

    // paid designs of cards and books
    DesignContent(120),

    // postage of postcards that are sent directly
    PortoPostcard(130),

    // wall holders of wall decorations
    WallHolderAluRail(140),
    WallHolderHook(141),

    // storage of the videos that a QR code in a product links to
    VideoStorage1Year(150),
    VideoStorage3Years(151),
    VideoStorage5Years(152),
    VideoStorage10Years(153),
    VideoStorage30Years(154);

    private final int mId;

    AddonCategory(int id) {
        mId = id;
    }

    /**
     * @return the category id in the resource database
     */
    public int getId() {
        return mId;
    }

    /**
     * @return the category with this database id, or null when there is none
     */
    public static AddonCategory fromId(int id) {
        for (AddonCategory c : values()) {
            if (c.mId == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * @param pageStep the number of single pages that one page pack adds to an article
     * @return the category of the page pack add-ons for this step
     * @throws IllegalArgumentException for a step that no page pack exists for
     */
    public static AddonCategory getAddonPagesForPageStep(int pageStep) {
        switch (pageStep) {
            case 1:
                return AdditionalPages1;
            case 2:
                return AdditionalPages2;
            case 4:
                return AdditionalPages4;
            case 8:
                return AdditionalPages8;
            default:
                throw new IllegalArgumentException("no page pack for a page step of " + pageStep);
        }
    }

    /**
     * @return the refinement categories
     */
    public static AddonCategory[] getRefinements() {
        return new AddonCategory[]{RefinementGold, RefinementSilver, RefinementGlossy, RefinementMatt};
    }

    /**
     * @return true for the wall holders of wall decorations
     */
    public static boolean isWallHolder(AddonCategory category) {
        return category == WallHolderAluRail || category == WallHolderHook;
    }
}
