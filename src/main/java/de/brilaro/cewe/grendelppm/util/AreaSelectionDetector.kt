package de.brilaro.cewe.grendelppm.util

import de.brilaro.cewe.grendelppm.context.RenderTheme
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Markers

/**
 * This class is able to detect and resolve the current surface color (selection) for an [Area].
 */
class AreaSelectionDetector(area: Area) {
    private val areaId = area.id
    /**
     * Computed once, on the first check against an editable-inner-matrix selection. It is true
     * only for image areas whose inner matrix is not fixed by a marker restriction.
     */
    private val hasEditableInnerMatrix by lazy {
        area.hasAbstraction(AreaImage::class.java) && !area.markerHelper.restrictions.has(Markers.AreaRestrictionFlag.FIXED_INNER_MATRIX)
    }

    private fun isSelected(theme: RenderTheme): Boolean {
        return when (val selection = theme.selection) {
            is RenderTheme.Selection.None -> false

            is RenderTheme.Selection.AreaWithEditableInnerMatrix -> hasEditableInnerMatrix

            is RenderTheme.Selection.AreaWithId -> {
                selection.areaId == areaId
            }
        }
    }

    // If the current theme has enabled surface grid for areas, then only the selected one is
    // surfaced "WHITE".
    fun getCurrentGridSurfaceColor(theme: RenderTheme): Int {
        // Any area that is unselected, or any area while the grid is hidden, gets 0 (transparent).
        return SurfaceColor.withVisibility(
            SurfaceColor.OPAQUE,
            theme.gridVisible && isSelected(theme)
        )
    }

    /**
     * The theme's ghost colour is used only while ghost images are visible and this area is
     * selected. Otherwise the result is 0.
     */
    fun getCurrentGhostImageSurfaceColor(theme: RenderTheme): Int {
        return SurfaceColor.withVisibility(
            theme.ghostImageSurfaceColor,
            theme.ghostImageVisible && isSelected(theme)
        )
    }

    fun getCurrentSurfaceColor(theme: RenderTheme): Int {
        return if (isSelected(theme)) theme.selectedAreaSurfaceColor else theme.defaultAreaSurfaceColor
    }
}
