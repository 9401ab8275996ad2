package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Lets a tool select the planes (pages) of the given kinds, e.g. the left and right page for a
 * layout, and no area.
 */
public class SelectionFilterPlane implements ISelectionFilter {

    private final Set<PlaneType> mTypes = EnumSet.noneOf(PlaneType.class);

    public SelectionFilterPlane(PlaneType... types) {
        mTypes.addAll(Arrays.asList(types));
    }

    @Override
    public boolean appliesTo(Area area) {
        return false;
    }

    @Override
    public boolean appliesTo(Plane plane) {
        return plane != null && mTypes.contains(plane.getId());
    }
}
