/*
 * Tests near-duplicate evaluation with an image loader that returns no bitmap, so the photos can
 * only be told apart by their time and size. The lone photo is followed an hour later (3,600,000
 * ms) by burst and burst2, taken 10 s apart. Of these, burst must be marked as representing its
 * series.
 */
package de.obberix.maic.evaluator.duplicates

import android.graphics.Bitmap
import de.obberix.maic.data.Media
import de.obberix.maic.image.ImageLoader
import org.junit.Assert.assertTrue
import org.junit.Test

/** The near-duplicate finder on ordinary input: a lone photo, and an hour later a burst. */
class NearDuplicateMediaEvaluatorCombinationTest {

    @Test
    fun aBurstAnHourAfterALonePhotoIsRepresentedByItsFirstPhoto() {
        val noImages = object : ImageLoader {
            override fun getOrNull(media: Media, neededWidth: Int, neededHeight: Int): Bitmap? = null
        }
        val morning = 1_600_000_000_000L
        val media = listOf(
            Media("lone", morning, 400, 300),
            Media("burst", morning + 3_600_000L, 400, 300),
            Media("burst2", morning + 3_610_000L, 400, 300),
        )
        val evaluated = NearDuplicateMediaEvaluatorCombination(noImages).evaluate(media)
        assertTrue(evaluated.single { it.id == "burst" }.representsSeries)
    }
}
