@file:JvmName("CallFormsKt")

package de.obberix.maic.data

/**
 * [hasGeoReference] called with the event as argument.
 */
fun hasGeoReference(event: Event): Boolean = event.hasGeoReference()

/**
 * [generateId] of the given media items, called with them as argument.
 */
fun generateId(mediaItems: List<Media>): String = mediaItems.generateId()
