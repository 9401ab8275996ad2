package de.brilaro.cewe.wdyppm.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of a group: its areas in drawing order.
 */
public class SubGroup {

    private final Group mGroup;
    private final SubGroupId mId;

    SubGroup(Group group, SubGroupId id) {
        mGroup = group;
        mId = id;
    }

    public SubGroupId getId() {
        return mId;
    }

    public Group getParentGroup() {
        return mGroup;
    }

    /**
     * @return the areas of this layer, lowest first
     */
    public List<Area> getSortedAreas() {
        List<Area> out = new ArrayList<>();
        for (Area a : mGroup.getSortedAreas()) {
            if (a.getSubGroupId() == mId) {
                out.add(a);
            }
        }
        return out;
    }
}
