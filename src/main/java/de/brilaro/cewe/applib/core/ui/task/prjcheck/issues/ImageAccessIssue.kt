/*
 * Records a critical area issue that also satisfies AccessIssue, carrying the data source Id and
 * the Throwable raised on access.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane
import std.datasource.abstractions.dao.Id

/**
 * Area and planes go to AreaIssueBase, which derives areaId and groupId from the area.
 */
class ImageAccessIssue(
    area: Area,
    areaPlanes: List<Plane>,
    override val dataSourceId: Id,
    override val accessError: Throwable
) : AreaIssueBase(area, areaPlanes), AccessIssue, CriticalIssue
