package de.brilaro.cewe.resources;

/**
 * The categories that the resource database assigns to articles (table article_category). An
 * article belongs to several of them at once: a product line (Photobook, Poster...), a format
 * (A4, P20x30...), a paper or material, and a quality. The id is the category id in the database.
 */
public enum ArticleCategory {

    // product lines
    Photoprint(1),
    InstantPrint(2),
    PrintCreative(3),
    Photobook(4),
    PureBook(5),
    Calendar(6),
    AdventCalendar(7),
    GreetingCard(8),
    Postcards(9),
    Poster(10),
    Photoscreen(11),
    MobileCase(12),
    EventBox(13),
    EventBoxEaster(14),
    EventBoxValentinesDay(15),

    // photo print papers and quality
    NormalPrint(20),
    GlossyPrint(21),
    MatPrint(22),
    FotoPaperPrint(23),
    QualityPremium(24),

    // photo print formats
    P9er(30),
    P10er(31),
    P11er(32),
    P13er(33),
    C9er(34),
    C10er(35),
    C11er(36),
    C13er(37),
    C15er(38),
    C20er(39),

    // photo book formats
    A6Across(40),
    A5Across(41),
    A4(42),
    A4Across(43),
    A4Quadratic(44),
    XlQuadratic(45),

    // shapes across the formats (the calendars' upright and across)
    Landscape(46),
    Portrait(47),
    Quadratic(48),

    // poster and wall decoration formats
    P20x20(50),
    P20x30(51),
    P20x60(52),
    P20x80(53),
    P20x100(54),
    P30x30(55),
    P30x45(56),
    P30x90(57),
    P40x40(58),
    P40x60(59),
    P50x50(60),
    P50x75(61),

    // wall decoration materials
    MaterialAcrylGlass(70),
    MaterialAluDibond(71),
    MaterialHardFoam(72),

    // card variants
    Unfold(80),

    // phone case kinds
    HardMobileCase(90),
    PremiumMobileCase(91),
    SiliconMobileCase(92),
    ToughMobileCase(93),
    SleeveBagMobileCase(94);

    private final int mId;

    ArticleCategory(int id) {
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
    public static ArticleCategory fromId(int id) {
        for (ArticleCategory c : values()) {
            if (c.mId == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * @return true for the wall decoration materials (acrylic glass, aluminium dibond, hard foam)
     */
    public static boolean isMaterialCategory(ArticleCategory category) {
        return category == MaterialAcrylGlass || category == MaterialAluDibond || category == MaterialHardFoam;
    }

    /**
     * @return true for the papers of the paper and print choice of photo prints
     */
    public static boolean isPaperAndPrintCategory(ArticleCategory category) {
        return category == NormalPrint || category == GlossyPrint || category == MatPrint || category == FotoPaperPrint;
    }
}
