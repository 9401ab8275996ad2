/*
 * Saves a case project's preview, drawn by a new PPE_Cases, through UtilProject.savePreview.
 */
package de.brilaro.applib_mobilecase.model

import android.content.Context
import de.brilaro.applib_mobilecase.ui.task.editor.enginetasks.render.PPE_Cases
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.cases.CWProjectCase

/**
 * Lets Java callers see the save's interruption as a checked exception.
 */
@Throws(InterruptedException::class)
fun saveCasePreview(project: CWProjectCase, context: Context) {
    UtilProject.savePreview(PPE_Cases(context, project), project, 400, 256)
}
