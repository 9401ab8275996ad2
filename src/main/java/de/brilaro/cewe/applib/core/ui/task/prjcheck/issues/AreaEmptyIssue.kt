/*
 * Records an issue for one area, without the CriticalIssue marker, plus a caller-supplied
 * isWithBorder flag.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssueBase
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

class AreaEmptyIssue(area: Area, planes: List<Plane>, val isWithBorder: Boolean) : AreaIssueBase(area, planes)
