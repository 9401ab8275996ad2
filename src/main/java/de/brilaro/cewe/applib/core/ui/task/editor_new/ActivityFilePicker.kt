/*
 * Lets the user pick files in the shared selection view and hands one chosen id back to the
 * calling activity. Callers start it through the companion helper, which packs price text, an id
 * list and an image limit into extras. onCreate reads these back and wires the toolbar, selection
 * view and bottom bar together. The bottom bar shows only while something is selected, its OK
 * button finishes with RESULT_OK, and back navigation first steps back inside the selection view
 * before cancelling.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.ui.lifecycle.UIToolBar
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.views.actionbar.IMenuProvider
import de.brilaro.cewe.applib.core.ui.views.actionbar.MenuContainer
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar
import std.datasource.abstractions.dao.Id
import java.io.Serializable

class ActivityFilePicker : AppCompatActivity(),IMenuProvider {
    private lateinit var mBottombar: ViewRaisedButtonBottomBar
    private lateinit var fileSelection: ViewNewFileSelection
    /**
     * Result Intent; only the selection extra is put into it before it is passed to setResult.
     */
    private var result = Intent()
    private lateinit var toolbar : UIToolBar

    private lateinit var mMenuContainer:MenuContainer

    companion object {
        /**
         * Request code the caller compares in onActivityResult to recognise this picker's answer.
         */
        const val FILEPICKER_REQUEST = 8745
        const val EXTRA_BOTTOM_BAR_PRICE_TEXT = "bottom_bar_price_text"
        const val EXTRA_IMAGE_IDS = "image_ids"
        const val EXTRA_MAX_IMAGES = "max_images"

        const val EXTRA_RESULT_SELECTION = "selection"

        @JvmOverloads
        fun startFilePickerForResult(activity: Activity, bottomBarPriceText:String, images: List<Id>, maxImages: Int = 1) {
            val intent = Intent(activity.applicationContext, ActivityFilePicker::class.java)
            intent.putExtra(EXTRA_BOTTOM_BAR_PRICE_TEXT, bottomBarPriceText)
            // The cast throws at runtime if the passed list is not Serializable.
            intent.putExtra(EXTRA_IMAGE_IDS, images as Serializable)
            intent.putExtra(EXTRA_MAX_IMAGES, maxImages)
            activity.startActivityForResult(intent, FILEPICKER_REQUEST)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

       // Set before super.onCreate so the screen rotates according to the user's orientation
       // setting.
       requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER

        super.onCreate(savedInstanceState)

        UIController.getInstance(this).setOutsideContext(this)

        mMenuContainer = MenuContainer()

        val priceText = intent.getStringExtra(EXTRA_BOTTOM_BAR_PRICE_TEXT)
        // A missing extra yields 0, which the check below skips, so the selection view keeps its
        // own limit.
        val maxImages = intent.getIntExtra(EXTRA_MAX_IMAGES, 0)

        setContentView(R.layout.fotopicker_activity)

        toolbar = findViewById<View>(R.id.toolbar) as UIToolBar
        setSupportActionBar(toolbar)

        fileSelection = findViewById<View>(R.id.fileselection) as ViewNewFileSelection
        mBottombar = findViewById<View>(R.id.bottom_bar) as ViewRaisedButtonBottomBar

        toolbar.setNavigationOnClickListener {
            onBack()
        }

        priceText?.let {
            mBottombar.setPriceText(it)
        }

        if (maxImages > 0) {
            fileSelection.setFileLimit(maxImages)
        }

        // Bottom bar visibility follows the selection, e.g. picking one file shows it and
        // deselecting the last hides it, so OK is reachable only with a selection.
        fileSelection.setOnSelectionChanged(object: AllSourcesAdapter.IChangeRunnable{
            override fun onNewSelection(idsSelected: MutableList<Id>) {
                if (idsSelected.size>0){
                    mBottombar.show()
                }else {
                    mBottombar.hide()
                }
            }
        })

        mBottombar.setNextButtonText(resources.getString(R.string.button_ok))

        mBottombar.setNextButtonClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Returns only the first id in the selection's iteration order; with an empty
                // selection the click does nothing and the activity stays open.
                val ids = fileSelection.fileSelection.selectedFiles

                if (ids.size > 0) {
                    result.putExtra(EXTRA_RESULT_SELECTION, ids.iterator().next() as Serializable)
                    setResult(RESULT_OK, result)
                    finish()
                }
            }
        })
    }

    /**
     * Shared by the toolbar arrow and the system back key; false from navigateBackwards means
     * there is nothing left to step back through, so the picker closes with RESULT_CANCELED.
     */
    fun onBack(){
        if (!fileSelection.navigateBackwards()) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Keeps the created menu so views asking this IMenuProvider for its container can fill it.
        mMenuContainer.setMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun getMenuContainer(): MenuContainer {
        return mMenuContainer
    }
}
