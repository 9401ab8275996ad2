/*
 * Records a critical area issue carrying only the area and its planes.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Marked CriticalIssue, unlike ImageLowResolutionIssue, which takes the same constructor
 * arguments.
 */
class ImageTooLargeIssue(area: Area, areaPlanes: List<Plane>) : AreaIssueBase(area, areaPlanes),
                                                                CriticalIssue
