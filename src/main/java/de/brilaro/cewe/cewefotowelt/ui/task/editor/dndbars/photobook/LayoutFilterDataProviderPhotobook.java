package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.LayoutFilterDataProvider;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;

/**
 * The layouts of the photo book's layouts bar: those of the book's design style for the pages
 * shown ({@link BarControllerPhotobook#getFilterOptionForCurrentPage(String)}), ordered by their
 * ids; a layout that can't be read is left out.
 */
public class LayoutFilterDataProviderPhotobook implements LayoutFilterDataProvider {

    private final BarControllerPhotobook mBarController;

    public LayoutFilterDataProviderPhotobook(BarControllerPhotobook barController) {
        mBarController = barController;
    }

    /**
     * Waits until the bar controller has its book.
     */
    @Override
    public List<Template> getLayouts(GroupId groupId) throws InterruptedException {
        mBarController.isConstructed();
        final String designStyleId = mBarController.getBookEditor().getDocument().getDesignStyle();
        final FilterOptionPhotobook option = designStyleId == null ? null : mBarController.getFilterOptionForCurrentPage(designStyleId);
        if (option == null) {
            return Collections.emptyList();
        }
        final LayoutProvider provider = mBarController.getEditor().getCEWE().getModule(CWMResources.class)
                .getFactory().getLayoutProvider();
        final LayoutProvider.LayoutFilterRef filter = provider.loadLayoutFilters(option.getLayoutCollections());
        final List<String> ids = new ArrayList<>();
        for (String collection : option.getLayoutCollections()) {
            for (String id : filter.getTemplateIds(collection)) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        Collections.sort(ids);
        final List<Template> layouts = new ArrayList<>();
        for (String id : ids) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            try {
                layouts.add(provider.getTemplateById(id, filter));
            } catch (EntityNotFoundException e) {
                // a layout that can't be read is not offered
            }
        }
        return layouts;
    }
}
