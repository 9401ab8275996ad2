package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * An issue of one plane (page) of the project.
 */
interface PlaneIssue : Issue {
    val plane: Plane
}
