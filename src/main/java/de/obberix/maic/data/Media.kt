package de.obberix.maic.data

import de.obberix.maic.util.freeze

/**
 * Media item with its dimensions, location and analysis results.
 */
data class Media(
        val id: String,
        val timestamp: Long,
        val width: Int,
        val height: Int,
        val coordinate: Coordinate? = null,
        val convenience: Float? = null,
        val nonConvenience: Float? = null,
        val aesthetic: Float? = null,
        val faces: List<Face> = emptyList(),
        val topK: Int = -1,
        val seriesId: String? = null,
        val representsSeries: Boolean = true,
        val filename: String? = null,
        val momentId: String? = null,
        val labels: List<Label> = emptyList(),
        val coverDummy: Boolean = false
){

        init{
                freeze(this)
                require(id.isNotEmpty()){ "The property id can not be empty." }
                // A timestamp of 0 passes this check; only negative values are rejected.
                require(timestamp >= 0) { "Timestamp should be positive [timestamp=$timestamp]" }
                require(width >0 && height > 0){ "Width and height must be greater than 0 [width=$width, heigh=$height]."}
        }

        companion object {
                /**
                 * Returns null for an empty id or non-positive dimensions; a negative timestamp is clamped to 0.
                 */
                @JvmStatic
                fun create(id: String, timestamp: Long, width: Int, height: Int, coordinate: Coordinate?): Media? {
                        // These are the same rules init enforces, but failing input yields null
                        // instead of an exception.
                        if(id.isNotEmpty() && width >= 1 && height >= 1){
                                // A negative timestamp is set to 0 here, so the init check on
                                // timestamp never fails for this call.
                                return Media(id=id, timestamp = if(timestamp >= 0) timestamp else 0L, width=width, height= height, coordinate = coordinate)
                        }
                        return null
                }
        }
}

val Media.faceCaptureQuality: Float
        get() = faces.faceCaptureQuality

/**
 * A convenient photo is one with a convenience score above 0.8 or a non-convenience score below 0.081.
 * */
val Media.isConvenience: Boolean get() {
        // Elvis binds tighter than ||, so each null score counts as false on its own. For example,
        // convenience 0.5 with nonConvenience 0.05 is convenient.
        return convenience?.let { it > 0.8f} ?:false || nonConvenience?.let{ it < 0.081f } ?: false
}
