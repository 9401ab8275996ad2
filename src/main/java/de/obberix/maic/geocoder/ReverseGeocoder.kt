package de.obberix.maic.geocoder

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Geolocation

import java.io.Closeable

/**
 * Reverse geocoder to search for geo locations (city, region) of a given coordinate.
 */
interface ReverseGeocoder : Closeable {

  /**
   * Searches for geolocations (e.g. city, region) for a list of coordinates.
   */
  fun search(coordinates: List<Coordinate>): List<Geolocation>

}
