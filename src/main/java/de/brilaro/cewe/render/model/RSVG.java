package de.brilaro.cewe.render.model;

import std.datasource.abstractions.dao.Id;

/**
 * A vector graphic element: the SVG file, scaled to the element's size.
 */
public interface RSVG extends RObject {

    Id getFile();
}
