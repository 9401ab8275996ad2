/*
 * Tests the event clusterer and the home estimate on small inputs. Events are compared as lists of
 * photo ids, in the order the clusterer returns them.
 */
package de.obberix.maic.clustering

import de.obberix.maic.clustering.util.HomeLocation
import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Media
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The photo event finder on ordinary input: a device with no photos, a day that holds one photo. */
class DefaultEventClustererTest {

    @Test
    fun noPhotosHaveNoHome() {
        // With no photos there is no home, and the estimate is null.
        assertNull(HomeLocation.estimateByMedia(emptyList()))
    }

    @Test
    fun aPhotoOnADayOfItsOwnIsAnEventOfItsOwn() {
        val morning = 1_600_000_000_000L
        val media = listOf(
            Media("a", morning, 400, 300, Coordinate(48.85, 2.35)),
            Media("b", morning + 600_000L, 400, 300, Coordinate(48.85, 2.35)),
            Media("lone", morning + 5 * 86_400_000L, 400, 300),
        )
        val events = DefaultEventClusterer(true).cluster(media, null)
        assertEquals(listOf(listOf("a", "b"), listOf("lone")), events.map { event -> event.mediaItems.map { it.id } })
    }

    @Test
    fun photosThreeDaysApartAreEventsOfTheirOwn() {
        val morning = 1_600_000_000_000L
        // The photos lie 0, 3, 6 and 9 days after morning (it × 3 × 86,400,000 ms), and each must
        // become an event of its own.
        val media = (0 until 4).map { Media("p$it", morning + it * 3 * 86_400_000L, 400, 300) }
        val events = DefaultEventClusterer(false).cluster(media, null)
        assertEquals(listOf(listOf("p0"), listOf("p1"), listOf("p2"), listOf("p3")), events.map { event -> event.mediaItems.map { it.id } })
    }
}
