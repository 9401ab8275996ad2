package de.brilaro.cewe.book.migration;

import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * The design styles of older books were named by their style file (e.g. "ds_125105_travel.xml");
 * the styles that replaced them are the content server's design elements, named by the number
 * alone ("125105"). A book's old name is replaced by the number it holds; a name with no number
 * is kept.
 */
public class Migrate_SubstituteDesignStyles implements ProjectProcessor<None> {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * @return the design element id that replaces the style name, the name itself if it is one or
     * holds no number
     */
    static String substitute(String style) {
        if (style == null || NUMBER.matcher(style).matches()) {
            return style;
        }
        Matcher m = NUMBER.matcher(style);
        return m.find() ? m.group() : style;
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        return UtilBookMigration.change(tx, book -> {
            String old = book.getDesignStyle();
            String substitute = substitute(old);
            if (substitute == null || substitute.equals(old)) {
                return false;
            }
            book.setDesignStyle(substitute);
            return true;
        });
    }

    @Override
    public JSONObject describe() {
        return UtilBookMigration.describe(getClass(), "substitute old design styles");
    }
}
