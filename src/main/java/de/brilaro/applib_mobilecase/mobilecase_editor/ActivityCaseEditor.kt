/*
 * A full-screen activity that hosts a ViewCaseEditor for the existing case project passed in its
 * start intent. onCreate builds the view, wires its Done and Cancel listeners, and loads the
 * project. It then replays the image matrix, user image id and rotation flag that
 * onSaveInstanceState stored under the same three keys. A picked image comes back through
 * onActivityResult, and onDestroy calls content.finish.
 */
package de.brilaro.applib_mobilecase.mobilecase_editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting

import std.datasource.abstractions.dao.Id

class ActivityCaseEditor : AppCompatActivity() {

    /**
     * Assigned in onCreate. onActivityResult, onSaveInstanceState and onDestroy all read it, so
     * they rely on onCreate having run first.
     */
    private lateinit var content: ViewCaseEditor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        content = ViewCaseEditor(this)
        content.setActivity(this)
        setContentView(content)
        initListeners(content)

        // makeStartIntent writes this extra. If it is missing, the cast to the non-null type
        // throws, so the activity has to be started through startCaseEditor.
        val projectExisting = intent.getParcelableExtra<Parcelable>(ActivityCaseEditor.KContentModel) as CaseStateProjectExisting
        content.setProject(projectExisting)

        // Saved state is applied only after setProject, in the order matrix, image id, rotation.
        if (savedInstanceState != null) {
            val matrixPoints = savedInstanceState.getFloatArray("matrix_points")
            if (matrixPoints != null) {
                content.setMatrixPoints(matrixPoints)
            }
        }
        if (savedInstanceState != null) {
            val userImageId = savedInstanceState.getSerializable("image_id")
            if (userImageId != null) {
                content.setUserImageId(userImageId as Id)
            }
        }
        if (savedInstanceState != null) {
            // toggleRotation flips the state rather than setting it, so it is called once, and
            // only when the saved flag is true.
            if(savedInstanceState.getBoolean("rotated", false)) {
                content.toggleRotation()
            }
        }
        // Runs on every create, with or without saved state, after any rotation has been restored.
        content.checkRotationResetButtonVisibility()
    }

    fun initListeners(content: ViewCaseEditor) {
        // Done and Cancel both only close the activity; no result is set here.
        content.onClickDone = View.OnClickListener {
            finish()
        }

        content.onClickCancel = View.OnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 8745 is handled here. Its "selection" extra is passed to
        // setUserImageIdCropCenter, and any other code goes to super.
        if (requestCode == 8745) {
            if (resultCode == RESULT_OK) {
                val selectedUserImageId =
                    data?.getSerializableExtra("selection") as Id
                content.setUserImageIdCropCenter(selectedUserImageId)
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The nine floats form the 3×3 image matrix, which onCreate hands back through
        // setMatrixPoints.
        val array = FloatArray(9)
        content.getUserImageMatrix().getValues(array)
        outState.putFloatArray("matrix_points", array)

        outState.putSerializable("image_id", content.getUserImageId())
        outState.putBoolean("rotated", content.isMaskRotated())
    }

    override fun onDestroy() {
        super.onDestroy()
        content.finish()
    }

    companion object {

        /**
         * The one key shared by makeStartIntent and the read in onCreate.
         */
        private val KContentModel = "model"

        private fun makeStartIntent(context: Context, projectExisting: CaseStateProjectExisting): Intent {
            val startIntent = Intent(context.applicationContext, ActivityCaseEditor::class.java)
            startIntent.putExtra(KContentModel, projectExisting)
            return startIntent
        }

        /**
         * The public entry point: it wraps the project in the intent that onCreate unpacks.
         */
        fun startCaseEditor(context: Context, model: CaseStateProjectExisting){
            context.startActivity(makeStartIntent(context, model))
        }
    }
}
