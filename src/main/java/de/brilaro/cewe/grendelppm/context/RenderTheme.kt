/*
 * Turns Android styled attributes into an immutable RenderTheme holding colours, visibility flags
 * and style resource ids, and caches each result. fromStyle first looks in a three-level cache
 * keyed by context theme, attribute set and style resource. On a miss it resolves the attributes,
 * converts them with fromTypedArray, stores the value and returns it. The outer two cache levels
 * are WeakHashMaps, so their entries can be dropped once a theme or attribute set is no longer
 * strongly referenced elsewhere.
 */
package de.brilaro.cewe.grendelppm.context

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import de.brilaro.cewe.grendelppm.R
import java.util.WeakHashMap

data class RenderTheme(
        val artworkBackgroundSurfaceColor: Int,
        val artworkBackgroundVisible: Boolean,
        val artworkForegroundSurfaceColor: Int,
        val artworkForegroundVisible: Boolean,
        val artworkForegroundStyle: Int,
        val selection: Selection = Selection.AreaWithEditableInnerMatrix,
        val defaultAreaSurfaceColor: Int,
        val selectedAreaSurfaceColor: Int,
        val ghostImageSurfaceColor: Int,
        val ghostImageVisible: Boolean,
        val gridVisible: Boolean,
        val gridStyle: Int,
        // Whether the overlays of artworks (such as an event box's slip case) are drawn; an
        // editor switches them on, no style does.
        val mSlipcaseOverlayVisible: Boolean = false
) {
    /**
     * Three selection modes: no selection, the default AreaWithEditableInnerMatrix, or one area
     * named by its id.
     */
    sealed class Selection {
        object None : Selection()
        object AreaWithEditableInnerMatrix : Selection()
        data class AreaWithId(val areaId: String) : Selection()
    }

    companion object {
        /**
         * Nested as theme, then attribute set (a null key is allowed and used by the two-argument
         * overload), then style resource id.
         */
        private val renderThemeCache =
                WeakHashMap<Resources.Theme, WeakHashMap<AttributeSet?, HashMap<Int, RenderTheme>>>()

        /**
         * Colours fall back to -1 and style ids to 0 when an attribute is unset; selection and
         * mSlipcaseOverlayVisible are never read here, so they keep their constructor defaults.
         */
        private fun fromTypedArray(ta: TypedArray) = RenderTheme(
                artworkBackgroundSurfaceColor = ta.getColor(R.styleable.RenderTheme_artworkBackgroundSurfaceColor, -1),
                artworkBackgroundVisible = ta.getBoolean(R.styleable.RenderTheme_artworkBackgroundVisible, true),
                artworkForegroundSurfaceColor = ta.getColor(R.styleable.RenderTheme_artworkForegroundSurfaceColor, -1),
                artworkForegroundVisible = ta.getBoolean(R.styleable.RenderTheme_artworkForegroundVisible, true),
                artworkForegroundStyle = ta.getResourceId(R.styleable.RenderTheme_artworkForegroundStyle, 0),
                defaultAreaSurfaceColor = ta.getColor(R.styleable.RenderTheme_defaultAreaSurfaceColor, -1),
                selectedAreaSurfaceColor = ta.getColor(R.styleable.RenderTheme_selectedAreaSurfaceColor, -1),
                ghostImageSurfaceColor = ta.getColor(R.styleable.RenderTheme_ghostImageSurfaceColor, 0x52FFFFFF),
                ghostImageVisible = ta.getBoolean(R.styleable.RenderTheme_ghostImageVisible, false),
                gridVisible = ta.getBoolean(R.styleable.RenderTheme_gridVisible, false),
                gridStyle = ta.getResourceId(R.styleable.RenderTheme_gridStyle, 0))

        @JvmStatic
        fun fromStyle(context: Context, defStyleRes: Int): RenderTheme {
            // Passes a null attribute set, so these results share the null-keyed cache bucket for
            // the theme.
            return fromStyle(context, null, defStyleRes)
        }

        /**
         * Themes are cached per context theme, attribute set and style resource.
         */
        @JvmStatic
        fun fromStyle(context: Context, attrs: AttributeSet?, defStyleRes: Int): RenderTheme {
            // Each level is created on first use, so a miss still leaves empty maps behind for
            // this theme and attribute set.
            val attrsCache = renderThemeCache.getOrPut(context.theme, { WeakHashMap() })
            val styleCache = attrsCache.getOrPut(attrs, { HashMap() })
            val cachedTheme = styleCache[defStyleRes]
            if (cachedTheme != null) {
                return cachedTheme
            }

            // Values come from attrs first, then the style that the theme gives for
            // R.attr.renderTheme, and defStyleRes is used only if the theme gives none.
            val ta = context.obtainStyledAttributes(attrs,
                    R.styleable.RenderTheme,
                    R.attr.renderTheme,
                    defStyleRes)
            // Recycling in finally returns the TypedArray even if conversion throws, and in that
            // case nothing is cached.
            try {
                val renderTheme = fromTypedArray(ta)
                styleCache[defStyleRes] = renderTheme
                return renderTheme
            } finally {
                ta.recycle()
            }
        }
    }
}
