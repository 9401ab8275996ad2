package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;

/**
 * The kind of product a project of the cart makes, by the type id that the project index keeps
 * (DTProjectType). The ids are those of {@link PhotoworldProjectType}; unlike that, an id of no
 * known kind (or none) gives null, so a project of an unknown kind still shows in the cart.
 */
public enum ProjectType {
    PHOTODESK_XTCI(PhotoworldProjectType.PHOTODESK_XTCI),
    PHOTODESK_OMS(PhotoworldProjectType.PHOTODESK_OMS),
    CALENDAR(PhotoworldProjectType.CALENDAR),
    POSTCARD(PhotoworldProjectType.POSTCARD),
    PHOTOBOOK(PhotoworldProjectType.PHOTOBOOK),
    PUREBOOK(PhotoworldProjectType.PUREBOOK),
    POSTER(PhotoworldProjectType.POSTER),
    PRINTCREATIVE(PhotoworldProjectType.PRINTCREATIVE),
    PHOTOSCREEN(PhotoworldProjectType.PHOTOSCREEN),
    GREETING_CARD(PhotoworldProjectType.GREETING_CARD),
    ADVENT_CALENDAR(PhotoworldProjectType.ADVENT_CALENDAR),
    WALLDECO(PhotoworldProjectType.WALLDECO),
    CASES(PhotoworldProjectType.CASES),
    EVENTBOX(PhotoworldProjectType.EVENTBOX);

    private final PhotoworldProjectType mType;

    ProjectType(PhotoworldProjectType type) {
        mType = type;
    }

    public String getId() {
        return mType.getId();
    }

    /**
     * @return the kind of the id, null for an unknown id
     */
    public static ProjectType fromId(String id) {
        for (ProjectType type : values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;
    }
}
