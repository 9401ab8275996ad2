/*
 * Records a group-and-plane issue shaped like PageAsProductEmptyIssue but without the
 * CriticalIssue marker.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.PlaneIssue
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Each instance builds its own GroupIssueBase delegate, which reads group.id once at construction.
 */
class PageEmptyIssue(group: Group, override val plane: Plane) :
    GroupIssue by GroupIssueBase(group),
    PlaneIssue
