package de.obberix.maic.evaluator.topk

import de.obberix.maic.data.Event
import de.obberix.maic.data.Media
import de.obberix.maic.data.Moment
import de.obberix.maic.data.faceCaptureQuality
import de.obberix.maic.data.isConvenience
import de.obberix.maic.evaluator.EventEvaluator
import de.obberix.maic.log.Logger
import de.obberix.maic.util.freeze

class TopKScorer : EventEvaluator {
    init {
        freeze(this)
    }

    companion object {}

    override fun evaluate(events: List<Event>) = events.map { evaluate(it) }


    override fun evaluate(event: Event): Event {
        return calculateTopKPosition(event)
    }

    /**
     * Calculates the normalized score of each media in the given list.
     * The score is calculated as (score - min) / (max - min) where min and max are the minimum and maximum aesthetic values in the list.
     * If there is only one distinct aesthetic value in the list, its score is set to 1.0f.
     * Media without an aesthetic value are left out.
     * @param list the list of media items
     * @return a map of media IDs to their normalized scores
     */
    private fun calculateNormalizedScore(list: List<Media>): Map<String, Float> {
        val scores = list.mapNotNull { it.aesthetic }.sorted()
        // Example: aesthetics 2, 4 and 6 normalize to 0, 0.5 and 1.
        return list.mapNotNull { media ->
            media.aesthetic?.let { scores.let { sc -> normalizeScore(it, sc) } }?.let { media.id to it }
        }.toMap()
    }


    /**
     * Normalizes a score within a given list of scores.
     * If the list contains only one distinct score, the normalized score is set to 1.0.
     * Otherwise, the normalized score is calculated as (score - min) / (max - min), where min and max are the minimum and maximum values in the list.
     * @param score the score to normalize
     * @param list the sorted list of scores to normalize within
     * @return the normalized score
     */
    private fun normalizeScore(score: Float, list: List<Float>) = if (list.first() == list.last()) 1.0f
        else (score - list.first()) / (list.last() - list.first())

    /**
     * Sorts media items based on their aesthetic score and face capture quality, best first.
     * If a media item has faces, the score is calculated as (normalizedScore * 1.0f + faceCaptureQuality * 1.5f) / 2.0f.
     * Otherwise, the score is just the normalized score.
     * @param list the list of media items to sort
     * @return the sorted list of media items
     */

    private fun sortByAestheticsAndFaces(list: List<Media>): List<Media> {
        val scores = calculateNormalizedScore(list)
        return list.sortedByDescending { media ->
            if (media.faces.isNotEmpty()) {
                ((scores[media.id] ?: 1.0f) * 1.0f + media.faceCaptureQuality * 1.5f) / 2.0f
            } else {
                // Without faces, a media with no aesthetic has a null key. sortedByDescending
                // places nulls last, unlike the 1.0 default used for media with faces.
                scores[media.id]
            }
        }
    }

    /**
     * Calculates the context score for every media item in a moment.
     *
     * The context score is calculated by taking the normalized score of every media item and adding a weighted face capture quality.
     * If the media item is the best element of its series, it also adds a coverage score, which is the number of media items in the series divided by the maximum size of all series in the moment.
     *
     * The final score is then averaged over the number of factors (3 for the best element of a series, 2 otherwise).
     *
     * The scores are then adjusted by the `safeCoverage` function.
     *
     * @param moment the moment to calculate the context score for
     * @return a map of media items to their context scores
     */
    private fun calculateContextScore(moment: Moment): Map<Media, Float> {
        val mediaItems = moment.mediaItems
        val mediaSeries = groupBySeries(mediaItems)
        val scores = calculateNormalizedScore(mediaItems)
        val maxMediaItemSize = mediaSeries.entries.maxByOrNull { it.value.size }?.value?.size ?: 0
        val result = mediaItems.map {
                media ->
            var aestheticScore = scores[media.id]
            if (aestheticScore == null) {
                aestheticScore = 1.0f
            }
            // A missing aesthetic counts as 1.0, the best normalized value. Example: normalized
            // 0.5 and face quality 0.6 give 0.5 + 0.9 = 1.4, then 0.7 after dividing by 2.
            val baseScore = aestheticScore * 1.0f + media.faceCaptureQuality * 1.5f
            var factor = 2 // always at least two factors - score and face
            val seriesId = media.seriesId
            if(seriesId != null){
                val seriesMedia = mediaSeries[seriesId] ?: emptyList()

                // coverage score grows with the number of series elements
                val coverageScore = sortByAestheticsAndFaces(seriesMedia).size/maxMediaItemSize.toFloat() * 2f
                // first() cannot fail: the series always contains this media.
                return@map media to if(sortByAestheticsAndFaces(seriesMedia).first().id == media.id){
                    // only the best element of a series gets the coverage score as third factor
                    factor++
                    (baseScore + coverageScore) / factor
                } else {
                    baseScore / factor
                }

            }else {
                return@map media to baseScore/factor
            }
        }.toMap()

        // The time-gap adjustment works within one moment at a time, never across moments.
        return safeCoverage(result)
    }


