package de.brilaro.cewe.resources;

/**
 * The covers of the photo book articles (table article_cover of the resource database).
 */
public enum ArticleCover {

    Softcover(1),
    Hardcover(2),
    Linen(3),
    Leather(4);

    private final int mId;

    ArticleCover(int id) {
        mId = id;
    }

    /**
     * @return the cover id in the resource database
     */
    public int getId() {
        return mId;
    }

    /**
     * @return the cover with this database id, or null when there is none
     */
    public static ArticleCover fromId(int id) {
        for (ArticleCover c : values()) {
            if (c.mId == id) {
                return c;
            }
        }
        return null;
    }
}
