package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Plane;

import java.util.EnumSet;
import java.util.Set;

/**
 * Lets a tool select the areas of the given kinds (and no plane); empty placeholders are allowed
 * unless {@link #setIsEmptyPlaceholderAllowed(boolean)} says otherwise.
 */
public class SelectionFilterArea implements ISelectionFilter {

    private final Set<AreaType> mTypes;
    private boolean mEmptyPlaceholderAllowed = true;

    public SelectionFilterArea(AreaType... types) {
        mTypes = types.length == 0 ? EnumSet.noneOf(AreaType.class) : EnumSet.of(types[0], types);
    }

    /**
     * @param allowed false: areas without content are not selected
     * @return this filter
     */
    public SelectionFilterArea setIsEmptyPlaceholderAllowed(boolean allowed) {
        mEmptyPlaceholderAllowed = allowed;
        return this;
    }

    @Override
    public boolean appliesTo(Area area) {
        return area != null && mTypes.contains(area.getType()) && (mEmptyPlaceholderAllowed || !area.isEmpty());
    }

    @Override
    public boolean appliesTo(Plane plane) {
        return false;
    }
}
