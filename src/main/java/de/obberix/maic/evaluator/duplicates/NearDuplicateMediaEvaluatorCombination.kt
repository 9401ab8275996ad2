/*
 * Groups media into series of near-duplicates. evaluate splits the items into time-sorted groups
 * whose neighbours lie at most one minute apart. Within each group it extracts a CEDD descriptor
 * and a perceptual hash per image, compares every pair, and gives matching pairs a shared
 * seriesId. Ids spread through the mutable FeaturedMedia.seriesId while pairs are visited, so the
 * order of the combinations decides which id a merged series keeps. The result is one flat list of
 * copies of the inputs with seriesId and representsSeries set.
 */
package de.obberix.maic.evaluator.duplicates

import de.obberix.maic.data.Media
import de.obberix.maic.evaluator.MediaEvaluator
import de.obberix.maic.evaluator.duplicates.cedd.CEDD
import de.obberix.maic.image.toRgbIntArray
import de.obberix.maic.image.toLuminanceIntArray
import de.obberix.maic.image.ImageLoader
import de.obberix.maic.log.Logger
import de.obberix.maic.util.combinations
import de.obberix.maic.util.dct
import de.obberix.maic.util.flatten
import de.obberix.maic.util.freeze
import de.obberix.maic.util.getSha256
import de.obberix.maic.util.median
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.pow
import kotlin.time.ExperimentalTime
import kotlin.time.measureTimedValue

