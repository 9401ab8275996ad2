/*
 * Records a critical area issue that satisfies AccessIssue, holding the data source Id and the
 * access Throwable.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane
import std.datasource.abstractions.dao.Id

/**
 * Same constructor and interfaces as ImageAccessIssue; only the class differs, so code can tell
 * them apart by type.
 */
class VideoAccessIssue(
    area: Area,
    areaPlanes: List<Plane>,
    override val dataSourceId: Id,
    override val accessError: Throwable
) : AreaIssueBase(area, areaPlanes), AccessIssue, CriticalIssue
