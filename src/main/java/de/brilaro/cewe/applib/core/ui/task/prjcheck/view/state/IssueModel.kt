/*
 * Sorts one page's issues into display groups: issues with equal category, empty-image flag and
 * file-not-found flag form one IssueModel. The groups come back sorted. Every model shares one
 * PageInfo built from the whole page, while hasBorder and isCritical look only at the model's own
 * issues.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.AreaType

class IssueModel(
  val issueType: IssueType,
  val isEmptyImage: Boolean,
  val hasFileNotFoundError: Boolean,
  val issues: List<Issue>,
  val pageInfo: PageInfo
) {
  /**
   * This covers only this group's issues, whereas PageInfo.hasEmptyAreaWithBorder covers every
   * issue on the page.
   */
  val hasBorder = issues.any { it is AreaEmptyIssue && it.isWithBorder }
  val isCritical = issues.any { it is CriticalIssue }

  class PageInfo(
    val hasPageEmptyIssue: Boolean,
    val hasEmptyAreaWithBorder: Boolean
  )

  companion object {
    @JvmStatic
    fun listFromIssuesOnPage(issuesOnPage: List<Issue>): List<IssueModel> {
      // As a data class, Key has value equality, so groupBy merges every issue with the same three
      // values into one list.
      data class Key(
        val issueType: IssueType,
        val isEmptyImage: Boolean,
        val hasFileNotFoundError: Boolean)

      // This is computed once, before grouping, and the same instance goes to every returned
      // model. An empty page yields an empty list.
      val pageInfo = PageInfo(
        hasPageEmptyIssue = issuesOnPage.any { it is PageEmptyIssue },
        hasEmptyAreaWithBorder = issuesOnPage.any { it is AreaEmptyIssue && it.isWithBorder }
      )

      // The sort orders keys by the enum's ordinal, then by false before true. For example, an
      // AREA_EMPTY image group precedes an AREA_EMPTY non-image group, and a group without
      // file-not-found errors precedes one with them.
      return issuesOnPage.groupBy {
        val type = IssueType.fromIssue(it)
        val isEmptyImage = it is AreaEmptyIssue && it.area.type == AreaType.Image
        val hasFileNotFoundError = UtilIssue.isIssueFileNotFoundError(it)
        Key(type, isEmptyImage, hasFileNotFoundError)
      }.toSortedMap(
        // within one type, groups of empty image areas come first
        compareBy(
          { it.issueType },
          { !it.isEmptyImage },
          { it.hasFileNotFoundError }
        )
      ).map {
        IssueModel(
          it.key.issueType,
          it.key.isEmptyImage,
          it.key.hasFileNotFoundError,
          it.value,
          pageInfo
        )
      }
    }
  }
}