    /**
     * Calculates the context score for every media item in an event.
     *
     * The context scores of all moments in the event are merged into one map.
     * The scores are then mapped back to the media items of the moments, missing scores become 0.
     *
     * @param event the event to calculate the context score for
     * @return a map of media item IDs to their calculated context score
     */
    private fun calculateContextScore(event: Event) : Map<String, Float> {

        val momentScores = event.moments.map { moment -> calculateContextScore(moment) }

        // An event without moments gives an empty map. If a media appears in several moments, the
        // later moment's score wins.
        val mediaContextScore = momentScores.fold(emptyMap<Media, Float>()){ acc, m -> acc + m}

        // remap to moments
        val momentContextScore = event.moments.map { moment ->
            moment.mediaItems.associateWith { mediaContextScore[it] ?: 0f }
        }.fold(emptyMap<Media, Float>()){ acc, m -> acc + m }

        // Media sharing an id collapse to the score of the last one.
        return momentContextScore.mapKeys { (media, _) -> media.id }
    }


    /**
     * Calculates the top K position for every media item in a given event.
     *
     * The moments are sorted by their moment score, the media items of every moment by their context score.
     * Every media item gets a position score: a position starting at the maximum number of media items in any moment plus one,
     * decreasing step by step within the moment, multiplied by the moment score and 0.8.
     *
     * All media items are ordered by that score. Media items outside a series and the best element of each series come first,
     * then the other series elements, then convenience media. The rank is assigned as top K position.
     *
     * @param event the event to calculate the top K position for
     * @return the event with the top K position assigned to every media item
     */
    private fun calculateTopKPosition(event: Event): Event {
        // Falls back to 1.0 when the event has no moments.
        val maxMediaItems = maximumImagesInMoment(event)

        // series element with best score is on top
        val mediaSeries = groupBySeries(event.mediaItems).map { (id,list) ->
            id to sortByAestheticsAndFaces(list)
        }.toMap()
        val convenience = ArrayList<Media>()
        val series = ArrayList<Media>()
        val photos = ArrayList<Media>()

        val topKPosition =  mutableMapOf<Media, Float>()

        val contextScore = calculateContextScore(event)

        val momentScores = calculateScoreMoment(event)
        momentScores.map { (id, score) ->
            Logger.debug("TopK - scores Moment")  { "score: $id: $score" }

        }
        // Guard skips the loop entirely unless debug logging is on.
        if(Logger.level == Logger.Level.DEBUG) {
            event.mediaItems.map {
                Logger.debug("TopK - contextScore") { "${it.filename}: ${contextScore[it.id]}" }
            }
        }

        // sort moments by importance
        val sortedMoments = event.moments.sortedByDescending { m -> momentScores[m.id] }

        sortedMoments.map { m ->

            // sort each moment by the scores - highest score first
            val sorted = m.mediaItems.sortedByDescending { contextScore[it.id] }

            // A moment without a score gets 0, so all of its media score 0 and rank after every
            // scored moment.
            val momentScore = momentScores[m.id] ?: 0.0f

            // start with max images +1 and go towards 1
            // result is decreasing number for each image based on the layout
            var position: Float = 1f + maxMediaItems

            if(sorted.isNotEmpty()) {
                // Each moment spreads from maxMediaItems + 1 down to 1 + maxMediaItems / size.
                // Example: the largest moment has 10 items, so a 5-item moment uses step 2 and
                // positions 11, 9, 7, 5, 3. Every moment's best item starts at the same position,
                // so only the moment score separates moments.
                var step = maxMediaItems/sorted.size
                val scores = sorted.mapIndexed { index, media ->
                    val score = position * momentScore * 0.8f

                    Logger.debug("TopK - position") { "${media.filename}: $position - $score (series id: ${media.seriesId})" }
                    position -= step
                    media to score
                }

                topKPosition.putAll(scores)
            }else{
                // no mediaItems in most cases corner cases like event with only text
            }
        }

        // Only media inside some moment have a position, so event media outside every moment are
        // left out of the returned event. The three lists keep this descending score order.
        topKPosition.toList().sortedByDescending { it.second }.forEach { el ->
            val media  = el.first
            if(media.isConvenience) {
                convenience.add(media)
            }else{
                // True only for a series member that is not its series' best element under
                // sortByAestheticsAndFaces over the whole event.
                val isNotFirstOfSeries =  media.seriesId?.let {
                    mediaSeries.toMap()[it]?.first() != media
                } ?: false

                if(isNotFirstOfSeries) {
                    series.add(media)
                }else{
                    photos.add(media)
                }
            }
        }

        // merge lists, update topK and set coverDummy image

        val mediaAll = photos + series + convenience
        // topK is the 1-based rank. Items are re-sorted by timestamp afterwards, so the group
        // order in updateCovers follows each group's earliest item.
        return event.copy(mediaItems = mediaAll.mapIndexed{ index,media -> media.copy(topK = index+1)}.sortedBy{ it.timestamp}.let {
            updateCovers(it)
        })
    }

