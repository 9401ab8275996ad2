package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.designstyle.calendar.DS_MetaCatalog;
import de.brilaro.cewe.resources.designstyle.calendar.DS_MetaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The calendar design styles, from the catalogue among the resource files
 * (cw:calendar_style_catalog.xml).
 */
public class StyleProvider {

    private static final Id CATALOG = Id.create("cw", "calendar_style_catalog.xml");

    private final DataSourcePool mPool;

    public StyleProvider(DataSourcePool pool) {
        mPool = pool;
    }

    /**
     * @return the styles made for the article, in the catalogue's order
     * @throws IOException if the catalogue can't be read
     */
    public List<DS_MetaData> getDesignStylesForArticle(int articleId) throws IOException {
        List<DS_MetaData> out = new ArrayList<>();
        for (DS_MetaData d : DS_MetaCatalog.get(mPool, CATALOG).getAllStyles()) {
            if (d.getArticleIds().contains(articleId)) {
                out.add(d);
            }
        }
        return out;
    }
}
