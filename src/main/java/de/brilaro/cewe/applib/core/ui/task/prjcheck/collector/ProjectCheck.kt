package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.core.lang.ProgressCallback

/**
 * Interface for the ProjectCheck-Process. The method check() will do a global iteration over any element
 * inside the project and verifies each element. This implements just the necessary interface functionality.
 * To provide a concrete implementation the interface [ProjectCheckPPM] provides a more specialized implementation.
 */
interface ProjectCheck {
    /**
     * start the check process
     * @param callback (optional) callback to indicate the progress while the method is running. there is no guarantee
     *                 that the progress will increase monotonously.
     * @return the detected issues, empty if no issue was detected.
     **/
    @Throws(InterruptedException::class)
    fun check(callback: ProgressCallback<Float>? = null): List<Issue>?
}
