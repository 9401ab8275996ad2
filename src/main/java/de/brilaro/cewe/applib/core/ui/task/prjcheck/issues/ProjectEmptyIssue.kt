package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue

/**
 * The project has no content to produce; it can't be ordered.
 */
class ProjectEmptyIssue : CriticalIssue
