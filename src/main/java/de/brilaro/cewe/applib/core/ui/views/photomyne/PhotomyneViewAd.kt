/*
 * Inflates the Photomyne ad layout into this frame and wires its store button to open the store
 * URL from resources through an ACTION_VIEW intent.
 */
package de.brilaro.cewe.applib.core.ui.views.photomyne

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.R
import de.brilaro.core.log.Log

/**
 * Used for Photomyne Ad. Displayed when no Photomyne album was found.
 */
class PhotomyneViewAd @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attr, defStyleAttr) {

    init {
        inflate(getContext(), R.layout.photomyne_ad, this)
        findViewById<Button>(R.id.photomyne_store_button).setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.photomyne_appstore_url)))
                // If no installed app can handle the URL, startActivity throws; the error is only
                // logged, so the tap has no visible effect.
                it.context.startActivity(intent)
            } catch (t: Throwable) {
                Log.e(PhotomyneViewAd::class.java, t)
            }
        }
    }
}
