/*
 * Checks one page group for empty areas and empty pages and adds the issues to a forked collector.
 * check first gets the planes to inspect from getCheckPlanes. It then walks the group's sorted
 * areas that pass isCheckArea and matches each area to the planes it collides with. Empty areas
 * yield AreaEmptyIssue, while non-empty areas clear their planes from the empty set and go on to
 * AreaCheck. Afterwards each plane's production type decides whether an empty plane is reported.
 * The shared AtomicBoolean is only ever set to false.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.UtilArea
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageAsProductEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaBorder
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke
import de.brilaro.core.concurrent.ForkedCollector

import java.util.concurrent.atomic.AtomicBoolean

internal object GroupCheck {

    private fun isUserArea(area: Area): Boolean {
        // Only areas whose parent subgroup is USER or USER_FOREGROUND count as user areas.
        return arrayOf(SubGroupId.USER(), SubGroupId.USER_FOREGROUND()).contains(area.parentSubGroup.id)
    }

    private fun isCheckArea(area: Area): Boolean {
        // All four conditions must hold: a user area that is visible, has no
        // alternative-production-content marker and is not SVG.
        return isUserArea(area)
                && area.visibility === Area.Visibility.VISIBLE
                && area.markers.get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).size == 0
                && area.type !== AreaType.SVG
    }

    private fun hasVisibleBorder(area: Area): Boolean {
        // A border counts as visible only when its settings are color-stroke settings with a width
        // above zero; a missing border or any other settings type gives false.
        val border = area.getAbstractionOrNull(
            AreaBorder::class.java
        )
        if(border != null){
            val borderSettings=border.borderSettings
            if(borderSettings is BorderColorStroke.BorderSettingsColorStroke){
                return borderSettings.width().get().toFloat()>0f
            }
        }

        return false
    }

    /**
     * Returns the planes to check. The cover only uses its single page cut. Otherwise the left and right
     * page cuts are used (narrowed to those containing the center of the spawn plane, if there is one),
     * falling back to the single page cut.
     */
    private fun getCheckPlanes(group: Group): List<Plane> {
        if (group.id === GroupId.Cover) {
            return listOf(group.getPlane(PlaneType.SinglePageCut))
        }
        val result = ArrayList<Plane>()
        arrayOf(PlaneType.LeftPageCut, PlaneType.RightPageCut).forEach {
            if (group.hasPlane(it)) {
                result.add(group.getPlane(it))
            }
        }
        if (group.hasPlane(PlaneType.Spawn)) {
            val spawnRect = group.getPlane(PlaneType.Spawn).inset.asRectF()
            // Example: both cuts exist and the spawn center lies inside the right cut, so only the
            // right cut remains.
            result.retainAll {
                it.inset.asRectF().contains((spawnRect.centerX()), (spawnRect.centerY()))
            }
        }
        // When there is no left or right cut, or none contains the spawn center, the single page
        // cut is added, so the list always has at least one entry.
        if (result.isEmpty()) {
            result.add(group.getPlane(PlaneType.SinglePageCut))
        }
        return result
    }

    private fun getAreaPlanes(area: Area, planes: List<Plane>): List<Plane> {
        // Keeps the planes the area collides with; an area outside every plane gets an empty list.
        return planes.filter { UtilArea.areaCollidesWithPlane(area, it) }
    }

    @JvmStatic
    fun getAreaPlanes(area: Area): List<Plane> {
        // Recomputes the check planes from the area's parent group, so the result matches what
        // check uses for that area.
        val checkPlanes = getCheckPlanes(area.parentGroup)
        return getAreaPlanes(area, checkPlanes)
    }

    /**
     * Checks the given group and collects the checks into the [collector].
     */
    fun check(
        projectCheck: ProjectCheckPPM,
        collector: ForkedCollector<Issue>,
        group: Group,
        isProjectEmpty: AtomicBoolean
    ) {
        val checkPlanes = getCheckPlanes(group)
        // starts with all planes; planes holding a non-empty area are removed below
        val emptyPlanes = checkPlanes.toMutableSet()
        val planesWithEmptyAreas = mutableSetOf<Plane>()
        // The sortedAreas order sets the order in which issues reach the collector.
        group.sortedAreas.filter { isCheckArea(it) }.forEach { area ->
            val areaPlanes = getAreaPlanes(area, checkPlanes)
            if (UtilArea.isEmptyIncludingEntangledAreas(area)) {
                // An empty area is reported only if none of its planes ignores empty-area issues;
                // an ignored area is also left out of planesWithEmptyAreas. An area with no planes
                // passes, because none on an empty list is true.
                if (areaPlanes.none { projectCheck.isEmptyAreaIssueIgnoredOnPlane(it) }) {
                    planesWithEmptyAreas.addAll(areaPlanes)
                    collector.add(AreaEmptyIssue(area, areaPlanes, hasVisibleBorder(area)))
                }
            } else {
                // A plane stays in emptyPlanes only while no non-empty check area touches it, so
                // membership there means the page has no content.
                emptyPlanes.removeAll(areaPlanes)

                // Only image areas with content clear the flag; filled areas of other types leave
                // it unchanged.
                if (area.type === AreaType.Image) {
                    isProjectEmpty.set(false)
                }
                AreaCheck.check(projectCheck, collector, areaPlanes, area)
            }
        }

        for (currentPlane in checkPlanes) {
            // The plane's production type picks which empty-page issue, if any, applies; other
            // types add nothing.
            when (projectCheck.getPageProductionType(currentPlane)) {
                PageProductionType.PageIsEmptyWarning -> {
                    if (emptyPlanes.contains(currentPlane)) {
                        collector.add(PageEmptyIssue(group, currentPlane))
                    }
                }

                PageProductionType.PageIsAProductCritical -> {
                    if (emptyPlanes.contains(currentPlane)) {
                        collector.add(PageAsProductEmptyIssue(group, currentPlane))
                    }
                }

                PageProductionType.PageContainsCustomDesign -> {
                    // A custom-design page is reported only if it has no filled area and at least
                    // one reported empty area, so a page with no check areas at all is not
                    // reported.
                    if (emptyPlanes.contains(currentPlane) && planesWithEmptyAreas.contains(currentPlane)) {
                        collector.add(PageEmptyIssue(group, currentPlane))
                    }
                    // Set for every custom-design plane, whether or not it has content.
                    isProjectEmpty.set(false)
                }

                else -> {
                }
            }
        }
    }
}
