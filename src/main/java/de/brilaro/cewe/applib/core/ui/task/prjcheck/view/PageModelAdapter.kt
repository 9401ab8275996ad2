/*
 * Builds each row of the project-check page list: for every PageModel it reuses or creates a
 * ViewPageItem and fills it with one message per issue, a page label and a critical bar.
 * getPageText turns a page's group type and logical page number into a label, and getIssueMessage
 * maps each IssueType to a localised string, sometimes with a second line. The subtitle is hidden
 * for products that have only one page.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.IssueModel
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.IssueType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageGroupType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.project.CWProject

@Suppress("Unused")
open class PageModelAdapter(context: Context, protected var project: CWProject<*>, pages: List<PageModel>) :
    ArrayAdapter<PageModel>(context, 0, pages) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView only if it is already a ViewPageItem; its old descriptions are
        // cleared next because a recycled row still holds the previous page's messages.
        val view = convertView as? ViewPageItem ?: ViewPageItem(context)
        val page = getItem(position)
        view.clearDescriptions()

        // Empty-area issues are skipped when the page itself is reported as empty
        for (issue in page!!.issueModels.filter {
            !(it.issueType == IssueType.AREA_EMPTY_ISSUE && it.pageInfo.hasPageEmptyIssue)
        }) {
            // getIssueMessage returns null for unlisted issue types, and that null is passed on as
            // is.
            view.addDescription(getIssueMessage(issue))
        }

        view.setSubtitle(getPageText(page))
        view.setSubtitleVisible(!UtilProject.isProductWithOnlyOnePage(project))
        view.setBarVisible(page.isCritical)

        return view
    }

    /**
     * Open so subclasses can relabel pages; returns null when the page has no group id or its
     * group type is not listed.
     */
    open fun getPageText(page: PageModel): String? {
        return if (page.groupId != null) {
            // For logicalPageNumber 3, leftPage is 4, rightPage is 5 and nextPage is 4, so a
            // double page is labelled with 4 and 5.
            val leftPage = page.groupId.logicalPageNumber * 2 - 2
            val rightPage = page.groupId.logicalPageNumber * 2 - 1
            val nextPage = page.groupId.logicalPageNumber + 1

            when (page.groupPageType) {
                PageGroupType.COVER -> context.getString(R.string.book_cover)
                PageGroupType.BOOK_DOUBLE_PAGE_LEFT -> context.getString(R.string.project_issue_on_page, leftPage)
                PageGroupType.BOOK_DOUBLE_PAGE_RIGHT -> context.getString(R.string.project_issue_on_page, rightPage)
                PageGroupType.BOOK_DOUBLE_PAGE -> context.getString(
                    R.string.project_issue_on_doublepage,
                    leftPage,
                    rightPage
                )

                PageGroupType.CREATIVE_PRINT_PAGE -> context.getString(
                    R.string.project_issue_on_creative_print,
                    nextPage
                )

                PageGroupType.POSTCARD_IMAGE_SIDE -> context.getString(R.string.editor_front)
                PageGroupType.POSTCARD_ADDRESS_SIDE -> context.getString(R.string.editor_flipside)
                else -> null
            }

        } else {
            null
        }
    }

    /**
     * Returns null for issue types not listed below.
     */
    private fun getIssueMessage(issueModel: IssueModel): String? {
        return when (issueModel.issueType) {

            IssueType.AREA_EMPTY_ISSUE -> {
                // Image and text areas get different base text; a border adds a second line after
                // a newline.
                var message = if (issueModel.isEmptyImage) {
                    context.getString(R.string.project_issue_image_empty)
                } else {
                    context.getString(R.string.project_issue_text_empty)
                }
                if (issueModel.hasBorder) {
                    message += "\n" + context.getString(R.string.project_issue_area_empty_with_border_addon)
                }
                message
            }

            IssueType.PAGE_EMPTY_ISSUE -> {
                // Projects that are a single page use the empty-product wording; the border addon
                // depends on the page info, not on this issue.
                var message = if (UtilProject.isPageAProduct(project)) {
                    context.getString(R.string.project_issue_page_empty_as_product)
                } else {
                    context.getString(R.string.project_issue_page_empty)
                }
                if (issueModel.pageInfo.hasEmptyAreaWithBorder) {
                    message += "\n" + context.getString(R.string.project_issue_page_empty_with_border_addon)
                }
                message
            }

            IssueType.IMAGE_LOW_RESOLUTION_ISSUE -> context.getString(R.string.project_issue_image_low_resolution)
            // Matrix, too-large and broken-area issues always add a fixed second line after a
            // newline.
            IssueType.IMAGE_MATRIX_ISSUE -> context.getString(R.string.project_issue_image_matrix) + "\n" + context.getString(
                R.string.project_issue_image_matrix_addon
            )

            IssueType.IMAGE_TOO_LARGE_ISSUE -> context.getString(R.string.project_issue_image_too_large) + "\n" + context.getString(
                R.string.project_issue_image_too_large_addon
            )

            IssueType.IMAGE_ACCESS_ISSUE -> {
                // A missing file gets its own not-found text, and any other access problem gets
                // the generic access text; videos below follow the same rule.
                if (issueModel.hasFileNotFoundError) {
                    context.getString(R.string.project_issue_image_not_found)
                } else {
                    context.getString(R.string.project_issue_image_access)
                }
            }

            IssueType.VIDEO_ACCESS_ISSUE -> {
                if (issueModel.hasFileNotFoundError) {
                    context.getString(R.string.project_issue_video_not_found)
                } else {
                    context.getString(R.string.project_issue_video_access)
                }
            }

            IssueType.AREA_BROKEN_ISSUE -> context.getString(R.string.project_issue_area_broken) + "\n" + context.getString(
                R.string.project_issue_area_broken_addon
            )


            else -> null
        }

    }

}
