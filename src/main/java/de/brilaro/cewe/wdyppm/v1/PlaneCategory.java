package de.brilaro.cewe.wdyppm.v1;

/**
 * What a plane of a group describes: which part of the group it covers (the full group, its left
 * or right page, the spine) and which edge it is (the cut line, the bleed beyond it, the safe
 * margin within it).
 */
public enum PlaneCategory {
    FULL,
    LEFT,
    RIGHT,
    SPINE,
    CUT,
    BLEED,
    SAFE
}
