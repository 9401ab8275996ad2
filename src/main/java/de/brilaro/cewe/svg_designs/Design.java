package de.brilaro.cewe.svg_designs;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.designsprovider.DesignsProvider;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * A design of the content server (see {@link DesignsProvider}) as applied to a project document:
 * each of its pages puts its graphic over a group, covering the group with its bleed, and its texts
 * on the group, placed in shares of the group's cut. The graphics are copied into the project's
 * data, so the project keeps them.
 */
public class Design {

    /**
     * The design can't be read.
     */
    public static class LoadException extends Exception {
        public LoadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The design can't be applied to the document.
     */
    public static class DesignException extends Exception {
        public DesignException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static final class Page {
        int index;
        String svg;
    }

    private static final class Text {
        int page;
        float left, top, width, height, size;
        String font, color, text;
    }

    private final DataSourcePool mPool;
    private final String mDesignPath;
    private final String mDesignId;
    private final List<Page> mPages = new ArrayList<>();
    private final List<Text> mTexts = new ArrayList<>();

    /**
     * The design in the content cache, read through the resources' data sources.
     */
    public Design(CWResources resources, DesignsProvider.DesignDefinition definition) throws LoadException {
        this(resources.getVFSPool(), definition.getDesignPath(), definition.getDesignId());
    }

    /**
     * @param pool       the data sources the design is read through; local files are read as well
     * @param designPath the local folder of the design's files
     */
    public Design(DataSourcePool pool, String designPath, String designId) throws LoadException {
        mPool = DataSourcePool.merge(pool, DataSourcePool.create(VFS.getDefault()));
        mDesignPath = designPath;
        mDesignId = designId;
        Result<Element, DSErr> root = DS.read(mPool, file(DesignsProvider.DESCRIPTION), (InputStream in) -> {
            try {
                return Result.ok(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (root.hasErr()) {
            throw new LoadException("can't read design " + designId, root.getErr().asException());
        }
        try {
            NodeList pages = root.get().getElementsByTagName("page");
            for (int i = 0; i < pages.getLength(); i++) {
                Element e = (Element) pages.item(i);
                Page p = new Page();
                p.index = Integer.parseInt(e.getAttribute("index"));
                p.svg = e.getAttribute("svg");
                mPages.add(p);
            }
            NodeList texts = root.get().getElementsByTagName("text");
            for (int i = 0; i < texts.getLength(); i++) {
                Element e = (Element) texts.item(i);
                Text t = new Text();
                t.page = Integer.parseInt(e.getAttribute("page"));
                t.left = Float.parseFloat(e.getAttribute("left"));
                t.top = Float.parseFloat(e.getAttribute("top"));
                t.width = Float.parseFloat(e.getAttribute("width"));
                t.height = Float.parseFloat(e.getAttribute("height"));
                t.size = e.getAttribute("size").isEmpty() ? 12f : Float.parseFloat(e.getAttribute("size"));
                t.font = e.getAttribute("font");
                t.color = e.getAttribute("color").isEmpty() ? "#000000" : "#" + e.getAttribute("color").replace("#", "").substring(Math.max(0, e.getAttribute("color").replace("#", "").length() - 6));
                t.text = e.getTextContent();
                mTexts.add(t);
            }
        } catch (RuntimeException e) {
            throw new LoadException("damaged design " + designId, e);
        }
    }

    private Id file(String name) {
        return VFS.wrap(new File(mDesignPath, name));
    }

    public String getDesignId() {
        return mDesignId;
    }

    /**
     * @return the fonts of the design's texts, each once
     */
    public Set<String> getRequiredFonts() {
        Set<String> fonts = new LinkedHashSet<>();
        for (Text t : mTexts) {
            if (t.font != null && !t.font.isEmpty()) {
                fonts.add(t.font);
            }
        }
        return fonts;
    }

    /**
     * Puts the design on the groups: page n of the design on groups[n].
     *
     * @param data the project's data, into which the graphics are copied
     * @throws DesignException if a page names a group that is not given or the document lacks, or a
     *                         graphic can't be copied
     */
    public void applyToPPM(CWResources resources, ProjectDocument model, GroupId[] groups, DataSource data) throws DesignException {
        synchronized (model) {
            for (Page p : mPages) {
                GroupId group = group(model, groups, p.index);
                Path target = Path.create("designs", mDesignId, p.svg);
                Result<None, DSErr> copied = data.execute(DataSource.IsolationLevel.Serializable, tx -> DS.read(mPool, file(p.svg),
                        (InputStream in) -> DS.write(tx, target, out -> {
                            byte[] buf = new byte[16 * 1024];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                            return Result.none();
                        })));
                if (copied.hasErr()) {
                    throw new DesignException("can't copy " + p.svg + " of design " + mDesignId, copied.getErr().asException());
                }
                RectF bleed = model.getPlaneBounds(group, PlaneType.SinglePageBleed);
                Area area = model.addArea(group, SubGroupId.NOUSER_8, AreaType.SVG);
                area.set(bleed);
                area.getAbstraction(AreaSVG.class).setSVG(target.toId(data.getId()), bleed.right - bleed.left, bleed.bottom - bleed.top);
            }
            for (Text t : mTexts) {
                GroupId group = group(model, groups, t.page);
                RectF cut = model.getPlaneBounds(group, PlaneType.SinglePageCut);
                float w = cut.right - cut.left;
                float h = cut.bottom - cut.top;
                Area area = model.addArea(group, SubGroupId.USER_FOREGROUND(), AreaType.Html);
                area.set(new RectF(cut.left + t.left * w, cut.top + t.top * h, cut.left + (t.left + t.width) * w, cut.top + (t.top + t.height) * h));
                String style = String.format(Locale.ROOT, "text-align:center;font-size:%.1fpt;color:%s;", t.size, t.color)
                        + (t.font == null || t.font.isEmpty() ? "" : "font-family:" + t.font + ";");
                area.getAbstraction(AreaHtml.class).setMarkup("<html><body><p style=\"" + style + "\">"
                        + t.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p></body></html>");
            }
        }
    }

    private GroupId group(ProjectDocument model, GroupId[] groups, int index) throws DesignException {
        if (index < 0 || index >= groups.length || !model.hasGroup(groups[index])) {
            throw new DesignException("design " + mDesignId + " has a page " + index + " that the document lacks",
                    new IndexOutOfBoundsException("page " + index + " of " + groups.length));
        }
        return groups[index];
    }
}
