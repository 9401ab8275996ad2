package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

/**
 * A finding of the project check. The kinds of issues are told apart by their types; the
 * interfaces of this package say what an issue is about (an area, a page, a group) and how bad it
 * is ([CriticalIssue]).
 */
interface Issue
