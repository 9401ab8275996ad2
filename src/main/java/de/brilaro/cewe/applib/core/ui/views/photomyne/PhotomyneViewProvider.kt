package de.brilaro.cewe.applib.core.ui.views.photomyne

import android.content.Context
import android.view.View

import de.brilaro.android.filepicker.IFilePicker
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience

/**
 * Either displays the Photomyne Album content or promotes Photomyne with a button that opens the store.
 * Requires access to the SourceAlbums source to display an album.
 */
class PhotomyneViewProvider : AllSourcesAdapter.ICustomSource {

    override fun getTitleStringId() = R.string.photomyne_title

    override fun getPreviewIconId() = R.drawable.photomyne_app_icon_square

    override fun getDescriptionStringId() = R.string.photomyne_description

    override fun isOnlineSource() = false

    override fun getView(context: Context): View {
        // Detection runs on every getView call, so an album created later is picked up the next
        // time the view is built.
        val photomyneId = PhotomyneDetector.getPhotomyneId()
        return if (photomyneId != null) {
            // displays album content
            ViewFilePickerExperience(context).apply {
                // The source id must match the one PhotomyneDetector searches, or the found id
                // would point into a different source.
                withPicker { it.load(IFilePicker.LocationSettings("SourceAlbums", photomyneId, null, true)) }
            }
        } else {
            // Null covers both a missing SourceAlbums source and a missing album; either case
            // shows the ad.
            PhotomyneViewAd(context)
        }
    }

    override fun colorIcon(): Boolean = false

    override fun getPreview(context: Context): View? = null
}
