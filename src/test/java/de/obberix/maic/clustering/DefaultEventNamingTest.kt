/*
 * Tests event naming with two reverse geocoders: a remote one served by a local stub server, and a
 * local one that reads the app's assets. Before each test the server starts and its url goes into
 * the system property maic.geocoder.url. After each test the server closes and the property is
 * cleared, so no test sees another's url. Each naming is closed in finally, even when an assertion
 * fails.
 */
package de.obberix.maic.clustering

import android.app.Application
import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.data.Media
import de.obberix.maic.geocoder.AndroidLocalReverseGeocoder
import de.obberix.maic.geocoder.AndroidRemoteReverseGeocoder
import de.obberix.maic.geocoder.ReverseGeocoderLanguage
import nominatim.ReverseGeocoderServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The photo-event finder names an event after the place of its photos, asked of the reverse geocoder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultEventNamingTest {

    private lateinit var server: ReverseGeocoderServer

    @Before
    fun startGeocoder() {
        // Port 0 lets the system choose a free port, and server.url reports the one actually used.
        server = ReverseGeocoderServer.start(0)
        System.setProperty("maic.geocoder.url", server.url)
    }

    @After
    fun stopGeocoder() {
        server.close()
        System.clearProperty("maic.geocoder.url")
    }

    private fun eventAt(lat: Double, lon: Double) = Event(
        mediaItems = (0 until 5).map {
            Media(
                id = "photo$it",
                timestamp = 1_600_000_000_000L + it * 60_000L,
                width = 400,
                height = 300,
                coordinate = Coordinate(lat + it * 0.001, lon),
            )
        }
    )

    @Test
    fun eventIsNamedAfterTheCityOfItsPhotos() {
        // German is asked for, and the expected city name is "Berlin".
        val naming = DefaultEventNaming(AndroidRemoteReverseGeocoder(RuntimeEnvironment.getApplication(), ReverseGeocoderLanguage.DE))
        try {
            assertEquals("Berlin", naming.name(eventAt(52.52, 13.405)))
        } finally {
            naming.close()
        }
    }

    @Test
    fun eventWithoutKnownPlaceHasNoName() {
        val naming = DefaultEventNaming(AndroidRemoteReverseGeocoder(RuntimeEnvironment.getApplication(), ReverseGeocoderLanguage.DE))
        try {
            // in the middle of the Atlantic: the geocoder knows no place there
            assertNull(naming.name(eventAt(30.0, -40.0)))
            // photos without coordinates are never looked up
            assertNull(naming.name(Event(mediaItems = listOf(Media("photo", 1_600_000_000_000L, 400, 300)))))
        } finally {
            naming.close()
        }
    }

    @Test
    fun eventIsNamedOfflineFromTheShippedPlaces() {
        // the local geocoder reads the database of the app's assets, in the language asked for
        val naming = DefaultEventNaming(AndroidLocalReverseGeocoder(RuntimeEnvironment.getApplication(), ReverseGeocoderLanguage.EN))
        try {
            // English is asked for, so the city is expected as "Munich".
            assertEquals("Munich", naming.name(eventAt(48.14, 11.58)))
            assertNull(naming.name(eventAt(30.0, -40.0)))
        } finally {
            naming.close()
        }
    }
}
