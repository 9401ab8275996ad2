package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId

/**
 * An issue of a group (a page or spread) of the project.
 */
interface GroupIssue : Issue {
    val group: Group
    val groupId: GroupId
}
