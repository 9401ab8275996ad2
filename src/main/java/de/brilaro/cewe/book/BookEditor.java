package de.brilaro.cewe.book;

import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.RectF;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.book.DesignStyleV2.AreaProperties;
import de.brilaro.cewe.book.DesignStyleV2.CounterState;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.ConstructionManualPhotobook;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.html.BlockElement;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * Editor of a photo book document. A book is its cover (back, spine and front) and its double
 * pages: the first inner page is the right page of the first double page, the last inner page the
 * left page of the last one; the two halves beside them are not printed and carry a note that they
 * can't be edited. The planes come from the article's construction manual (tenths of a
 * millimetre), the look of the pages from the book's design style. Every change synchronizes on
 * the document.
 */
public class BookEditor implements ModelEditor<ProjectDocumentBook> {

    /**
     * The book can't be made or opened: its article, construction manual or design style can't be
     * had.
     */
    public static class BookEditorException extends RuntimeException {
        public BookEditorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static final String SPINE_TEXT_ID = "CoverSpineText";
    private static final String COVER_TITLE_ID = "CoverTitle";
    private static final String DISCLAIMER_SUFFIX = "Disclaimer";

    private final CWResources mResources;
    private final CWProjectBook mProject;
    private ProjectDocumentBook mDocument;
    private ConstructionManualPhotobook mManual;
    private List<ArticleCategory> mCategories;
    private DesignStyleV2 mDesignStyle;
    private String mDisclaimerTitle;
    private String mDisclaimerText;

    /**
     * An editor on the document, whose article the manual and categories belong to.
     */
    public BookEditor(CWResources resources, ProjectDocumentBook document, ConstructionManualPhotobook manual,
                      CWProjectBook project, List<ArticleCategory> categories) {
        mResources = resources;
        mDocument = document;
        mManual = manual;
        mProject = project;
        mCategories = categories;
    }

    /**
     * @return an editor on a book of the project; its manual and categories are those of the
     * document's article
     * @throws BookEditorException if the article is unknown or has no photo book manual
     */
    public static BookEditor edit(CWResources resources, ProjectDocumentBook document, CWProjectBook project) {
        int articleId = document.getArticleIdAsInt();
        try {
            return new BookEditor(resources, document,
                    resources.getConstructionManualsProvider().getConstructionManualPhotobook(articleId), project,
                    resources.getArticleProvider().getArticleCategories(articleId));
        } catch (EntityNotFoundException e) {
            throw new BookEditorException("no photo book article " + articleId, e);
        }
    }

    /**
     * Makes a new book of the article in the design style, with the pages of the article's
     * manual.
     *
     * @see #create(CWResources, int, int, DesignStyleV2, CWProjectBook, ProgressCallback, int, int)
     */
    public static BookEditor create(CWResources resources, int articleId, int singlePages, DesignStyleV2 style,
                                    CWProjectBook project, ProgressCallback<Float> callback) throws InterruptedException {
        return create(resources, articleId, singlePages, style, project, callback, -1, -1);
    }

