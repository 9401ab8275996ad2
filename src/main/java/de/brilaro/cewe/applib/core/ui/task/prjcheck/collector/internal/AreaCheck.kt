/*
 * Queues one background checker for each non-empty image area onto the shared ForkedCollector. A
 * subtype marker on the area picks VideoChecker over ImageChecker, and any other area adds
 * nothing.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.ppm.AreaSubType
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.core.concurrent.ForkedCollector

/**
 * Registers the matching checker for a filled image area.
 **/
object AreaCheck {

    /**
     * Returns if the area contains a QR-Code-for-video.
     */
    private fun isQRCodeForVideo(area: Area): Boolean {
        val areaSubType =
            area.markers.get(Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java)
        // True only when the AREA_SUBTYPE marker set includes the QR-code-for-video flag.
        return areaSubType.has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)
    }

    fun check(projectCheck: ProjectCheckPPM,
              collector: ForkedCollector<Issue>,
              areaPlanes: List<Plane>,
              area: Area) {

        // The type is compared by identity, and empty image areas are skipped, so they never reach
        // a checker.
        if (area.type === AreaType.Image && !area.isEmpty) {
            collector.addCollectionSupplier(
                if (isQRCodeForVideo(area))
                    VideoChecker(projectCheck, areaPlanes, area)
                else
                    ImageChecker(projectCheck, areaPlanes, area)
            )
        }
    }

}
