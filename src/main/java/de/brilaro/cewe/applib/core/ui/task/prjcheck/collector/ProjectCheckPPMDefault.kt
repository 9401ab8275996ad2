/*
 * Adapts a CWProjectPPM to the ProjectCheckPPM hooks. The document and data source pool come from
 * the project, and every area gets one minimum DPI taken from the first article's yellow density.
 * No group is ignored, every plane is typed PageIsEmptyWarning, and empty-area issues are never
 * ignored on a plane. The check itself is the interface's default traversal.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import com.brilaro.wdg.Scalar
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.core.lang.ProgressCallback
import std.datasource.DataSourcePool

/**
 * Use this to create a ProjectCheckPPM based on the CW resources.
 */
open class ProjectCheckPPMDefault(project: CWProjectPPM<*>) : ProjectCheckPPM {

    override val dataSourcePool: DataSourcePool = project.dsPool

    /**
     * Cast at construction, so a model that is not a ProjectDocument fails here with a
     * ClassCastException.
     */
    override val document: ProjectDocument = project.model.get() as ProjectDocument

    /**
     * Minimal dpi taken from the yellow density of the project's first article
     */
    private val defaultMinDpi: Double by lazy {
        // Computed on the first getMinDpi call and then cached for every area; first() throws if
        // the project has no article ids.
        project.cwResources.constructionManualsProvider
            .getYellowDensity(project.articleIds.first())
            .getAs(Scalar.UnitDensity.DotsPerInch).value
    }

    @Throws(InterruptedException::class)
    override fun check(callback: ProgressCallback<Float>?): List<Issue> {
        return super.check(callback)
    }

    override fun getMinDpi(area: Area): Double {
        return defaultMinDpi
    }

    override fun isGroupIgnored(group: Group): Boolean {
        return false
    }

    override fun getPageProductionType(plane: Plane): PageProductionType {
        return PageProductionType.PageIsEmptyWarning
    }

    override fun isEmptyAreaIssueIgnoredOnPlane(plane: Plane): Boolean {
        return false
    }

}
