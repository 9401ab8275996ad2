package de.brilaro.cewe.wdyppm.v1;

/**
 * The calendarium of a calendar page: a vector graphic with the grid of days, which the
 * production fills in itself and therefore gets apart from other graphics.
 */
public class AreaSVGCalendarium extends AreaSVG {

    AreaSVGCalendarium(Area area) {
        super(area);
    }
}
