/*
 * Groups a project's check issues into page models and computes error and warning counts and an
 * empty-project flag once, at construction.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProject

class ProjectCheckState(
        val project: CWProject<*>,
        val allIssues: List<Issue>
) {
    var currentPage: PageModel? = null
    val pages: List<PageModel> = PageModel.listFromIssues(allIssues)
    private val issueModels: List<IssueModel> = pages.flatMap { it.issueModels }
    val errorsCount: Int = issueModels.count { it.isCritical }
    val warningsCount: Int = issueModels.count {
        // An empty-area warning is not counted when its page already reports a page-empty issue.
        !it.isCritical && !(it.issueType == IssueType.AREA_EMPTY_ISSUE && it.pageInfo.hasPageEmptyIssue)
    }

    val projectIsEmpty: Boolean = allIssues.any { it is ProjectEmptyIssue }
}
