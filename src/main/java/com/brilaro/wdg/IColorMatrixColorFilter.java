package com.brilaro.wdg;

/**
 * A colour filter given by a 4 x 5 colour matrix (20 values, row order R, G, B, A).
 */
public interface IColorMatrixColorFilter extends IColorFilter {
}
