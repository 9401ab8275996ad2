/*
 * Records an area issue with no extra data and without the CriticalIssue marker.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

class ImageLowResolutionIssue(area: Area, areaPlanes: List<Plane>) : AreaIssueBase(area, areaPlanes)
