package de.brilaro.cewe.grendelppm.widget

import android.content.Context
import android.graphics.Color

import de.brilaro.cewe.grendelppm.R
import de.brilaro.cewe.grendelppm.context.WidgetContext
import de.brilaro.cewe.grendelppm.util.SingleEntryCache
import de.brilaro.cewe.grendelppm.util.SurfaceColor
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.grendel.xml.Container

/**
 * Displays a SVG as artwork foreground.
 * The theme can have a visibility steering for the artwork foreground.
 * @param areaSVGArtwork the artwork reference as well as the associated area where to put it
 */
class WidgetSVGArtworkForeground(private val areaSVGArtwork: AreaSVGArtwork) : WidgetBaseImageById(areaSVGArtwork.area, { areaSVGArtwork.svg }) {
    // Remembers only the last style resource and its color, so a different style is read from the
    // theme again.
    private val styleColorByRes = SingleEntryCache<Int, Int>()

    private fun getStyleColor(context: Context, styleRes: Int): Int {
        // A style resource of 0 means no style, so white is used without reading attributes.
        return if (styleRes == 0)
            Color.WHITE
        else {
            if (styleColorByRes.entry?.first == styleRes)
                styleColorByRes.entry!!.second
            else {
                val ta = context.obtainStyledAttributes(
                    null,
                    R.styleable.widgetArtworkForeground,
                    R.attr.widgetArtworkForegroundStyle, styleRes
                )

                // The TypedArray is recycled even if reading the color throws.
                try {
                    val color = ta.getColor(R.styleable.widgetArtworkForeground_artworkForegroundColor, Color.WHITE)
                    styleColorByRes.entry = styleRes to color
                    color
                } finally {
                    ta.recycle()
                }
            }
        }
    }

    // The surface color is set before the base widget builds.
    override fun build(widgetContext: WidgetContext, container: Container): Boolean {
        val theme = widgetContext.theme
        val defColor = getStyleColor(widgetContext.context, theme.artworkForegroundStyle)

        // an invisible foreground gets a fully transparent surface
        val createSurfaceColor = if (theme.artworkForegroundVisible) theme.artworkForegroundSurfaceColor else Color.TRANSPARENT

        surfaceColor = SurfaceColor.multiplyColors(createSurfaceColor, defColor)

        return super.build(widgetContext, container)
    }
}
