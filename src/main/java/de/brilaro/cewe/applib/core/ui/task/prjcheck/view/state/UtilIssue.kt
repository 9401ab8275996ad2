package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.UtilAccess
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.PlaneIssue
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

object UtilIssue {
    @JvmStatic
    fun getPlanes(issue: Issue): List<Plane> {
        // Area issues may cover several planes and plane issues one. Any other issue yields an
        // empty list, never null.
        return when (issue) {
            is AreaIssue -> issue.planes
            is PlaneIssue -> listOf(issue.plane)
            else -> emptyList()
        }
    }

    @JvmStatic
    fun isIssueFileNotFoundError(issue: Issue): Boolean {
        // Non-access issues always give false, so any issue may be passed.
        return issue is AccessIssue && UtilAccess.isFileNotFoundError(issue.accessError)
    }

    @JvmStatic
    fun isIssueAccessDeniedError(issue: Issue): Boolean {
        return issue is AccessIssue && UtilAccess.isAccessDeniedError(issue.accessError)
    }
}

/**
 * The planes (pages) an issue is shown on: see [UtilIssue.getPlanes].
 */
val Issue.planes: List<Plane>
    get() = UtilIssue.getPlanes(this)

/**
 * The group (page or spread) of an area or group issue; null for an issue of the whole project.
 */
val Issue.groupId: GroupId?
    get() = when (this) {
        is AreaIssue -> groupId
        is GroupIssue -> groupId
        else -> null
    }
