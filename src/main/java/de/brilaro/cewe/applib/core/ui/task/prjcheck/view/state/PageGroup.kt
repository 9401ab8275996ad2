package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane

data class PageGroup(val plane: Plane?,
                     val groupId: GroupId?) : Comparable<PageGroup> {
    val groupPageType = PageGroupType.fromGroupAndPlane(groupId, plane)

    /**
     * Card product number starting at 1, four logical pages form one card.
     * Null for pages that are no card pages.
     */
    internal val cardProductNumber: Int?
        get() = if (groupPageType.isCard() && groupId != null) {
            // Integer division puts four logical pages on one card: logical pages 0 to 3 give 1,
            // and 4 to 7 give 2.
            groupId.logicalPageNumber / 4 + 1
        } else {
            null
        }

    /**
     * Group id of book double pages, null for any other page type.
     */
    internal val bookGroupId: GroupId?
        get() = if (!groupPageType.isAnyBookDoublePage()) {
            null
        } else groupId

    companion object {
        /**
         * Returns a [PageGroup] for each plane of the given issue.
         */
        fun listFromIssue(issue: Issue): List<PageGroup> {
            // One group per plane, so an issue without planes yields an empty list.
            return issue.planes.map { PageGroup(it, issue.groupId) }
        }
    }

    /**
     * Class which implements the [Comparable], treating a null value on either side as equal.
     */
    class NonNullsComparable<T : Comparable<*>?>(val value: T) : Comparable<NonNullsComparable<T>> {
        override fun compareTo(other: NonNullsComparable<T>): Int {
            // A null on either side yields 0, so compareValuesBy moves on to its next selector.
            return if (value == null || other.value == null) {
                0
            } else {
                compareValues(value, other.value)
            }
        }
    }

    /**
     * Orders by card number, then book group, then page type, then group id. A selector is
     * consulted only when all earlier ones return 0.
     */
    override fun compareTo(other: PageGroup) =
            compareValuesBy(this, other,
                    { NonNullsComparable(it.cardProductNumber) },
                    { NonNullsComparable(it.bookGroupId) },
                    { it.groupPageType },
                    { it.groupId })
}
