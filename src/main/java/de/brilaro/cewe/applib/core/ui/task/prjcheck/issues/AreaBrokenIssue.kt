/*
 * Records a critical issue for one area, keeping its planes and the failure as a Throwable.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Left open so subclasses such as TextEmojiIssue reuse this constructor and throwable.
 */
open class AreaBrokenIssue(area: Area, areaPlanes: List<Plane>, val throwable: Throwable) : AreaIssueBase(area, areaPlanes), CriticalIssue {
}
