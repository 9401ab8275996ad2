package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.GroupCheck
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.core.concurrent.ForkedCollector
import de.brilaro.core.lang.ProgressCallback
import std.datasource.DataSourcePool
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This class extends the interface [ProjectCheck] (generic interface for error detection ) with
 * necessary specialized CEWE Print code.
 *
 * This class is a generic implementation for CEWE print projects with the ppm model format based on [de.brilaro.cewe.wdyppm.v1.ProjectDocument]
 * to do correct error detection a project must be submitted
 * with the required information:
 *
 * + [document] containing the ppm model document
 * + [dataSourcePool] the used [DataSourcePool] within the project to lookup the images.
 * + [getMinDpi] which is the necessary DPI of an image.
 */
interface ProjectCheckPPM : ProjectCheck {

    /**
     * The project document should be set to the same instance of the model (in the project), that will be saved
     * NOT a cloned instance!
     */
    val document: ProjectDocument

    /**
     * the datasource pool is necessary to resolve the image infos or editor base infos as well as images
     */
    val dataSourcePool: DataSourcePool

    /**
     * returns the minimum dpi per area/picture. Since every area can be different, this method
     * should be called with the area information, to return the correct dpi information.
     */
    fun getMinDpi(area: Area): Double

    /**
     * If some groups should be ignored, define the predicate here.
     * One could imagine that the group is only existing to move single pages within the project
     */
    fun isGroupIgnored(group: Group): Boolean

    /**
     * Define here the type of the given page. Based on the TYPE different event actions should be triggered.
     * This allows the user to create different handling points on different types of pages
     */
    fun getPageProductionType(plane: Plane): PageProductionType

    /**
     * for some reason it could happen, that a plane has more than one empty area and this needs not to
     * be an error. If the assumption for the current plane is that it contains more than one empty area
     * this should return true. false if it is an error.
     */
    fun isEmptyAreaIssueIgnoredOnPlane(plane: Plane): Boolean

    /**
     * start the validator
     * @param callback (optional) callback to indicate the progress while the method is running.
     *
     * @return the detected issues, empty if no issue was detected.
     */
    @Throws(InterruptedException::class)
    override fun check(callback: ProgressCallback<Float>?): List<Issue> {
        // Issues are either added directly or produced by suppliers that group checks register
        // here; collect gathers both.
        val collector = ForkedCollector<Issue>()
        // Starts true and is handed to every group check. Only those checks can clear it, so it
        // stays true if there are no groups or all are ignored.
        val hasOnlyEmptyAreas = AtomicBoolean(true)

        // Ignored groups are skipped entirely, so their areas can neither raise issues nor clear
        // the empty flag.
        document.groups
            .filter { group -> !isGroupIgnored(group) }
            .forEach { group ->
                GroupCheck.check(this, collector, group, hasOnlyEmptyAreas)
            }


        // Read only after every group has been visited. An empty document therefore also yields a
        // ProjectEmptyIssue.
        if (hasOnlyEmptyAreas.get()) {
            // Added as a finished issue rather than a supplier, so it needs no further work in
            // collect.
            collector.add(ProjectEmptyIssue())
        }

        // The callback may be null. Progress reported through it is not guaranteed to increase
        // steadily.
        return collector.collect(callback, null)
    }

}