    /**
     * Makes a new book: the cover and as many double pages as the single pages need (at least the
     * manual's minimum), their planes, and on each printed page the production background of the
     * design style.
     *
     * @param singlePages    the number of inner pages; raised to the manual's minimum and to a whole
     *                       number of double pages
     * @param callback       told of the progress from 0 to 1; may be null
     * @param pageSizeWidth  the width of a page's cut in place of the manual's; negative for the
     *                       manual's
     * @param pageSizeHeight the height of a page's cut in place of the manual's; negative for the
     *                       manual's
     * @throws BookEditorException if the article is unknown or has no photo book manual, or the
     *                             style has no rules for its pages
     */
    public static BookEditor create(CWResources resources, int articleId, int singlePages, DesignStyleV2 style,
                                    CWProjectBook project, ProgressCallback<Float> callback, int pageSizeWidth,
                                    int pageSizeHeight) throws InterruptedException {
        ProjectDocumentBook document = ProjectDocumentBook.createEmpty();
        document.setArticleId(Integer.toString(articleId));
        document.setDesignStyle(style.getDesignElementId());
        BookEditor editor = edit(resources, document, project);
        editor.mDesignStyle = style;
        if (pageSizeWidth >= 0 && pageSizeHeight >= 0) {
            editor.mManual = resized(editor.mManual, pageSizeWidth, pageSizeHeight);
        }
        ConstructionManualPhotobook.Pages pages = editor.mManual.getProduction().getPages();
        int wanted = Math.max(singlePages, pages.getMinSinglePages());
        wanted += wanted % 2;
        synchronized (document) {
            Group cover = document.addGroup(GroupId.Cover);
            addLayers(document, GroupId.Cover);
            int doublePages = wanted / 2 + 1;
            for (int i = 0; i < doublePages; i++) {
                document.addGroup(GroupId.getDoublePage(i));
                addLayers(document, GroupId.getDoublePage(i));
            }
            editor.updatePlanes(wanted, cover, false);
            for (int i = 0; i < doublePages; i++) {
                editor.updatePlanes(wanted, document.getGroup(GroupId.getDoublePage(i)), false);
            }
        }
        if (callback != null) {
            callback.notifyProgress(0.1f);
        }
        try {
            editor.applyBackgrounds(callback);
        } catch (ApplicationException e) {
            throw new BookEditorException("design style " + style.getDesignElementId() + " can't be applied to article " + articleId, e);
        }
        editor.updateDisclaimers();
        if (callback != null) {
            callback.notifyProgress(1f);
        }
        return editor;
    }

    private static ConstructionManualPhotobook resized(ConstructionManualPhotobook manual, int width, int height) {
        ConstructionManualPhotobook.Pages p = manual.getProduction().getPages();
        ConstructionManualPhotobook.Cover c = manual.getProduction().getCover();
        String xml = "<photobook><pages cutWidth=\"" + width + "\" cutHeight=\"" + height + "\" bleed=\"" + p.getBleed()
                + "\" safe=\"" + p.getSafe() + "\" minSinglePages=\"" + p.getMinSinglePages() + "\" maxSinglePages=\""
                + p.getMaxSinglePages() + "\"/><cover baseWidth=\"" + (c.getBaseWidth() - p.getCutWidth() + width)
                + "\" cutHeight=\"" + (c.getCutHeight() - p.getCutHeight() + height) + "\" bleed=\"" + c.getBleed()
                + "\" safe=\"" + c.getSafe() + "\" spineBase=\"" + c.getSpineWidth(0) + "\" spinePerPage=\""
                + (c.getSpineWidth(1) - c.getSpineWidth(0)) + "\"/><assistent maxImagesPerPage=\""
                + manual.getDesign().getAssistent().getImagesPerPage().getMaxImages() + "\" defaultImagesPerPage=\""
                + manual.getDesign().getAssistent().getImagesPerPage().getDefaultImages() + "\"/></photobook>";
        try {
            return ConstructionManualPhotobook.parse(xml);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("can't resize the manual", e);
        }
    }

    private static void addLayers(ProjectDocumentBook document, GroupId group) {
        for (SubGroupId id : SubGroupId.values()) {
            document.addSubGroup(group, id);
        }
    }

    @Override
    public void setModel(ProjectDocumentBook document) {
        mDocument = document;
    }

    public ProjectDocumentBook getDocument() {
        return mDocument;
    }

    public CWResources getResources() {
        return mResources;
    }

    public ConstructionManualPhotobook getConstructionManual() {
        return mManual;
    }

