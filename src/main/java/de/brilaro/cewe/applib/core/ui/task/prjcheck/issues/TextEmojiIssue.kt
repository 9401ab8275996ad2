/*
 * Specialises AreaBrokenIssue; the accessError argument is stored in the inherited throwable
 * property.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * CriticalIssue is also inherited through AreaBrokenIssue.
 */
class TextEmojiIssue(area: Area, areaPlanes: List<Plane>, accessError: Throwable) : AreaBrokenIssue(area, areaPlanes, accessError),
    CriticalIssue
