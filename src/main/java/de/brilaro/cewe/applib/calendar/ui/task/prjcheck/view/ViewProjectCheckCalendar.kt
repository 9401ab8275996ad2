/*
 * Project-check view for calendar projects that keeps the legacy-renderer view's behaviour and
 * only swaps in the calendar page adapter, giving pages cover and month captions.
 */
package de.brilaro.cewe.applib.calendar.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.PageModelAdapter
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.ViewProjectCheckWithLegacyRenderer
import de.brilaro.cewe.applib.core.ui.task.prjcheck.view.state.PageModel
import de.brilaro.cewe.project.CWProject

/**
 * @see [ViewProjectCheckWithLegacyRenderer]
 */
class ViewProjectCheckCalendar : ViewProjectCheckWithLegacyRenderer
{
    // JvmOverloads generates the one-, two- and three-argument constructors that Java callers and
    // layout inflation use.
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
            super(context, attrs, defStyle)

    // Each call builds a new adapter bound to this view's context.
    override fun createPageModelAdapter(project: CWProject<*>, pages: List<PageModel>): PageModelAdapter =
            PageModelAdapterCalendar(context = context,
                                     project = project,
                                     pages = pages)
}
