package de.obberix.maic.geocoder

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver

/**
 * Maps a coordinate to a [Geolocation] using a remote service, with results cached in a local database.
 */
class AndroidRemoteReverseGeocoder(context: Context, language: ReverseGeocoderLanguage) :
    RemoteReverseGeocoder(
        sqlDriver = AndroidSqliteDriver(
            schema = ReverseGeocoderCache.Companion.schema,
            context = context,
            name = "ReverseGeocoderCache.sqlite"
        ),
        language = language
    )
