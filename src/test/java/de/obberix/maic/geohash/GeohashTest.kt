package de.obberix.maic.geohash

import de.obberix.maic.util.haversine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The place cells and distances that the photo-event finder groups photos by. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GeohashTest {

    @Test
    fun cellHoldsItsPointAndNeighboursSurroundIt() {
        val lat = 53.1435
        val lon = 8.2146
        val cell = Geohash(lat, lon, 6)
        val (cLat, cLon) = cell.toLatLon()
        // a precision-6 cell is about 1.2 km by 0.6 km
        assertTrue(haversine(lat, lon, cLat, cLon) < 1.5)

        val around = cell.neighbourhood()
        assertEquals(9, around.size)
        assertEquals(cell, around.last())
        assertEquals(8, around.dropLast(1).toSet().size)
        for (n in around.dropLast(1)) {
            val (nLat, nLon) = n.toLatLon()
            val d = haversine(cLat, cLon, nLat, nLon)
            assertTrue("neighbour at $d km", d > 0.3 && d < 2.0)
        }
        // north first, then clockwise: the first lies north, the fifth south of the cell
        assertTrue(around[0].toLatLon().first > cLat)
        assertTrue(around[4].toLatLon().first < cLat)
    }

    @Test
    fun haversineGivesKilometres() {
        // Berlin to Paris, about 878 km
        assertEquals(878.0, haversine(52.5200, 13.4050, 48.8566, 2.3522), 5.0)
    }
}
