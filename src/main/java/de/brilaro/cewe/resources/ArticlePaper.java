package de.brilaro.cewe.resources;

/**
 * The papers of the articles (table article_paper of the resource database). The constant's name is
 * the paper name that the database and the articles' paper texts carry.
 */
public enum ArticlePaper {

    // photo book papers
    BookPrintMatt(1),
    BookPrintGlossy(2),
    BookPrintPremiumMatt(3),
    BookPhotopaperMatt(4),
    BookPhotopaperGlossy(5),

    // calendar papers
    CalendarPhotopaperGlossy(10),

    // photo paper
    PhotoPaperPremiumMatt(20),

    // poster papers
    PPremiumGlossy(30),
    PPremiumMatt(31),
    PPremiumPerlmut(32),
    PSilkRaster(33),
    PFineArtMatt(34);

    private final int mId;

    ArticlePaper(int id) {
        mId = id;
    }

    /**
     * @return the paper id in the resource database
     */
    public int getId() {
        return mId;
    }

    /**
     * @return the paper with this database id, or null when there is none
     */
    public static ArticlePaper fromId(int id) {
        for (ArticlePaper p : values()) {
            if (p.mId == id) {
                return p;
            }
        }
        return null;
    }
}
