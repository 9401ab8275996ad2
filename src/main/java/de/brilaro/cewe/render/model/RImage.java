package de.brilaro.cewe.render.model;

import com.brilaro.wdg.filter.FilterSettings;

import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * A photo element: the photo, the matrix that maps its pixels into the element, and the effects
 * applied to it in order.
 */
public interface RImage extends RObject {

    Id getFile();

    void getInnerImageMatrix(float[] dest);

    /**
     * @return the effects, null or empty for none
     */
    List<? extends FilterSettings> getEffects();
}