    private fun calculateScoreMoment(event: Event): Map<String?, Float> {

        val momentSeriesAvg = event.moments.map {m ->
            m.mediaItems.filter { it.representsSeries }.size
        }.sorted()

        val momentAvg = event.moments.map {m ->
            groupBySeries(m.mediaItems).size
        }.sorted()

        // The index picks a percentile of the sorted counts: with 10 moments, (10 * 0.7).toInt() = 7
        // and (10 * 0.9).toInt() = 9, the largest value. Without moments no value is used.
        val momentAvgAt = momentAvg.getOrElse((momentAvg.size*0.7).toInt()) { 0 }.toDouble()
        val momentSeriesAvgAt = momentSeriesAvg.getOrElse((momentSeriesAvg.size*0.9).toInt()) { 0 }.toDouble()


        return event.moments.map { m->
            m.id to calculateScoreMoment(m.mediaItems,momentSeriesAvgAt, momentAvgAt).toFloat()
        }.toMap()

    }

    private fun calculateScoreMoment(list: List<Media>, momentSeriesAvgLimit: Double, momentAvgLimit: Double): Double {

        val seriesList = list.filter{ it.representsSeries }

        // number of series representatives in the moment
        val seriesCount = seriesList.size.toDouble()

        var countSize = seriesCount / momentSeriesAvgLimit
        // 0 / 0 when neither this moment nor the percentile has any series representative.
        if (countSize.isNaN()) countSize = 0.0

        var maxRatio = 1.0
        var minsizeCount = minOf(maxRatio,countSize)

        val groups = groupBySeries(list)
        // number of series in the moment - higher better
        var avgSizeGroupsCount = groups.size / momentAvgLimit

        var minGroupSizeCount = minOf(maxRatio,avgSizeGroupsCount)

        // average face capture quality over all media of the moment, convenience media included - higher better
        val faceExistFactor = list.map { media -> media.faceCaptureQuality }.average()

        val group = mutableListOf(minsizeCount)
        // average() of an empty list is NaN, so an empty moment is averaged without the face
        // factor.
        if(!faceExistFactor.isNaN()) {
            group.add(faceExistFactor)
        }
        // groups.size / momentAvgLimit is 0 / 0 = NaN when neither this moment nor the percentile
        // has any series. That factor is then left out of the average instead of turning it into
        // NaN.
        if(!minGroupSizeCount.isNaN()) {
            group.add(minGroupSizeCount)
        }

        // Mean of two or three factors; the count factors are capped at 1. Example: 0.5, 0.8 and
        // 1.0 give 2.3 / 3 ≈ 0.77.
        val modifier = group.sum()/group.size

        Logger.debug("TopK Moment"){ "size ${list.size} : count: $minsizeCount, near duplicate: $minGroupSizeCount, faces: $faceExistFactor, avg size: $momentSeriesAvgLimit, momennt score: $modifier "}

        return modifier

    }
    /**
     * This function takes a map of media items to their context scores and returns a new map with adjusted scores.
     * It sorts the media items by their context scores and calculates the time gap of each media item to its predecessor in that order.
     * Media items that are further away in time from their predecessor get a higher gain, the first media item gets a gain of 1.
     * The returned map contains the adjusted scores for each media item.
     */
    private fun safeCoverage(map: Map<Media, Float>): Map<Media, Float> {
        Logger.debug("TopK - new moment"){ "${map.size} images" }
        val sortedByScore = map.keys.sortedByDescending { map[it] }

        // form timegaps between media item
        val sortedByTimestamp = map.keys.toList().sortedBy { it.timestamp }
        val timegaps = sortedByTimestamp.zipWithNext { a, b -> b.timestamp - a.timestamp }

        val average = timegaps.average()
        Logger.debug("TopK - Average") { "average: $average " }

        // A gain is the squared gap to the previous item in score order, divided by 0.7 times the
        // squared average gap, capped at 1. Example: average gap 10 gives maxTime 70, so a gap of
        // 5 gains 25 / 70 ≈ 0.36, or about 0.14 after the 0.4 weight. Any gap of about 8.4 or more
        // gains the full 0.4.
        val maxTime = 0.7 * average * average

        var lastMedia: Long = 0

        // lastMedia > 0 also stands for "no predecessor yet", so the item after one with timestamp
        // 0 also gets the flat +1.0. Otherwise only the top-scored item gets +1.0, and every other
        // item gets at most +0.4.
        val scores = sortedByScore.mapIndexed {  index, media ->
            if(lastMedia > 0 && index < sortedByScore.size) {
                // the first entry represents highest score, so assume gap of 1
                val scoreGain = if (maxTime > 0.0) minOf((media.timestamp - lastMedia) * (media.timestamp - lastMedia) / maxTime, 1.0) else 0.0
                Logger.debug("TopK - timegap between "){"${media.id} :: $scoreGain"}
                lastMedia = media.timestamp.toLong()
                media to ((map[media] ?: 1f) + scoreGain * 0.4f).toFloat()
            }else{
                lastMedia = media.timestamp.toLong()
                media to (map[media] ?: 1.0f) + 1.0f
            }
        }.toMap()

        val timegaps2 = sortedByTimestamp.zipWithNext { a, b ->
            val gap = b.timestamp - a.timestamp
            Logger.debug("TopK - timegaps"){ "media: ${b.id} - ${gap}"}
            gap
        }

        sortedByScore.map { media ->
            Logger.debug("TopK - old"){ "media: ${media.id} - ${map[media]}"}


        }

        sortedByScore.map { media ->
            Logger.debug("TopK - new"){ "media: ${media.id} - ${scores[media]}"}

        }

        return scores
    }

