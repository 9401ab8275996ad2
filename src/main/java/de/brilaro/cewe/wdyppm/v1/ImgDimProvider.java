package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.Dimension;

import java.io.IOException;

import std.datasource.abstractions.dao.Id;

/**
 * Gives the size of an image as it is shown, i.e. after its orientation (EXIF rotation) is applied.
 */
public interface ImgDimProvider {

    Dimension getRotImageSize(Id id) throws IOException;
}
