/*
 * Exposes the schema and construction as extensions on ReverseGeocoderCache::class, so callers get
 * the internal implementation without naming it.
 */
@file:JvmName("ReverseGeocoderCacheImplKt")

package de.obberix.maic.geocoder.photoselector

import com.squareup.sqldelight.db.SqlDriver

import de.obberix.maic.geocoder.GeolocationCacheEntry
import de.obberix.maic.geocoder.ReverseGeocoderCache

import kotlin.reflect.KClass

public val KClass<ReverseGeocoderCache>.schema: SqlDriver.Schema
  get() = ReverseGeocoderCacheImpl.Schema

public fun KClass<ReverseGeocoderCache>.newInstance(driver: SqlDriver,
    geolocationCacheEntryAdapter: GeolocationCacheEntry.Adapter): ReverseGeocoderCache =
    ReverseGeocoderCacheImpl(driver, geolocationCacheEntryAdapter)
