/*
 * Reads the calendar style catalogue into an unmodifiable list of DS_MetaData, each a style id
 * with the numeric article ids listed under it. get hands the data source's stream to parse
 * through DS.read and turns an error result into an IOException. parse builds the whole list
 * before the catalogue is made.
 */
package de.brilaro.cewe.resources.designstyle.calendar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The catalogue of calendar design styles, a resource file such as
 * <pre>
 * &lt;catalog&gt;
 *   &lt;style id="classic"&gt;&lt;article id="9286"/&gt;&lt;article id="9287"/&gt;&lt;/style&gt;
 * &lt;/catalog&gt;
 * </pre>
 */
public class DS_MetaCatalog {

    private final List<DS_MetaData> mStyles;

    DS_MetaCatalog(List<DS_MetaData> styles) {
        // Wraps the given list as a view without copying it, so the caller must not change it
        // afterwards.
        mStyles = Collections.unmodifiableList(styles);
    }

    /**
     * Reads the catalogue from the resource file.
     *
     * @throws IOException if the file can't be read or is no catalogue
     */
    public static DS_MetaCatalog get(DataSourcePool pool, Id id) throws IOException {
        Result<DS_MetaCatalog, DSErr> result = DS.read(pool, id, stream -> {
            try {
                return Result.ok(parse(stream));
            } catch (IOException e) {
                // Failures travel back as a DSErr, so DS.read gives them in its result rather than
                // as an exception.
                return Result.err(DSErr.auto(e));
            }
        });
        if (!result.isOk()) {
            throw new IOException("can't read the calendar style catalogue " + id + ": " + result.getErr());
        }
        return result.get();
    }

    static DS_MetaCatalog parse(InputStream stream) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
            List<DS_MetaData> styles = new ArrayList<>();
            // getElementsByTagName matches style elements at any depth, not only the root's
            // children.
            NodeList styleNodes = root.getElementsByTagName("style");
            for (int i = 0; i < styleNodes.getLength(); i++) {
                Element style = (Element) styleNodes.item(i);
                List<Integer> articles = new ArrayList<>();
                NodeList articleNodes = style.getElementsByTagName("article");
                for (int j = 0; j < articleNodes.getLength(); j++) {
                    // An article without a numeric id throws NumberFormatException, which the
                    // catch below reports as no catalogue.
                    articles.add(Integer.parseInt(((Element) articleNodes.item(j)).getAttribute("id")));
                }
                styles.add(new DS_MetaData(style.getAttribute("id"), articles));
            }
            return new DS_MetaCatalog(styles);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("not a calendar style catalogue", e);
        }
    }

    /**
     * @return the styles in the catalogue's order
     */
    public List<DS_MetaData> getAllStyles() {
        return mStyles;
    }
}
