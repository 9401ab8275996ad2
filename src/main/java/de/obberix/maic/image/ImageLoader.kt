package de.obberix.maic.image

import android.graphics.Bitmap
import de.obberix.maic.data.Media

/**
 * Callers must handle a null bitmap for any media or size.
 */
interface ImageLoader {

    /**
     * Returns [Bitmap] for given media with given width and height, or null.
     *
     * @param media Media
     * @param neededWidth width in pixels
     * @param neededHeight height in pixels
     */
    fun getOrNull(media: Media, neededWidth: Int, neededHeight: Int): Bitmap?
}
