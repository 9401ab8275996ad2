/*
 * Renders a wdyppm Group to an offscreen Bitmap. ProductSpecifics.createWidget turns the group
 * into a widget tree, which is then handed to the inherited renderWidget. The companion entry
 * point builds a new renderer for each call and resolves the theme from a style integer.
 */
package de.brilaro.cewe.grendelppm

import android.content.Context
import android.graphics.Bitmap

import de.brilaro.cewe.grendelppm.context.RenderTheme
import de.brilaro.cewe.grendelppm.util.ProductSpecifics
import de.brilaro.cewe.grendelppm.widget_tree.PreviewWidget
import de.brilaro.cewe.wdyppm.v1.Group

import std.datasource.DataSourcePool

/**
 * A PPM renderer
 */
class PreviewPPM(
    context: Context,
    dsp: DataSourcePool,
    width: Int,
    height: Int,
    useHardwareAcceleration: Boolean,
    renderTheme: RenderTheme,
) : PreviewWidget(
    context, dsp, width, height, useHardwareAcceleration, renderTheme
) {

    companion object {
        /**
         * Exposed as a static method for Java callers. Each call constructs a throwaway
         * PreviewPPM, so no renderer state is shared between calls.
         */
        @JvmStatic
        fun renderGroup(
            context: Context,
            dsp: DataSourcePool,
            group: Group,
            width: Int,
            height: Int,
            useHardwareAcceleration: Boolean,
            style: Int
        ): Bitmap = PreviewPPM(
            context,
            dsp,
            width,
            height,
            useHardwareAcceleration,
            RenderTheme.fromStyle(context, style)
        ).renderGroup(group)
    }

    fun renderGroup(group: Group): Bitmap {
        val widget = ProductSpecifics.createWidget(group)
        return renderWidget(widget)
    }
}
