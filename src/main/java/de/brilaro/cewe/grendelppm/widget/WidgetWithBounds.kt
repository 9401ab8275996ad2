/*
 * Widget that exposes its bounds as a RectF.
 */
package de.brilaro.cewe.grendelppm.widget

import android.graphics.RectF

interface WidgetWithBounds : Widget {
    val bounds: RectF
}
