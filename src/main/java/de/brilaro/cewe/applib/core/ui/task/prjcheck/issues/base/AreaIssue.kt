package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * An issue of one area of the project, shown on the planes (pages) the area lies on.
 */
interface AreaIssue : Issue {
    val area: Area
    val planes: List<Plane>
    val areaId: String
    val groupId: GroupId
}
