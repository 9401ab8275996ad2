package de.brilaro.cewe.prints.model;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineInt;
import de.brilaro.property.DefineString;
import de.brilaro.property.Property;

import std.datasource.abstractions.dao.Id;

/**
 * One print of a prints project: a photo, the format (article) it is printed in, how often, and
 * how it is fitted to the format. Made with {@link PrintCollection#createPrint}.
 */
public interface Print {

    /** The photo; none for a print whose photo is gone. */
    Property<Id> resource();

    /** The article id of the format, as text. */
    @DefineString("")
    Property<String> articleId();

    @DefineInt(value = 1, min = 1)
    Property<Integer> quantity();

    @DefineEnum("CLASSIC")
    Property<PrintAspectRatio> aspectRatio();
}
