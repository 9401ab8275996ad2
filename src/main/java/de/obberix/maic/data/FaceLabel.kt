/*
 * Two gaze classes, each tied to a fixed integer index.
 */
package de.obberix.maic.data

enum class FaceLabel(val index: Int) {
    LOOKING_AT_CAMERA(0),
    LOOKING_AWAY(1)
}