    /**
     * @return the book's design style, downloaded if the content cache lacks it
     * @throws BookEditorException if it can't be had
     */
    public synchronized DesignStyleV2 getDesignStyle() {
        if (mDesignStyle == null) {
            DLCManager dlc = mResources.getDlcManager();
            String id = mDocument.getDesignStyle();
            try {
                if (dlc == null || id == null) {
                    throw new IllegalStateException(dlc == null ? "no downloadable content" : "the book has no design style");
                }
                mDesignStyle = dlc.getDesignStyle(id);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new BookEditorException("interrupted while loading design style " + id, e);
            } catch (DLCManager.DLCManagerException | IllegalStateException e) {
                throw new BookEditorException("can't load design style " + id, e);
            }
        }
        return mDesignStyle;
    }

    /**
     * @return the shape of the book's pages
     * @throws ApplicationException if the article has no page format
     */
    private OrientationEnum getOrientationEnum() throws ApplicationException {
        for (ArticleCategory c : mCategories) {
            OrientationEnum o = OrientationEnum.fromArticleCategory(c);
            if (o != null) {
                return o;
            }
        }
        return PageProperties.getOrientationEnum(mResources, mDocument);
    }

    // ---------------------------------------------------------------- pages

    /**
     * @param withCover whether the cover comes first
     * @return the groups in book order
     */
    public List<Group> getGroups(boolean withCover) {
        synchronized (mDocument) {
            List<Group> out = new ArrayList<>();
            for (Group g : mDocument.getGroups()) {
                if (withCover || g.getId() != GroupId.Cover) {
                    out.add(g);
                }
            }
            return out;
        }
    }

    /**
     * @return the ids of the double pages in book order
     */
    public List<GroupId> getGroupIDs() {
        List<GroupId> out = new ArrayList<>();
        for (Group g : getGroups(false)) {
            out.add(g.getId());
        }
        return out;
    }

    /**
     * @return the last double page, whose left page is the book's last page
     */
    public GroupId getLastDoublePage() {
        List<GroupId> ids = getGroupIDs();
        return ids.isEmpty() ? null : ids.get(ids.size() - 1);
    }

    /**
     * @return the number of inner pages: two for each double page but the halves of the first and
     * last that are not printed
     */
    public int getSinglePages() {
        return Math.max(0, (getGroupIDs().size() - 1) * 2);
    }

    /**
     * @return how many pages are added or removed at a time, as the article says
     * @throws BookEditorException if the article is unknown
     */
    public int getPageStep() {
        try {
            return mResources.getArticleProvider().getArticleById(mDocument.getArticleIdAsInt()).getPageStep();
        } catch (EntityNotFoundException e) {
            throw new BookEditorException("unknown article " + mDocument.getArticleId(), e);
        }
    }

    /**
     * @return true if the left page of the double page is not printed (inside the front cover)
     */
    public boolean isLeftPageEmpty(GroupId group) {
        return PageProperties.isPageEmpty(mDocument, group, PlaneType.LeftPageBleed);
    }

    /**
     * @return true if the right page of the double page is not printed (inside the back cover)
     */
    public boolean isRightPageEmpty(GroupId group) {
        return PageProperties.isPageEmpty(mDocument, group, PlaneType.RightPageBleed);
    }

    /**
     * Brings the number of pages to what the article allows: at least the manual's minimum, and a
     * whole number of page steps beyond it. Missing pages are added as double pages at the end,
     * with the design style's backgrounds.
     *
     * @return the double pages added, empty if none was missing
     */
    public List<GroupId> fixPageCount() throws InterruptedException {
        int min = mManual.getProduction().getPages().getMinSinglePages();
        int step = Math.max(1, getPageStep());
        int pages = getSinglePages();
        int wanted = Math.max(pages, min);
        int extra = (wanted - min) % step;
        if (extra != 0) {
            wanted += step - extra;
        }
        wanted += wanted % 2;
        List<GroupId> added = new ArrayList<>();
        synchronized (mDocument) {
            int index = getGroupIDs().size();
            while (getSinglePages() < wanted) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                while (mDocument.hasGroup(GroupId.getDoublePage(index))) {
                    index++;
                }
                GroupId id = GroupId.getDoublePage(index++);
                mDocument.addGroup(id);
                addLayers(mDocument, id);
                added.add(id);
            }
            if (!added.isEmpty()) {
                for (Group g : getGroups(true)) {
                    updatePlanes(getSinglePages(), g, true);
                }
                try {
                    applyBackgrounds(null);
                } catch (ApplicationException e) {
                    org.slf4j.LoggerFactory.getLogger(BookEditor.class).warn("no backgrounds for the added pages", e);
                }
                updateDisclaimers();
            }
        }
        return added;
    }

