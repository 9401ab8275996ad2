package de.brilaro.cewe.book.DesignStyleV2;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import std.datasource.abstractions.dao.Id;

/**
 * The rules of a design style for whole pages of a book: which orientation of the style a page
 * follows (by the shape of the book's pages and the kind of the page: cover, first, last or inner
 * page), which layouts it may have, and the production background it gets.
 */
public final class PageProperties {

    /**
     * The style's layouts hold none with that many photos.
     */
    public static class MissingLayoutsException extends ApplicationException {
        public MissingLayoutsException(int minImages, int maxImages) {
            super("no layout for " + minImages + " to " + maxImages + " images");
        }
    }

    /**
     * What one run of the rules reads once: the templates, by id.
     */
    public static class PagePropertiesRuntimeData {
        final Map<String, Template> mTemplates = new HashMap<>();
    }

    private PageProperties() {
    }

    /**
     * @return the shape of the book's pages, from the format category of its article
     * @throws ApplicationException if the article is unknown or has no page format
     */
    public static OrientationEnum getOrientationEnum(CWResources resources, ProjectDocument document) throws ApplicationException {
        try {
            for (ArticleCategory c : resources.getArticleProvider().getArticleCategories(document.getArticleIdAsInt())) {
                OrientationEnum o = OrientationEnum.fromArticleCategory(c);
                if (o != null) {
                    return o;
                }
            }
        } catch (EntityNotFoundException e) {
            throw new ApplicationException("unknown article " + document.getArticleId(), e);
        }
        throw new ApplicationException("article " + document.getArticleId() + " has no page format");
    }

    /**
     * @return true for the pages of a book that are not printed: the left page of the first double
     * page (inside the cover) and the right page of the last
     */
    public static boolean isPageEmpty(ProjectDocumentBook document, GroupId group, PlaneType plane) {
        if (group == GroupId.Cover) {
            return false;
        }
        if (group == GroupId.DoublePage0 && plane.is(PlaneCategory.LEFT)) {
            return true;
        }
        return plane.is(PlaneCategory.RIGHT) && group == lastDoublePage(document);
    }

    static GroupId lastDoublePage(ProjectDocument document) {
        GroupId last = null;
        for (Group g : document.getGroups()) {
            if (g.getId().name().startsWith("DoublePage")) {
                last = g.getId();
            }
        }
        return last;
    }

    /**
     * @return the kind of the page, as the orientations of a style name it
     */
    static String getPageKind(ProjectDocumentBook document, GroupId group, PlaneType plane) {
        if (group == GroupId.Cover) {
            return Orientation.PAGE_COVER;
        }
        if (group == GroupId.DoublePage0 && plane.is(PlaneCategory.RIGHT)) {
            return Orientation.PAGE_FIRST;
        }
        if (group == lastDoublePage(document) && plane.is(PlaneCategory.LEFT)) {
            return Orientation.PAGE_LAST;
        }
        return Orientation.PAGE_INNER;
    }

    /**
     * @return the orientation of the style that the page follows
     * @throws ApplicationException if the style has none for the book's page shape and the page
     */
    public static Orientation findMatchingOrientation(DesignStyleV2 style, ProjectDocumentBook document, CWResources resources,
                                                      GroupId group, PlaneType plane) throws ApplicationException, InterruptedException {
        return findMatchingOrientation(style, getOrientationEnum(resources, document), document, group, plane);
    }

