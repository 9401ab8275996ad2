/*
 * Maps each concrete issue class to one display category. The order in which the constants are
 * declared is the sort order that IssueModel.listFromIssuesOnPage uses for its groups.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaBrokenIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageLowResolutionIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageMatrixIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageTooLargeIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageAsProductEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.PageEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.VideoAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue

/**
 * Reordering these constants changes the order of groups on screen, because enum comparison uses
 * the ordinal.
 */
enum class IssueType {
  PROJECT_EMPTY_ISSUE,
  AREA_BROKEN_ISSUE,
  IMAGE_TOO_LARGE_ISSUE,
  IMAGE_ACCESS_ISSUE,
  VIDEO_ACCESS_ISSUE,
  PAGE_EMPTY_ISSUE,
  AREA_EMPTY_ISSUE,
  IMAGE_LOW_RESOLUTION_ISSUE,
  IMAGE_MATRIX_ISSUE;

  companion object {
    fun fromIssue(issue: Issue): IssueType {
      // The branches are tested top to bottom, and the first matching type wins.
      return when (issue) {
        is ProjectEmptyIssue -> PROJECT_EMPTY_ISSUE
        is AreaBrokenIssue -> AREA_BROKEN_ISSUE
        is ImageTooLargeIssue -> IMAGE_TOO_LARGE_ISSUE
        is ImageAccessIssue -> IMAGE_ACCESS_ISSUE
        is VideoAccessIssue -> VIDEO_ACCESS_ISSUE
        is PageAsProductEmptyIssue,
        is PageEmptyIssue -> PAGE_EMPTY_ISSUE
        is AreaEmptyIssue -> AREA_EMPTY_ISSUE
        is ImageLowResolutionIssue -> IMAGE_LOW_RESOLUTION_ISSUE
        is ImageMatrixIssue -> IMAGE_MATRIX_ISSUE
        else -> error("unknown issue $issue")
      }
    }
  }
}
