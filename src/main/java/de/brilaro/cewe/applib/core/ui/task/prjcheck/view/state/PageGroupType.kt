package de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state

import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType

/**
 * Represents a type of page.
 */
enum class PageGroupType {
    UNDEFINED,

    // General
    COVER,

    // Calendar
    CALENDAR_MONTH,

    // Book
    BOOK_DOUBLE_PAGE_LEFT,
    BOOK_DOUBLE_PAGE_RIGHT,
    BOOK_DOUBLE_PAGE,

    // Creative Print
    CREATIVE_PRINT_PAGE,

    // Card
    CARD_FRONT,
    CARD_INTERIOR_FIRST,
    CARD_INTERIOR_SECOND,
    CARD_BACK,

    // Postcard
    POSTCARD_IMAGE_SIDE,
    POSTCARD_ADDRESS_SIDE;

    fun isAnyBookDoublePage() = arrayOf(
            BOOK_DOUBLE_PAGE_LEFT,
            BOOK_DOUBLE_PAGE_RIGHT,
            BOOK_DOUBLE_PAGE
    ).contains(this)

    fun isCard() = arrayOf(
            CARD_FRONT,
            CARD_INTERIOR_FIRST,
            CARD_INTERIOR_SECOND,
            CARD_BACK
    ).contains(this)

    companion object {
        /**
         * Caches the siblings found for each GroupId.
         */
        private val groupIdSiblings = hashMapOf<GroupId, Set<GroupId>>()

        /**
         * Returns all GroupIds sharing the base name (the name without trailing digits) of the given id.
         * This is used to classify
         */
        private fun siblings(id: GroupId): Set<GroupId> {
            // Cached per requested id. fromGroupAndPlane only asks for five fixed ids, so the map
            // never holds more than five entries.
            return groupIdSiblings.getOrPut(id) {
                // Trailing digits are stripped before comparing, so "Month12" and "Month1" both
                // become "Month" and count as siblings.
                GroupId.values()
                        .filter { "\\d*$".toRegex().replace(it.name, "") == "\\d*$".toRegex().replace(id.name, "") }
                        .toHashSet()
            }
        }

        /**
         * Returns the page type for given group and plane.
         */
        fun fromGroupAndPlane(id: GroupId?, plane: Plane?) = when {
            /* Postcard */
            id == GroupId.ImageSide -> POSTCARD_IMAGE_SIDE
            // The first matching branch wins, so exact ids are tested before the sibling sets. A
            // null id matches no branch and gives UNDEFINED.
            id == GroupId.AddressSide -> POSTCARD_ADDRESS_SIDE
            /* General */
            id == GroupId.Cover -> COVER
            /* Calendar */
            id in siblings(GroupId.Month1) -> CALENDAR_MONTH
            /* Book */
            id in siblings(GroupId.DoublePage0) -> when (plane?.id) {
                // Solve left and right since we know it now
                PlaneType.LeftPageCut -> BOOK_DOUBLE_PAGE_LEFT
                // A null plane or any other plane type falls through to BOOK_DOUBLE_PAGE.
                PlaneType.RightPageCut -> BOOK_DOUBLE_PAGE_RIGHT
                else -> BOOK_DOUBLE_PAGE
            }
            /* Creative Print */
            id in siblings(GroupId.Page0) -> CREATIVE_PRINT_PAGE
            /* Card */
            id in siblings(GroupId.Exterior_Front0) -> CARD_FRONT
            id in siblings(GroupId.Interior_Front0) -> CARD_INTERIOR_FIRST
            id in siblings(GroupId.Interior_Back0) -> CARD_INTERIOR_SECOND
            id in siblings(GroupId.Exterior_Back0) -> CARD_BACK
            else -> UNDEFINED
        }
    }
}
