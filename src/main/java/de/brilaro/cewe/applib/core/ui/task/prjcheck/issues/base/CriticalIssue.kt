package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

/**
 * An issue that keeps the project from being ordered until it is fixed.
 */
interface CriticalIssue : Issue
