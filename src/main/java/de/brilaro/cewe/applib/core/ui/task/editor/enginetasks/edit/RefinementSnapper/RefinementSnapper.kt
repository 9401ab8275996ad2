package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementSnapper

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

/**
 * Moves and shrinks areas into their refinement; get instances through createForDocument.
 */
abstract class RefinementSnapper {

    companion object {
        @JvmStatic
        fun createForDocument(doc: ProjectDocument): RefinementSnapper {
            return createRefinementSnapperForDocument(doc)
        }
    }

    /**
     * Assure that the area fits inside the area refinement. If it is larger than the refinement,
     * it is scaled down, afterwards it is moved inside the refinement.
     *
     * @param area This is the area in the document space.
     *
     * @return true if area was changed.
     */
    abstract fun constrainArea(area: Area): Boolean
}

/**
 * The document is not consulted; every call returns a new DefaultRefinementSnapper.
 */
private fun createRefinementSnapperForDocument(document: ProjectDocument): RefinementSnapper {
    return DefaultRefinementSnapper()
}
