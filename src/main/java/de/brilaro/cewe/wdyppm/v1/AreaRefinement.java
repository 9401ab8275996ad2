package de.brilaro.cewe.wdyppm.v1;

/**
 * Whether an area is printed with the document's refinement (see {@link PropertiesRefinement}).
 */
public class AreaRefinement extends AreaAbstraction {

    AreaRefinement(Area area) {
        super(area);
    }

    public boolean willBeRefined() {
        return Boolean.parseBoolean(mArea.getSetting(AreaHtml.KEY_REFINED));
    }

    public void setWillBeRefined(boolean refined) {
        mArea.setSetting(AreaHtml.KEY_REFINED, refined ? "true" : null);
    }
}
