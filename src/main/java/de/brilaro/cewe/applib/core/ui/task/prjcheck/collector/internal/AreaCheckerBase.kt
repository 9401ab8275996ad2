/*
 * Base for the per-area checkers that AreaCheck queues. It keeps the check settings, the area's
 * planes and the area, and subclasses build the issue list in supply, which may throw
 * InterruptedException.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.core.concurrent.ForkedCollector

abstract class AreaCheckerBase(val projectCheck: ProjectCheckPPM,
                               val areaPlanes: List<Plane>,
                               val area: Area) : ForkedCollector.CollectionSupplier<Issue> {

    @Throws(InterruptedException::class)
    abstract override fun supply(): List<Issue>

}
