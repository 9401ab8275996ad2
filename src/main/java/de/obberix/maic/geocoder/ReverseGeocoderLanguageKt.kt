/*
 * Fallback language used when a name lacks the requested translation.
 */
@file:JvmName("ReverseGeocoderLanguageKt")

package de.obberix.maic.geocoder

val DEFAULT_LANGUAGE_CODE = ReverseGeocoderLanguage.EN