    /**
     * @return the orientation of that shape that names the page's kind, else the first of that
     * shape that is for every page
     */
    static Orientation findMatchingOrientation(DesignStyleV2 style, OrientationEnum shape, ProjectDocumentBook document,
                                               GroupId group, PlaneType plane) throws ApplicationException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        String kind = getPageKind(document, group, plane);
        Orientation fallback = null;
        for (Orientation o : style.getOrientations()) {
            if (o.getType() != shape || !o.isForPage(kind)) {
                continue;
            }
            if (o.namesPage(kind)) {
                return o;
            }
            if (fallback == null) {
                fallback = o;
            }
        }
        if (fallback == null) {
            throw new ApplicationException("design style " + style.getDesignElementId() + " has no " + shape + " rules for the "
                    + kind + " page " + group + "/" + plane);
        }
        return fallback;
    }

    /**
     * @param maxCount at most this many ids are given
     * @param random   if given, the fitting layouts are shuffled with it before they are cut to
     *                 maxCount; else they keep the order of their ids
     * @return the ids of the layouts of the page's orientation with minImages to maxImages photos
     * @throws MissingLayoutsException if the orientation's layouts hold none with that many photos
     */
    public static List<String> findMatchingTemplateIds(PagePropertiesRuntimeData data, DesignStyleV2 style, ProjectDocumentBook document,
                                                       GroupId group, PlaneType plane, CWResources resources, int minImages,
                                                       int maxImages, int maxCount, Random random)
            throws ApplicationException, InterruptedException {
        Orientation orientation = findMatchingOrientation(style, document, resources, group, plane);
        LayoutProvider.LayoutFilterRef filter = orientation.getLayoutFilter(resources.getLayoutProvider());
        List<String> ids = new ArrayList<>();
        for (String collection : orientation.getLayoutCollectionsDesignElementIds()) {
            for (String id : filter.getTemplateIds(collection)) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        Collections.sort(ids);
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            Template t = data.mTemplates.get(id);
            if (t == null) {
                try {
                    t = resources.getLayoutProvider().getTemplateById(id, filter);
                } catch (EntityNotFoundException e) {
                    continue;
                }
                data.mTemplates.put(id, t);
            }
            int images = t.getLayout().getImageAreas().size();
            if (images >= minImages && images <= maxImages) {
                out.add(id);
            }
        }
        if (out.isEmpty()) {
            throw new MissingLayoutsException(minImages, maxImages);
        }
        if (random != null) {
            Collections.shuffle(out, random);
        }
        return out.size() > maxCount ? new ArrayList<>(out.subList(0, Math.max(0, maxCount))) : out;
    }

    /**
     * Puts the layout's areas on the single page as the user's photos (with the effects that the
     * layout names) and texts; the layout's coordinates are taken from the page's cut.
     */
    public static void applyLayout(ProjectDocumentBook document, GroupId group, PlaneType plane, Template template) {
        synchronized (document) {
            RectF cut = document.getPlaneBounds(group, cutOf(plane));
            for (de.brilaro.cewe.resources.layout.Area a : template.getLayout().getAreas()) {
                Area area = document.addArea(group, SubGroupId.USER(),
                        a.getKind() == de.brilaro.cewe.resources.layout.Area.Kind.IMAGE ? AreaType.Image : AreaType.Html);
                area.set(new RectF(cut.left + a.getLeft(), cut.top + a.getTop(), cut.left + a.getLeft() + a.getWidth(),
                        cut.top + a.getTop() + a.getHeight()));
                if (area.getType() == AreaType.Image) {
                    area.getAbstraction(AreaImage.class).setImageEffects(a.getEffects());
                }
            }
        }
    }

    /**
     * @return the cut plane of the same page as the plane
     */
    static PlaneType cutOf(PlaneType plane) {
        if (plane.is(PlaneCategory.LEFT)) {
            return PlaneType.LeftPageCut;
        }
        if (plane.is(PlaneCategory.RIGHT)) {
            return PlaneType.RightPageCut;
        }
        return PlaneType.SinglePageCut;
    }

    /**
     * @return the bleed plane of the same page as the plane
     */
    static PlaneType bleedOf(PlaneType plane) {
        if (plane.is(PlaneCategory.LEFT)) {
            return PlaneType.LeftPageBleed;
        }
        if (plane.is(PlaneCategory.RIGHT)) {
            return PlaneType.RightPageBleed;
        }
        return PlaneType.SinglePageBleed;
    }

    /**
     * Gives the single page the production background whose turn it is in the ruleset (one after
     * the other by the pages counted so far); nothing if the ruleset has none.
     */
    public static void applyPageProperties(PagePropertiesRuntimeData data, ProjectDocumentBook document, Ruleset ruleset,
                                           CounterState counter, GroupId group, PlaneType plane) {
        List<String> backgrounds = ruleset.getBackgrounds();
        if (backgrounds.isEmpty()) {
            return;
        }
        String background = backgrounds.get(counter.getPlanes(ruleset) % backgrounds.size());
        setProductionBackground(document, group, plane, Id.create("cw", "backgrounds", background));
    }

    /**
     * @return the id of the area of the page's production background
     */
    public static String getBackgroundAreaId(GroupId group, PlaneType plane) {
        if (plane.is(PlaneCategory.LEFT)) {
            return group.name() + "LeftBackground";
        }
        if (plane.is(PlaneCategory.RIGHT)) {
            return group.name() + "RightBackground";
        }
        return group.name() + "Background";
    }

    /**
     * Sets the production background of the single page (or of the whole group for a full
     * plane), making its area on the lowest layer if it has none; the area covers the page with
     * its bleed.
     *
     * @return the id of the background's area
     */
    public static String setProductionBackground(ProjectDocument document, GroupId group, PlaneType plane, Id background) {
        synchronized (document) {
            String id = getBackgroundAreaId(group, plane);
            Area area;
            if (document.hasArea(id)) {
                area = document.getArea(id);
            } else {
                area = document.addArea(group, SubGroupId.NOUSER_0, id, AreaType.ProductionBackground);
                area.set(document.getPlaneBounds(group, bleedOf(plane)));
            }
            area.getAbstraction(AreaProductionBackground.class).setBackground(background);
            area.getAbstraction(AreaProductionBackground.class).setAlignment(BackgroundAlignment.CROP_CENTER_SINGLE_PAGE);
            return id;
        }
    }
}