    /**
     * Adds a page step of the article (the step's pages as double pages) before the last double
     * page, whose left page stays the book's last; the new pages get the design style's
     * backgrounds. Nothing is added beyond the manual's maximum of pages.
     *
     * @return the double pages added, in book order; empty if the book has no room for a step
     */
    public List<GroupId> addPages() {
        int step = Math.max(1, getPageStep());
        List<GroupId> added = new ArrayList<>();
        synchronized (mDocument) {
            GroupId last = getLastDoublePage();
            if (last == null || getSinglePages() + step > mManual.getProduction().getPages().getMaxSinglePages()) {
                return added;
            }
            int at = mDocument.getGroups().indexOf(mDocument.getGroup(last));
            int index = 0;
            for (int i = 0; i < (step + 1) / 2; i++) {
                while (mDocument.hasGroup(GroupId.getDoublePage(index))) {
                    index++;
                }
                GroupId id = GroupId.getDoublePage(index);
                mDocument.addGroup(id, at++);
                addLayers(mDocument, id);
                added.add(id);
            }
            afterPageCountChanged();
        }
        return added;
    }

    /**
     * Removes a page step of the article (the step's pages as double pages, with their photos and
     * texts) before the last double page; the first double page stays. Nothing is removed below
     * the manual's minimum of pages.
     *
     * @return the double pages removed, in book order; empty if the book has no step of pages to
     * spare
     */
    public List<GroupId> removePages() {
        int step = Math.max(1, getPageStep());
        List<GroupId> removed = new ArrayList<>();
        synchronized (mDocument) {
            List<GroupId> ids = getGroupIDs();
            int doublePages = (step + 1) / 2;
            // the first and the last double page stay
            if (getSinglePages() - step < mManual.getProduction().getPages().getMinSinglePages() || ids.size() - 2 < doublePages) {
                return removed;
            }
            for (int i = ids.size() - 2; i > ids.size() - 2 - doublePages; i--) {
                mDocument.removeGroup(ids.get(i));
                removed.add(0, ids.get(i));
            }
            afterPageCountChanged();
        }
        return removed;
    }

