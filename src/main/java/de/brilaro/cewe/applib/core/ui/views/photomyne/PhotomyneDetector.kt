/*
 * Reads a resource flag that decides whether the Photomyne feature is shown, and finds the gallery
 * album whose display name contains a fixed marker by listing entries of the "SourceAlbums"
 * source. Both methods log failures and return a fallback (false or null) instead of throwing.
 */
package de.brilaro.cewe.applib.core.ui.views.photomyne

import android.content.Context

import de.brilaro.android.sourcemanager.BaseSources.SourceAlbums
import de.brilaro.android.sourcemanager.SourceManager
import de.brilaro.cewe.applib.core.R
import de.brilaro.core.log.Log

import std.datasource.DS
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTEntryType
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

object PhotomyneDetector {
    /**
     * Matched as a substring, so an album named "Photomyne Scans Old" also counts.
     */
    private const val PHOTOMYNE_IDENTIFIER = "Photomyne Scans"

    @JvmStatic
    fun showPhotomyne(context: Context): Boolean = try {
        // Any failure reading the flag, such as a missing resource, is logged and treated as
        // disabled.
        context.resources.getBoolean(R.bool.photomyne_is_enabled)
    } catch (t: Throwable) {
        Log.e(PhotomyneDetector::class.java, t)
        false
    }

    /**
     * Finds the ID for the [PHOTOMYNE_IDENTIFIER] album within the android gallery (SourceAlbums).
     *
     * @return the ID for the Photomyne album or null if the source or a matching album was not found.
     */
    @JvmStatic
    fun getPhotomyneId(): Id? {
        val optSource = SourceManager.get().getSourceBySourceId("SourceAlbums")
        if (!optSource.isPresent) {
            Log.e(PhotomyneDetector::class.java, SourceAlbums::class.java.name + " not found in " + SourceManager::class.java.name + ".")
            return null
        }

        val entries = DS.list(optSource.get().dataSource, Id.createEmpty(optSource.get().dataSource.id))
        if (entries.hasErr()) {
            Log.e(PhotomyneDetector::class.java, entries.getErr().asException())
            return null
        }

        entries.get().forEach {
            // Only directory entries are considered; an entry whose type or name can't be read is
            // skipped.
            if (it.get(DTEntryType::class.java).isOk && it.get(DTEntryType::class.java).get() == DTEntryType.EntryType.Directory) {
                if (it.get(DTDisplayName::class.java).isOk && it.get(DTDisplayName::class.java).get().contains(PHOTOMYNE_IDENTIFIER)) {
                    // The first matching directory in list order wins, so later albums that also
                    // contain the marker are ignored.
                    return it.get(DTId::class.java).get()
                }
            }
        }
        Log.d(PhotomyneDetector::class.java, "No album named \"$PHOTOMYNE_IDENTIFIER\" found.")
        return null
    }

}
