package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * The picture of a design that lies under the user's content.
 */
public class AreaImageArtwork extends AreaAbstraction {

    AreaImageArtwork(Area area) {
        super(area);
    }

    /**
     * @return the picture, or null if none is set
     */
    public Id getImage() {
        return parseId(mArea.content);
    }

    public void setImage(Id image) {
        mArea.content = toJson(image);
    }
}