    /**
     * The pages were added or removed: the planes follow the new count (the spine grows or
     * shrinks), new printed pages get their backgrounds and the pages not printed their note.
     */
    private void afterPageCountChanged() {
        for (Group g : getGroups(true)) {
            updatePlanes(getSinglePages(), g, true);
        }
        try {
            applyBackgrounds(null);
        } catch (ApplicationException e) {
            org.slf4j.LoggerFactory.getLogger(BookEditor.class).warn("no backgrounds for the added pages", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        updateDisclaimers();
    }

    /**
     * Sets the planes of the group from the manual, for a book of that many inner pages: the
     * cover's back, spine (which grows with the pages) and front; a double page's left and right
     * page and the whole spread (cut, bleed, safe) and its spawn plane.
     *
     * @param moveAreas whether the areas of the cover's front move along when the spine changes
     */
    public void updatePlanes(int singlePages, Group group, boolean moveAreas) {
        synchronized (mDocument) {
            GroupId id = group.getId();
            if (id == GroupId.Cover) {
                float oldFrontLeft = group.hasPlane(PlaneType.RightPageCut) ? group.getPlane(PlaneType.RightPageCut).getInset().left : Float.NaN;
                ConstructionManualPhotobook.PPMManual m = mManual.getPPMManual();
                for (PlaneType t : new PlaneType[]{PlaneType.SinglePageCut, PlaneType.SinglePageBleed, PlaneType.SinglePageSafe,
                        PlaneType.LeftPageCut, PlaneType.LeftPageBleed, PlaneType.LeftPageSafe, PlaneType.RightPageCut,
                        PlaneType.RightPageBleed, PlaneType.RightPageSafe, PlaneType.CoverSpineBleed}) {
                    mDocument.putPlane(id, t, new Plane(m.getBoundsCover(t, singlePages)));
                }
                float shift = group.getPlane(PlaneType.RightPageCut).getInset().left - oldFrontLeft;
                if (moveAreas && !Float.isNaN(shift) && shift != 0f) {
                    for (Area a : group.getSortedAreas()) {
                        if (AreaProperties.getAreaPlaneType(a) == PlaneType.RightPageBleed && a.getLeft() >= oldFrontLeft) {
                            a.move(shift, 0f);
                        }
                    }
                }
                return;
            }
            ConstructionManualPhotobook.Pages p = mManual.getProduction().getPages();
            float w = p.getCutWidth();
            float h = p.getCutHeight();
            float b = p.getBleed();
            float s = p.getSafe();
            put(id, PlaneType.LeftPageCut, 0, 0, w, h);
            put(id, PlaneType.RightPageCut, w, 0, 2 * w, h);
            put(id, PlaneType.SinglePageCut, 0, 0, 2 * w, h);
            put(id, PlaneType.LeftPageBleed, -b, -b, w, h + b);
            put(id, PlaneType.RightPageBleed, w, -b, 2 * w + b, h + b);
            put(id, PlaneType.SinglePageBleed, -b, -b, 2 * w + b, h + b);
            // new areas are put on the printed pages only, so the first and last spread keep them
            // out of their half that is not printed
            if (id == GroupId.DoublePage0) {
                put(id, PlaneType.Spawn, w, -b, 2 * w + b, h + b);
            } else if (id == getLastDoublePage()) {
                put(id, PlaneType.Spawn, -b, -b, w, h + b);
            } else {
                put(id, PlaneType.Spawn, -b, -b, 2 * w + b, h + b);
            }
            put(id, PlaneType.LeftPageSafe, s, s, w - s, h - s);
            put(id, PlaneType.RightPageSafe, w + s, s, 2 * w - s, h - s);
            put(id, PlaneType.SinglePageSafe, s, s, 2 * w - s, h - s);
        }
    }

    private void put(GroupId group, PlaneType type, float l, float t, float r, float b) {
        mDocument.putPlane(group, type, new Plane(new RectF(l, t, r, b)));
    }

    /**
     * Makes the book one of another article; the pages take the planes of its manual.
     *
     * @param scaleAreas whether the areas are scaled with the pages (for an article whose pages
     *                   have the same proportions); else the caller places them
     * @throws BookEditorException if the article is unknown or has no photo book manual
     */
    public void changeArticleId(int articleId, boolean scaleAreas) {
        final ConstructionManualPhotobook manual;
        final List<ArticleCategory> categories;
        try {
            manual = mResources.getConstructionManualsProvider().getConstructionManualPhotobook(articleId);
            categories = mResources.getArticleProvider().getArticleCategories(articleId);
        } catch (EntityNotFoundException e) {
            throw new BookEditorException("no photo book article " + articleId, e);
        }
        synchronized (mDocument) {
            float sx = (float) manual.getProduction().getPages().getCutWidth() / mManual.getProduction().getPages().getCutWidth();
            float sy = (float) manual.getProduction().getPages().getCutHeight() / mManual.getProduction().getPages().getCutHeight();
            float cx = (float) manual.getProduction().getCover().getCutHeight() / mManual.getProduction().getCover().getCutHeight();
            mManual = manual;
            mCategories = categories;
            mDocument.setArticleId(Integer.toString(articleId));
            int pages = getSinglePages();
            for (Group g : getGroups(true)) {
                if (scaleAreas) {
                    float fx = g.getId() == GroupId.Cover ? cx : sx;
                    float fy = g.getId() == GroupId.Cover ? cx : sy;
                    for (Area a : g.getSortedAreas()) {
                        a.set(new RectF(a.getLeft() * fx, a.getTop() * fy, (a.getLeft() + a.getWidth()) * fx, (a.getTop() + a.getHeight()) * fy));
                    }
                    if (g.getId() == GroupId.Cover && g.hasPlane(PlaneType.RightPageCut)) {
                        RectF f = mDocument.getPlaneBounds(GroupId.Cover, PlaneType.RightPageCut);
                        put(GroupId.Cover, PlaneType.RightPageCut, f.left * fx, f.top * fy, f.right * fx, f.bottom * fy);
                    }
                }
                updatePlanes(pages, g, scaleAreas);
            }
            updateDisclaimers();
        }
    }

    // ---------------------------------------------------------------- design style

    /**
     * Gives each printed page the production background whose turn it is in the design style.
     */
    private void applyBackgrounds(ProgressCallback<Float> callback) throws ApplicationException, InterruptedException {
        DesignStyleV2 style = getDesignStyle();
        PageProperties.PagePropertiesRuntimeData data = new PageProperties.PagePropertiesRuntimeData();
        CounterState counter = new CounterState();
        List<Group> groups = getGroups(true);
        for (int i = 0; i < groups.size(); i++) {
            GroupId id = groups.get(i).getId();
            PlaneType[] planes = id == GroupId.Cover ? new PlaneType[]{PlaneType.SinglePageBleed}
                    : new PlaneType[]{PlaneType.LeftPageBleed, PlaneType.RightPageBleed};
            for (PlaneType plane : planes) {
                if (PageProperties.isPageEmpty(mDocument, id, plane)) {
                    continue;
                }
                Ruleset ruleset = PageProperties.findMatchingOrientation(style, mDocument, mResources, id, plane).getEffectiveRuleset();
                if (!mDocument.hasArea(PageProperties.getBackgroundAreaId(id, plane))) {
                    PageProperties.applyPageProperties(data, mDocument, ruleset, counter, id, plane);
                }
                counter.incrementByPlane(ruleset, id, plane);
                if (plane != PlaneType.LeftPageBleed) {
                    counter.incrementByPage(ruleset, id);
                }
            }
            if (callback != null) {
                callback.notifyProgress(0.1f + 0.9f * (i + 1) / groups.size());
            }
        }
    }

    /**
     * Applies the design style's rules to the area as its page's orientation says, counting what
     * lies before it in the book.
     *
     * @param ruleset the ruleset to apply, null for the one of the area's page
     * @param counter how far the rules came, null to count from the book's start
     */
    public void setAreaProperties(Area area, Ruleset ruleset, CounterState counter) throws InterruptedException, ApplicationException {
        synchronized (mDocument) {
            GroupId group = area.getParentGroup().getId();
            PlaneType plane = group == GroupId.Cover ? PlaneType.SinglePageBleed : AreaProperties.getAreaPlaneType(area);
            if (ruleset == null) {
                Orientation o = PageProperties.findMatchingOrientation(getDesignStyle(), mDocument, mResources, group, plane);
                ruleset = o.getEffectiveRuleset();
            }
            if (counter == null) {
                counter = new CounterState();
                if (group != GroupId.Cover) {
                    counter.countTo(getDesignStyle(), getOrientationEnum(), mDocument, group, plane, area);
                }
            }
            AreaProperties.applyAreaProperties(new AreaProperties.AreaPropertiesRuntimeData(
                    mProject != null ? mProject.getDSPool() : null), mDocument, mProject != null ? mProject.getData() : null, ruleset, counter, area);
        }
    }

    /**
     * Applies the design style's rules to the user's empty photos and texts of the group.
     */
    public void applyPropertiesToEmptyAreas(GroupId group) throws InterruptedException, ApplicationException {
        synchronized (mDocument) {
            for (Area a : mDocument.getGroup(group).getSortedAreas()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                if (!a.getSubGroupId().isUser()) {
                    continue;
                }
                boolean empty = a.getType() == AreaType.Image ? a.getAbstraction(AreaImage.class).isEmpty()
                        : a.getType() == AreaType.Html && a.getAbstraction(AreaHtml.class).isEmpty();
                if (empty) {
                    setAreaProperties(a, null, null);
                }
            }
        }
    }

    // ---------------------------------------------------------------- backgrounds

    public String getLeftBackgroundAreaId(GroupId group) {
        return PageProperties.getBackgroundAreaId(group, group == GroupId.Cover ? PlaneType.SinglePageBleed : PlaneType.LeftPageBleed);
    }

    public String getRightBackgroundAreaId(GroupId group) {
        return PageProperties.getBackgroundAreaId(group, group == GroupId.Cover ? PlaneType.SinglePageBleed : PlaneType.RightPageBleed);
    }

    /**
     * Gives the whole cover the production background.
     *
     * @return the ids of the background areas changed
     */
    public List<String> setProductionBackgroundCover(Id background) {
        List<String> ids = new ArrayList<>();
        ids.add(PageProperties.setProductionBackground(mDocument, GroupId.Cover, PlaneType.SinglePageBleed, background));
        return ids;
    }

    /**
     * @return the ids of the background areas changed; none for a page that is not printed
     */
    public List<String> setProductionBackgroundLeft(GroupId group, Id background) {
        List<String> ids = new ArrayList<>();
        if (!isLeftPageEmpty(group)) {
            ids.add(PageProperties.setProductionBackground(mDocument, group, PlaneType.LeftPageBleed, background));
        }
        return ids;
    }

    /**
     * @return the ids of the background areas changed; none for a page that is not printed
     */
    public List<String> setProductionBackgroundRight(GroupId group, Id background) {
        List<String> ids = new ArrayList<>();
        if (!isRightPageEmpty(group)) {
            ids.add(PageProperties.setProductionBackground(mDocument, group, PlaneType.RightPageBleed, background));
        }
        return ids;
    }

    /**
     * @return true if the area's centre lies in the marked plane
     */
    public static boolean isAreaInMarkedPlane(Area area, RectF plane) {
        return plane.contains(area.getLeft() + area.getWidth() / 2f, area.getTop() + area.getHeight() / 2f);
    }

    // ---------------------------------------------------------------- texts and refinement

    /**
     * Sets the refinement the book is printed with and the add-on that orders it; NONE removes it.
     */
    public void setRefinement(RefinementType type, int addonId) {
        synchronized (mDocument) {
            for (PropertiesRefinement p : new ArrayList<>(mDocument.getProperties(PropertiesRefinement.class))) {
                mDocument.removeProperties(p);
            }
            if (type != null && type != RefinementType.NONE) {
                mDocument.addProperties(new PropertiesRefinement(type, addonId));
            }
        }
    }

    /**
     * Sets the note that the pages which are not printed carry.
     */
    public void setTextNonEditablePageDisclaimer(String title, String text) {
        mDisclaimerTitle = title;
        mDisclaimerText = text;
        updateDisclaimers();
    }

    /**
     * Puts the note on the pages that are not printed now, and takes it off the others.
     */
    private void updateDisclaimers() {
        synchronized (mDocument) {
            for (Group g : getGroups(false)) {
                for (PlaneType plane : new PlaneType[]{PlaneType.LeftPageCut, PlaneType.RightPageCut}) {
                    String id = g.getId().name() + (plane == PlaneType.LeftPageCut ? "Left" : "Right") + DISCLAIMER_SUFFIX;
                    boolean empty = PageProperties.isPageEmpty(mDocument, g.getId(), plane);
                    if (mDocument.hasArea(id) && (!empty || mDisclaimerTitle == null)) {
                        mDocument.removeArea(id);
                    }
                    if (empty && mDisclaimerTitle != null) {
                        Area a = mDocument.hasArea(id) ? mDocument.getArea(id)
                                : mDocument.addArea(g.getId(), SubGroupId.NOUSER_9, id, AreaType.Html);
                        a.set(mDocument.getPlaneBounds(g.getId(), plane));
                        a.getAbstraction(AreaHtml.class).setMarkup(markup("center", null, mDisclaimerTitle, mDisclaimerText));
                        a.getMarkerHelper().setFixedRemovalArea(true);
                        a.getMarkerHelper().setFixedRemovalContent(true);
                        a.getMarkerHelper().setFixedWidthHeight(true);
                    }
                }
            }
        }
    }

    /**
     * Writes the title on the spine, along it from bottom to top, in the typeface.
     */
    public void setTextOnSpine(String title, ITypeface typeface, BlockElement.InlineElementLayouter.Mode mode) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        synchronized (mDocument) {
            RectF spine = mDocument.getPlaneBounds(GroupId.Cover, PlaneType.CoverSpineBleed);
            RectF cut = mDocument.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageCut);
            float length = cut.bottom - cut.top;
            float thickness = spine.right - spine.left;
            Area a = mDocument.hasArea(SPINE_TEXT_ID) ? mDocument.getArea(SPINE_TEXT_ID)
                    : mDocument.addArea(GroupId.Cover, SubGroupId.USER(), SPINE_TEXT_ID, AreaType.Html);
            float cx = (spine.left + spine.right) / 2f;
            float cy = (cut.top + cut.bottom) / 2f;
            // laid out unturned, then turned around its centre so that it runs along the spine
            a.set(new RectF(cx - length / 2f, cy - thickness / 2f, cx + length / 2f, cy + thickness / 2f));
            a.setRotation(270);
            a.getAbstraction(AreaHtml.class).setMarkup(markup(mode.name().toLowerCase(java.util.Locale.ROOT),
                    typeface != null ? typeface.getFamilyName() : null, title == null ? "" : title, null));
        }
    }

