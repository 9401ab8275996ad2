package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

/**
 * A choice of the photo book's layouts bar: the layouts of a design style (by its name), as the
 * layout collections that the style gives the pages shown.
 */
public class FilterOptionPhotobook {

    private final BarControllerPhotobook mBarController;
    private final String mDisplayName;
    private final String mDesignStyleId;
    private List<String> mLayoutCollections;

    /**
     * @param layoutCollections the style's layout collections for the pages shown; null until
     *                          they are set ({@link #setLayoutCollections(List)})
     */
    public FilterOptionPhotobook(BarControllerPhotobook barController, String displayName, String designStyleId,
                                 List<String> layoutCollections) {
        mBarController = barController;
        mDisplayName = displayName;
        mDesignStyleId = designStyleId;
        mLayoutCollections = layoutCollections;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDesignStyleId() {
        return mDesignStyleId;
    }

    /**
     * @return the layout collections, empty if none are set
     */
    public List<String> getLayoutCollections() {
        return mLayoutCollections == null ? Collections.emptyList() : mLayoutCollections;
    }

    public void setLayoutCollections(List<String> layoutCollections) {
        mLayoutCollections = layoutCollections;
    }

    /**
     * The layout collections that the design style gives the printed pages of the group shown:
     * those of the orientation of its left and right page, or of the whole cover; a page the
     * style has no rules for gives none.
     *
     * @return each collection once, in the order of the pages
     */
    public List<String> getLayoutCollectionsForCurrentPage(String designStyleId) throws DLCManager.DLCManagerException,
            InterruptedException {
        final List<String> collections = new ArrayList<>();
        final GroupId group = mBarController.getPrjGrpId();
        final BookEditor book = mBarController.getBookEditor();
        if (group == null || book == null) {
            return collections;
        }
        final CWResources resources = mBarController.getEditor().getCEWE().getModule(CWMResources.class).getFactory();
        final DesignStyleV2 style = resources.getDlcManager().getDesignStyle(designStyleId);
        final PlaneType[] planes = group == GroupId.Cover ? new PlaneType[]{PlaneType.SinglePageBleed}
                : new PlaneType[]{PlaneType.LeftPageBleed, PlaneType.RightPageBleed};
        for (PlaneType plane : planes) {
            if (PageProperties.isPageEmpty(book.getDocument(), group, plane)) {
                continue;
            }
            try {
                final Orientation orientation = PageProperties.findMatchingOrientation(style, book.getDocument(), resources, group, plane);
                for (String collection : orientation.getLayoutCollectionsDesignElementIds()) {
                    if (!collections.contains(collection)) {
                        collections.add(collection);
                    }
                }
            } catch (ApplicationException e) {
                LoggerFactory.getLogger(FilterOptionPhotobook.class).warn("design style " + designStyleId + " has no layouts for "
                        + group + "/" + plane, e);
            }
        }
        return collections;
    }
}
