package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import std.datasource.abstractions.dao.Id

/**
 * A file of the project could not be read from its data source.
 */
interface AccessIssue : Issue {
    /** The file that could not be read. */
    val dataSourceId: Id

    /** Why it could not be read. */
    val accessError: Throwable
}