    private fun maximumImagesInMoment(event: Event, naturalSize: Boolean = true): Float {
        return  if(naturalSize) {
            val biggestMoment = event.moments.maxByOrNull { m -> m.mediaItems.size } ?: return 1.0f
            biggestMoment.mediaItems.size.toFloat()
        }else {
            val biggestMoment = event.moments.maxByOrNull { m ->
                m.mediaItems.count { media -> media.representsSeries }
            } ?: return 1.0f
            biggestMoment.mediaItems.count { m -> m.representsSeries }.toFloat()
        }
    }

    /**
     * Updates the coverDummy flag for each media item in the given list.
     * Media items are grouped by series (media items without a series form their own group).
     * The coverDummy flag is set to true for the media item with the lowest topK in each group, and false for all other media items.
     * Each group is sorted by timestamp, and the groups are concatenated.
     *
     * @param list the media items to update the coverDummy flag for
     * @return the updated media items
     */
    private fun updateCovers(list: List<Media>): List<Media> {
        // Media without a series form single-item groups, so each of them is its own cover. The
        // result is grouped: time order holds within each group, not across the whole list.
        return list.groupBy { it.seriesId ?: it.id }.map {  series ->
            series.value.sortedBy { it.topK}.mapIndexed { index, media ->
                media.copy(coverDummy = (index == 0))
            }.sortedBy { it.timestamp }
        }.flatten()
    }


    /**
     * Groups a list of media items by their series ID.
     * Media items without a series ID are left out.
     * The returned map contains series IDs as keys and lists of media items as values.
     * The lists contain all media items in the same series, in the same order as they were in the original list.
     *
     * @param list the list of media items to group by series
     * @return a map of series IDs to lists of media items
     */
    private fun groupBySeries(list: List<Media>) = list.filter { it.seriesId != null }.groupBy { it.seriesId!! }


}
