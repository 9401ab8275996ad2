package de.brilaro.cewe.resources.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The areas of a page layout.
 */
public class Layout {

    private final List<Area> mAreas;

    public Layout(List<Area> areas) {
        mAreas = Collections.unmodifiableList(new ArrayList<>(areas));
    }

    public List<Area> getAreas() {
        return mAreas;
    }

    /**
     * @return the areas that hold photos, in layout order
     */
    public List<Area> getImageAreas() {
        List<Area> out = new ArrayList<>();
        for (Area a : mAreas) {
            if (a.getKind() == Area.Kind.IMAGE) {
                out.add(a);
            }
        }
        return out;
    }
}