    /**
     * Writes the title on the front cover, in the upper part of its safe margin, with the design
     * style's title rule if the cover has one; the book's refinement is printed on it.
     */
    public void setTextOnCover(String title) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        synchronized (mDocument) {
            RectF safe = mDocument.getPlaneBounds(GroupId.Cover, PlaneType.RightPageSafe);
            Area a = mDocument.hasArea(COVER_TITLE_ID) ? mDocument.getArea(COVER_TITLE_ID)
                    : mDocument.addArea(GroupId.Cover, SubGroupId.USER_FOREGROUND(), COVER_TITLE_ID, AreaType.Html);
            a.set(new RectF(safe.left, safe.top, safe.right, safe.top + (safe.bottom - safe.top) / 5f));
            a.getAbstraction(AreaHtml.class).setMarkup(markup("center", null, title == null ? "" : title, null));
            a.getAbstraction(AreaHtml.class).setWillBeRefined(mDocument.getRefinementType() != RefinementType.NONE);
            try {
                Ruleset ruleset = PageProperties.findMatchingOrientation(getDesignStyle(), mDocument, mResources, GroupId.Cover,
                        PlaneType.SinglePageBleed).getEffectiveRuleset();
                Text rule = ruleset.getTexts() == null ? null : ruleset.getTexts().getText("title");
                if (rule != null) {
                    AreaProperties.applyTextRule(a.getAbstraction(AreaHtml.class), rule);
                }
            } catch (ApplicationException | BookEditorException e) {
                org.slf4j.LoggerFactory.getLogger(BookEditor.class).warn("the cover title keeps the plain text style", e);
            }
        }
    }

    private static String markup(String align, String font, String first, String second) {
        String style = "text-align:" + align + ";" + (font != null ? "font-family:" + escape(font) + ";" : "");
        StringBuilder sb = new StringBuilder("<html><body>");
        sb.append("<p style=\"").append(style).append("\">").append(escape(first)).append("</p>");
        if (second != null) {
            sb.append("<p style=\"").append(style).append("\">").append(escape(second)).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
