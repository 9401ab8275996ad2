/*
 * Wraps a Media and parses its string id into an Id once, at construction. Its score is the
 * media's top-K rank, and a rank of 0 or below means unscored.
 */
package de.brilaro.cewe.applib.core.maic.service.model;

import de.obberix.maic.data.Media;

import std.datasource.abstractions.dao.Id;

public class MaicMedia {
    private Media mMedia;
    private Id    mId;

    public MaicMedia(Media media) {
        mMedia = media;
        mId = Id.parse(media.getId()).get();
    }

    public Id getId() {
        return mId;
    }

    public int getScore() {
        return mMedia.getTopK();
    }

    public boolean isScored() {
        return getScore() > 0;
    }
}
