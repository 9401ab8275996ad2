package de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Plane;

/**
 * Which parts of a page a tool of the editor may select (or drop onto): areas of certain kinds,
 * or planes (pages) of certain kinds.
 */
public interface ISelectionFilter {

    /**
     * @return true if the tool may select the area
     */
    boolean appliesTo(Area area);

    /**
     * @return true if the tool may select the plane
     */
    boolean appliesTo(Plane plane);
}
