package com.brilaro.wdg.filter;

/**
 * Marks a filter that makes pixels transparent, so its result must be kept with alpha.
 */
public interface FilterCreatesAlpha {
}
