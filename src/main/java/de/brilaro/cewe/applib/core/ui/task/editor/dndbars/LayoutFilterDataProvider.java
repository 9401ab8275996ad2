package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import java.util.List;

import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.GroupId;

/**
 * Where the layouts bar of an editor gets its layouts from: those that fit the pages of a group,
 * e.g. the layouts of the design that the product was made in
 * ({@link AbsBarController#createLayoutFilterDataProvider()}).
 */
public interface LayoutFilterDataProvider {

    /**
     * Called by a worker, off the main thread.
     *
     * @return the layouts for the pages of the group, in the order the bar shows them
     */
    List<Template> getLayouts(GroupId groupId) throws InterruptedException;
}
