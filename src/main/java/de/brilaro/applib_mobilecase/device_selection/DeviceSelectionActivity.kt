/*
 * Hosts a ViewDeviceSelection so a caller can pick a device and receive it as an activity result.
 * The caller builds the launch intent with makeStartIntent, and onCreate forwards the detected and
 * preselected devices to the view. The view's listener ends the activity with RESULT_OK and the
 * chosen name. An error or toolbar navigation ends it with RESULT_CANCELED instead. The same
 * "selected_device" extra key carries the preselection in and the choice out, and
 * getDeviceFromActivityResult reads it back.
 */
package de.brilaro.applib_mobilecase.device_selection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import de.brilaro.android.core.ui.lifecycle.UIToolBar
import de.brilaro.applib_mobilecase.R

open class DeviceSelectionActivity : AppCompatActivity() {


    protected lateinit var selectionView: ViewDeviceSelection
    protected lateinit var toolbar: UIToolBar

    companion object {

        protected fun makeActivityResult(selectedDevice: String): Intent {
            // The result intent has no component; it only carries the chosen name under the key
            // that getDeviceFromActivityResult reads.
            val ret = Intent()
            ret.putExtra("selected_device", selectedDevice)
            return ret
        }

        @JvmStatic
        fun getDeviceFromActivityResult(data: Intent): String {
            // Throws NullPointerException if the extra is missing, so call it only with data from
            // a RESULT_OK result; cancelled results carry no intent from this class.
            return data.getStringExtra("selected_device")!!
        }


        @JvmStatic
        fun makeStartIntent(
            parentContext: Context,
            detectedDevice: String?,
            selectedDevice: String?
        ): Intent {
            // Null arguments are left out of the extras, so onCreate then reads null for them and
            // passes null on to the view.
            val ret = Intent(parentContext.applicationContext, DeviceSelectionActivity::class.java)
            if (detectedDevice != null) {
                ret.putExtra("detected_device", detectedDevice)
            }
            if (selectedDevice != null) {
                ret.putExtra("selected_device", selectedDevice)
            }
            return ret
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_selection_activity)

        toolbar = findViewById(R.id.toolbar)
        selectionView = findViewById(R.id.selection_view)

        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setResult(RESULT_CANCELED)
                finish()
            }
        })

        selectionView.listener = object : ViewDeviceSelection.Listener {
            override fun onApply(deviceMarketingName: String) {
                setResult(RESULT_OK, makeActivityResult(deviceMarketingName))
                finish()
            }

            override fun onError(t: Throwable) {
                setResult(RESULT_CANCELED)
                finish()
            }

        }


        // At this point the view's layout may not be inflated yet; the view queues the call and
        // runs it once the layout exists.
        selectionView.setInitAndCurrentDevice(
            intent.getStringExtra("detected_device"),
            intent.getStringExtra("selected_device")
        )


    }
}
