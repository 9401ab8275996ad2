package com.brilaro.wdg;

/**
 * A filter that changes the colour of each drawn pixel.
 */
public interface IColorFilter {
}
