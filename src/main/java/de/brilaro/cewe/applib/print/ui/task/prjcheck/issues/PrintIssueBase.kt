/*
 * Base for print issues that stores the affected print and reports the print's resource id as the
 * data source id. It also keeps a group id, which starts as null.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.prints.model.Print
import de.brilaro.cewe.wdyppm.v1.GroupId

import std.datasource.abstractions.dao.Id

abstract class PrintIssueBase(private val print: Print) : PrintIssue {

	private var groupId: GroupId? = null

	override fun getPrint(): Print {
		return print
	}

	override fun getGroupId(): GroupId? {
		return groupId
	}

	override val dataSourceId: Id
		get() = print.resource().get()

}
