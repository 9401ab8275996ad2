package de.brilaro.cewe.grendelppm.util

import de.brilaro.grendel.xml.Image
import de.brilaro.grendel.xml.Rectangle

/**
 * Sets the surface color of the image from an ARGB value, e.g. 0x80FFFFFF draws it half
 * transparent and unchanged in color.
 */
fun Image.setSurfaceColor(color: Int) = setSurfaceColor(
    SurfaceColor.getRedF(color),
    SurfaceColor.getGreenF(color),
    SurfaceColor.getBlueF(color),
    SurfaceColor.getAlphaF(color)
)

/**
 * Sets the stroke color of the rectangle from an ARGB value.
 */
fun Rectangle.setStrokeColor(color: Int) = setStrokeColor(
    SurfaceColor.getRedF(color),
    SurfaceColor.getGreenF(color),
    SurfaceColor.getBlueF(color),
    SurfaceColor.getAlphaF(color)
)
