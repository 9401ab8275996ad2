package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue

/**
 * A class which represents current viewed page.
 */
class PageModel constructor(pageGroup: PageGroup,
                            val issueModels: List<IssueModel>) {

    // Constant properties
    val plane = pageGroup.plane
    val groupId = pageGroup.groupId
    val groupPageType = pageGroup.groupPageType

    // Issues for the plane
    val issues: List<Issue>

    // True if any of the issue models is critical
    val isCritical: Boolean

    /**
     * Assign issues
     */
    init {
        // Issues keep the order of issueModels. With no models the list is empty and isCritical is
        // false.
        issues = issueModels.flatMap { issueModel ->
            issueModel.issues
        }
        isCritical = issueModels.any { issueModel ->
            issueModel.isCritical
        }
    }

    companion object {
        /**
         * Returns a [PageModel] for each page that has issues, sorted by page.
         */
        fun listFromIssues(issues: List<Issue>): List<PageModel> {
            /**
             * For grouping Issues for each given page.
             */
            class IssueByPage(val issue: Issue, val page: PageGroup)

            // Pair each issue with each of its pages
            val issuePages = issues.flatMap { issue ->
                PageGroup.listFromIssue(issue).map { page -> IssueByPage(issue, page) }
            }
            // Group each issue to same page
            val pages = issuePages.groupBy({ it.page }, { it.issue })
            // Sort the pages
            return pages.toSortedMap().map { entry ->
                val (page, planeIssues) = entry
                // Pages come in PageGroup.compareTo order, and keys for which it returns 0 share
                // one entry. An issue with several planes is listed on each of those pages.
                PageModel(page, IssueModel.listFromIssuesOnPage(planeIssues))
            }
        }
    }
}
