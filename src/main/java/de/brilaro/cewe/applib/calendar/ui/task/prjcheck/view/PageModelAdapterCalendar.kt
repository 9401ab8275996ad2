/*
 * Supplies caption text for the project-check page list of a calendar project. The cover gets a
 * fixed label, each month page gets the name of the month it shows, and any other group type gets
 * null. Month names come from the document's start month plus the page's logical position,
 * wrapping after twelve.
 */
package de.brilaro.cewe.applib.calendar.ui.task.prjcheck.view

import android.content.Context
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageGroupType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.project.CWProject

/**
 * @see [PageModelAdapter]
 */
class PageModelAdapterCalendar(context: Context,
                               project: CWProject<*>,
                               pages: List<PageModel>) :
        PageModelAdapter(context = context,
                         project = project,
                         pages = pages)
{
    /**
     * Pages outside the cover and month groups get no caption.
     */
    override fun getPageText(page: PageModel): String?
    {
        return when (page.groupPageType)
        {
            PageGroupType.COVER -> context.getString(R.string.calendar_cover)

            PageGroupType.CALENDAR_MONTH ->
            {
                // The cast throws ClassCastException if the project's model is not a calendar
                // document, so this adapter only fits calendar projects.
                val document = project.model.get() as ProjectDocumentCalendar
                // requireNotNull below throws IllegalArgumentException when the page has no group
                // id. Logical page number 1 maps to index 0.
                val startMonthId = document.settings.startMonth.id
                // respect Logical Page Order to get month #
                val pageIndex: Int = requireNotNull(page.groupId).logicalPageNumber - 1
                // Taking the remainder by 12 wraps past the year's end. For example, start id 10
                // with logical page 4 gives pageIndex 3 and (10 + 3) % 12 = 1, so calendar_month_2
                // is used.
                val monthId = (startMonthId + pageIndex) % 12
                // Array index 0 holds calendar_month_1, so the month id is read as zero-based
                // within 0..11.
                val monthNameRes = intArrayOf(R.string.calendar_month_1,
                                              R.string.calendar_month_2,
                                              R.string.calendar_month_3,
                                              R.string.calendar_month_4,
                                              R.string.calendar_month_5,
                                              R.string.calendar_month_6,
                                              R.string.calendar_month_7,
                                              R.string.calendar_month_8,
                                              R.string.calendar_month_9,
                                              R.string.calendar_month_10,
                                              R.string.calendar_month_11,
                                              R.string.calendar_month_12)
                return context.getString(monthNameRes[monthId])
            }
            else -> null
        }
    }
}
