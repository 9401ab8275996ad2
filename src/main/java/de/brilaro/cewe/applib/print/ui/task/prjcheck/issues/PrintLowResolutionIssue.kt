/*
 * Issue added when a print's resource fails the density test.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.prints.model.Print

class PrintLowResolutionIssue(print: Print) : PrintIssueBase(print)
