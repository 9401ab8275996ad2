/*
 * Keeps only the area and its planes; its identifiers come from AreaIssueBase, and it is not
 * marked critical.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

class ImageMatrixIssue(area: Area, areaPlanes: List<Plane>) : AreaIssueBase(area, areaPlanes)
