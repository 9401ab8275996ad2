/*
 * Builds an Android EventNaming by pairing an on-device reverse geocoder with a remote one, both
 * set to the given language, and handing them to the two-geocoder createEventNaming.
 */
@file:JvmMultifileClass
@file:JvmName("EventNamingKt")

package de.obberix.maic.clustering

import android.content.Context
import de.obberix.maic.geocoder.AndroidLocalReverseGeocoder
import de.obberix.maic.geocoder.AndroidRemoteReverseGeocoder
import de.obberix.maic.geocoder.ReverseGeocoderLanguage

fun createEventNaming(
    context: Context,
    language: ReverseGeocoderLanguage,
): EventNaming {
    val geocoder = AndroidLocalReverseGeocoder(context, language)
    val remoteGeocoder = AndroidRemoteReverseGeocoder(context, language)
    return createEventNaming(geocoder, remoteGeocoder)
}
