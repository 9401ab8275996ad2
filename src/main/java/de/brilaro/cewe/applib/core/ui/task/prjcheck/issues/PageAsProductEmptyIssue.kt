/*
 * Records a critical issue tied to a group and a single plane rather than to an area.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.PlaneIssue
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * GroupIssue members are delegated to a new GroupIssueBase, so group and groupId come from the
 * group passed in.
 */
class PageAsProductEmptyIssue(group: Group, override val plane: Plane) :
    GroupIssue by GroupIssueBase(group),
    PlaneIssue,
    CriticalIssue
