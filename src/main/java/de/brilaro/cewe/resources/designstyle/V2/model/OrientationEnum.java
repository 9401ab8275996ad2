package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.ArticleCategory;

/**
 * The page shapes a design style has rules for; an article's format category tells which one its
 * pages have.
 */
public enum OrientationEnum {
    PORTRAIT,
    LANDSCAPE,
    SQUARE;

    /**
     * @return the page shape of a format category, null for a category that is no page format
     */
    public static OrientationEnum fromArticleCategory(ArticleCategory category) {
        if (category == null) {
            return null;
        }
        switch (category) {
            case A4:
                return PORTRAIT;
            case A6Across:
            case A5Across:
            case A4Across:
                return LANDSCAPE;
            case A4Quadratic:
            case XlQuadratic:
                return SQUARE;
            default:
                return null;
        }
    }
}