@OptIn(ExperimentalTime::class)
class NearDuplicateMediaEvaluatorCombination(
    private val imageLoader: ImageLoader
) : MediaEvaluator {

    /**
     * One CEDD instance serves both descriptor extraction and the distance in minus, so both sides
     * of a comparison come from the same extractor.
     */
    private val cedd: CEDD = CEDD()

    init {
        freeze(this)
    }

    override fun evaluate(mediaItems: List<Media>): List<Media> {
        // The 1.0 / 4 is the pHash cutoff that getTimedThreshold scales down as the time gap
        // between two items grows.
        val mediaIndexedList = deepClusterByNeighborhood(mediaItems.clusterByTime(), 1.0 / 4)
        freeze(mediaIndexedList)
        return mediaIndexedList
    }

    private fun List<Media>.clusterByTime() =
        NearDuplicateUtil.clusterByTime(this)

    /**
     * Each time cluster is processed on its own, so items in different clusters are never
     * compared, and cluster order is kept in the flattened output.
     */
    private fun deepClusterByNeighborhood(listOfList: List<List<Media>>, threshold: Double): List<Media> =
        listOfList.map { list ->
            clusterByNeighborhood(list, threshold)
        }.flatten()

    private fun clusterByNeighborhood(
        list: List<Media>,
        threshold: Double
    ): List<Media> {
        if (list.isEmpty() && list.size == 1) return list

        // Index order matches the input list, and the final mapIndexed relies on that order to
        // flag the first item.
        val featureList = measureTimedValue {
            list.mapIndexed { index, media ->
                FeaturedMedia(
                    extractCeddFeature(media),
                    extractPhashFeature(media),
                    media,
                    index
                )
            }
        }.apply {
            Logger.debug(TAG) { "extraction time: $duration (${duration / value.size} per image)" }
        }.value
        for (combination in combinations(featureList, 2)) {
            val left = combination[0]
            val right = combination[1]
            // The phash value is the fraction of differing hash bits. The cedd value comes from
            // CEDD.getDistance.
            val (phashDistance, ceddDistance) = left - right
            // The interval is one minute in milliseconds, the same gap clusterByTime uses.
            val timeThreshold = getTimedThreshold(left, right, threshold, 1 * 60 * 1000.0)

            // A pair counts only if it passes both fixed cutoffs and the temporal rule. A CEDD
            // distance below 8 is accepted without the time check, and a distance of exactly 8
            // always fails.
            val isDuplicateByCoincidence = ceddDistance < 28 && phashDistance < 0.41f
            val isTemporalDuplicate = (ceddDistance > 8 && phashDistance < timeThreshold) || ceddDistance < 8

            val isDuplicate = isDuplicateByCoincidence
                    && isTemporalDuplicate

            if (isDuplicate) {

                // A pair where neither item has a series yet gets a fresh id derived from both
                // media ids.
                if (left.seriesId.isNullOrBlank() && right.seriesId.isNullOrBlank()) {
                    toSeriesId(combination).let {
                        left.seriesId = it
                        right.seriesId = it
                    }
                }

                // When both items already had ids, right and its former series mates take
                // left's id.
                if (left.seriesId.isNullOrBlank() && right.seriesId.isNullOrBlank().not()) {
                    left.seriesId = right.seriesId
                } else {
                    // Every item still carrying right's old id is relabelled, so two existing
                    // series merge into left's series rather than splitting.
                    val oldId = right.seriesId
                    if (!oldId.isNullOrBlank()) featureList.filter { it.seriesId == oldId }.forEach { it.seriesId = left.seriesId }
                    right.seriesId = left.seriesId
                }
            }
        }

        // Only the first item of each time cluster represents its series.
        return featureList
            .mapIndexed { index, featuredMedia ->
                featuredMedia.media.copy(
                    seriesId = featuredMedia.seriesId,
                    representsSeries = index == 0
                )
            }
    }

    /**
     * Loads a 32x32 luminance image, takes its 2D DCT, and keeps the top-left 8x8 low-frequency
     * block. Each of the 64 bits is set when its coefficient exceeds the block median. An image
     * that cannot be loaded yields an empty array.
     */
    private fun extractPhashFeature(media: Media, hashSize: Int = 8, scale: Int = 4): BooleanArray {
        return measureTimedValue {
            imageLoader.getOrNull(
                media,
                scale * hashSize,
                scale * hashSize
            )?.toLuminanceIntArray()
        }.let { (image, durationLoad) ->
            if (image != null) {
                measureTimedValue {
                    val dct = dct(image, scale * hashSize, scale * hashSize)
                    getLowFrequency(dct, scale * hashSize, hashSize)
                }.apply {
                    Logger.debug(TAG) { "time to load image: $durationLoad, time to extract phash: $duration" }
                }.value.let { freq ->
                    val median = median(freq) ?: throw IllegalStateException("Can't calculate median for an empty DoubleArray")
                    BooleanArray(hashSize * hashSize) { index ->
                        freq[index] > median
                    }
                }
            } else BooleanArray(0)
        }
    }

    /**
     * An image that cannot be loaded yields an empty array. minus then treats the item as unlike
     * any item that has a descriptor.
     */
    private fun extractCeddFeature(media: Media): DoubleArray {
        return measureTimedValue {
            imageLoader.getOrNull(media, 300, 300)?.toRgbIntArray()
        }.let { (image, durationLoad) ->
            if (image != null) {
                measureTimedValue {
                    cedd.extract(image, 300, 300)
                }.apply {
                    Logger.debug(TAG) { "time to load image: $durationLoad, extract cedd: $duration" }
                }.value
            } else DoubleArray(0)
        }
    }

    /**
     * The input is row-major with imgSize columns. For example, row 1 with imgSize 32 and
     * lowFreqSize 8 takes indices 32 until 40, giving an 8x8 block of 64 values.
     */
    private fun getLowFrequency(array: DoubleArray, imgSize: Int, lowFreqSize: Int): DoubleArray {
        var result = arrayOf<DoubleArray>()
        for (row in 0 until lowFreqSize)
            result += array.sliceArray(row * imgSize until row * imgSize + lowFreqSize)

        return flatten(result)
    }

    /**
     * The id is the concatenated ids of the first matching pair, hashed with getSha256.
     */
    private fun toSeriesId(combination: List<FeaturedMedia>) =
        combination.joinToString("", transform = { it.media.id }).getSha256()

    /**
     * Feature arrays of different sizes give MAX_VALUE for both distances, which fails every
     * cutoff. Example: 16 differing bits out of 64 gives a phash distance of 0.25.
     */
    internal operator fun FeaturedMedia.minus(otherMedia: FeaturedMedia): Pair<Double, Double> {
        if (phashFeature.size == otherMedia.phashFeature.size && ceddFeature.size == otherMedia.ceddFeature.size) {
            val hashLength = phashFeature.size

            var phashDifference = 0.0
            for (i in 0 until hashLength) {
                if (phashFeature[i] xor otherMedia.phashFeature[i]) {
                    phashDifference += 1.0
                }
            }

            phashDifference /= hashLength.toDouble()

            val ceddDifference = cedd.getDistance(ceddFeature, otherMedia.ceddFeature)

            return phashDifference to ceddDifference

        } else return Double.MAX_VALUE to Double.MAX_VALUE
    }

    private fun getTimedThreshold(
        left: FeaturedMedia,
        right: FeaturedMedia,
        threshold: Double,
        interval: Double
    ): Double {
        // x is the absolute gap between the two timestamps in milliseconds.
        val x = abs(left.media.timestamp - right.media.timestamp).toDouble()

        if (x > interval) return 0.02

        // This is a Gaussian falloff. With threshold 0.25 and a one-minute interval, x = 0 gives
        // 0.25, and x = 30000 gives 0.25·e⁻¹ ≈ 0.092.
        return threshold * exp(-((2 * (x / interval)).pow(2)))
    }

    /**
     * seriesId is mutated during pair comparison. index is used only by hashCode and toString.
     */
    class FeaturedMedia(
        val ceddFeature: DoubleArray,
        val phashFeature: BooleanArray,
        val media: Media,
        private val index: Int,
        var seriesId: String? = null
    ) {
        /**
         * Equality looks only at media, while hashCode also mixes in the features, index and
         * seriesId.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FeaturedMedia

            return media == other.media
        }

        override fun hashCode(): Int {
            var result = phashFeature.contentHashCode()
            result = 31 * result + ceddFeature.contentHashCode()
            result = 31 * result + media.hashCode()
            result = 31 * result + index
            result = 31 * result + (seriesId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "FeaturedMedia(ceddFeature=${ceddFeature.contentToString()}, phashFeature=${phashFeature.contentToString()}, media=$media, index=$index, seriesId=$seriesId)"
    }

    private companion object {
        const val TAG = "Combination"
    }
}
