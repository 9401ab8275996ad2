package de.brilaro.cewe

import de.brilaro.cewe.wdyppm.v1.ProjectDocument

/**
 * An editor of a project document. It works on one document at a time, which is also the lock of
 * its changes.
 */
interface ModelEditor<T : ProjectDocument> {
    /**
     * Makes the editor work on the given document.
     */
    fun setModel(document: T)
}
