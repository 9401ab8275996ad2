package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * The refinement that a document is printed with, and the add-on that orders it.
 */
@Root(name = "refinement")
public class PropertiesRefinement {

    @Attribute
    private String refinementType;

    @Attribute
    private int refinementAddon;

    public PropertiesRefinement() {
    }

    public PropertiesRefinement(RefinementType refinementType, int refinementAddon) {
        this.refinementType = refinementType.name();
        this.refinementAddon = refinementAddon;
    }

    /**
     * @return the refinement, {@link RefinementType#NONE} when none is set
     */
    public RefinementType getRefinementType() {
        return refinementType == null ? RefinementType.NONE : RefinementType.valueOf(refinementType);
    }

    public void setRefinementType(RefinementType type) {
        refinementType = type == null ? null : type.name();
    }

    /**
     * @return the article id of the add-on, 0 for none
     */
    public int getRefinementAddon() {
        return refinementAddon;
    }

    public void setRefinementAddon(int refinementAddon) {
        this.refinementAddon = refinementAddon;
    }

    PropertiesRefinement copy() {
        PropertiesRefinement p = new PropertiesRefinement();
        p.refinementType = refinementType;
        p.refinementAddon = refinementAddon;
        return p;
    }

    String describe() {
        return "refinement:" + refinementType + ":" + refinementAddon;
    }
}
