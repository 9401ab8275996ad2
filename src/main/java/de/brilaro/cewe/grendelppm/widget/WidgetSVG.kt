/*
 * Shows an SVG area by passing its area and svg to the base image widget.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.wdyppm.v1.AreaSVG

open class WidgetSVG(private val areaSVG: AreaSVG, defaultBackgroundColor: Int = -1) : WidgetBaseImageById(areaSVG.area, { areaSVG.svg }, defaultBackgroundColor)
