/*
 * View counterpart of PreviewPPM: a TextureView-backed widget host that builds the group's widget
 * tree through ProductSpecifics and renders it with the data source pool passed in.
 */
package de.brilaro.cewe.grendelppm

import android.content.Context
import android.util.AttributeSet

import de.brilaro.cewe.grendelppm.util.ProductSpecifics
import de.brilaro.cewe.grendelppm.widget_tree.TextureViewWidget
import de.brilaro.cewe.wdyppm.v1.Group

import std.datasource.DataSourcePool

class TextureViewPPM
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureViewWidget(context, attrs, defStyleAttr) {

    fun renderGroup(dsp: DataSourcePool, group: Group) {
        renderWidget(dsp, ProductSpecifics.createWidget(group))
    }
}
