/*
 * Shared base for area issues: stores the area and planes and derives both identifiers from the
 * area.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Area and planes are final, so subclasses cannot override them.
 */
open class AreaIssueBase(
    final override val area: Area,
    final override val planes: List<Plane>
) : AreaIssue {
    override val areaId: String = area.id
    /**
     * Copied once at construction, so later changes to the area's parent group are not reflected
     * here.
     */
    override val groupId: GroupId = area.parentGroup.id
}
