package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.prints.model.Print
import de.brilaro.cewe.wdyppm.v1.GroupId
import std.datasource.abstractions.dao.Id

/**
 * An issue of one print of a prints project.
 */
interface PrintIssue : Issue {

    /** The print the issue is about. */
    fun getPrint(): Print

    /** Prints belong to no group of a document, so this is null for them. */
    fun getGroupId(): GroupId?

    /** The photo of the print. */
    val dataSourceId: Id
}
