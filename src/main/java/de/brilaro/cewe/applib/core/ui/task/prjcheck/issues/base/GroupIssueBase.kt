/*
 * Supplies the group and its id to group-level issues, serving as their GroupIssue delegate.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId

open class GroupIssueBase(final override val group: Group) : GroupIssue {
    override val groupId: GroupId = group.id
}
