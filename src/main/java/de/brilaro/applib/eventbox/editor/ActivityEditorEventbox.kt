/*
 * Hosts a full-screen event box editor view for one project and group. Callers start it through
 * startEventboxEditor, which puts the project id and group id into the intent extras. onCreate
 * reads them, builds the view, loads the working project inside a waiting dialog and hands the
 * project to the view through main.runLater. Editor state (image matrix, image id, group,
 * rotation) is saved in onSaveInstanceState and reapplied after the project is set. Done and
 * cancel both just finish, and finishing also finishes the view.
 */
package de.brilaro.applib.eventbox.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.event_box.CWProjectEventBox
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.core.concurrent.Interrupt
import std.datasource.abstractions.dao.Id

class ActivityEditorEventbox : AppCompatActivity() {

    companion object {

        /**
         * The extra keys written here must match the ones onCreate reads.
         */
        private fun makeStartIntent(context: Context, projectId: String, groupId: GroupId): Intent {
            return Intent(context.applicationContext, ActivityEditorEventbox::class.java).also {
                it.putExtra("project_id", projectId)
                it.putExtra("group_id", groupId)
            }
        }

        @JvmStatic
        fun startEventboxEditor(context: Context, projectId: String, group: GroupId) {
            context.startActivity(makeStartIntent(context,projectId,group))
        }

    }

    /**
     * Set in onCreate; onSaveInstanceState, onActivityResult and finish all rely on it being
     * initialized.
     */
    private lateinit var content: ViewEditorEventBox


    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // A group saved in instance state, which holds the view's current group, overrides the one
        // from the start intent.
        var groupId = intent.getSerializableExtra("group_id") as GroupId
        if(savedInstanceState != null) {
            groupId = savedInstanceState.getSerializable("group_id") as GroupId
        }

        content = ViewEditorEventBox(this)
        setContentView(content)

        initListeners(content)

        WaitingDialog.forRunnable(this, false, null, Runnable {
            try {
                // Loading runs in the waiting dialog's runnable, so the view is touched only
                // inside main.runLater.
                val projectBox = AbsApplicationCewe.getOrLoadWorkingProject(this, intent.getStringExtra("project_id")) as CWProjectEventBox
                main.runLater {
                    content.setProject(projectBox, groupId)
                    // Each saved value is reapplied only if present, and only after setProject, so
                    // a fresh start keeps the view's defaults.
                    savedInstanceState?.getFloatArray("matrix_points")?.let { content.setMatrixPoints(it) }
                    savedInstanceState?.getSerializable("image_id")?.let { content.setUserImageId(it as Id) }
                    savedInstanceState?.getBoolean("rotated", false)?.let { if(it) content.toggleRotation() }
                }
            } catch (e: Exception) {
                // Failures whose trace contains an interrupt are swallowed; any other exception is
                // rethrown wrapped in a RuntimeException.
                if (!Interrupt.traceContainsInterrupt(e)) {
                    throw RuntimeException(e)
                }
            }
        }
        )
    }

    fun initListeners(content: ViewEditorEventBox) {
        content.onClickDone = View.OnClickListener {
            finish()
        }

        content.onClickCancel = View.OnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for request code 8745 carry the chosen image id under "selection", which
        // replaces the user image; other codes reset the orientation and go to the superclass.
        if(requestCode == 8745) {
            if(resultCode == Activity.RESULT_OK) {
                val imageId = data?.getSerializableExtra("selection") as Id
                content.setUserImageIdCropCenter(imageId)
            }
            return
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val matrix = content.getUserImageMatrix()

        // A null matrix stores a null array, so onCreate skips restoring it; otherwise its nine
        // values are copied out.
        outState.putFloatArray("matrix_points", matrix?.let { FloatArray(9).also { m -> matrix.getValues(m) } })
        outState.putSerializable("image_id", content.getUserImageId())
        outState.putSerializable("group_id", content.getGroupId())
        outState.putBoolean("rotated", content.isMaskRotated())
    }

    override fun finish() {
        // The view is finished after the activity's own finish.
        super.finish()
        content.finish()
    }
}
