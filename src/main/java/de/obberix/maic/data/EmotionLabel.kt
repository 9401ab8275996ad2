/*
 * Gives each of eight emotion labels a fixed integer index, 0 through 7, matching its declaration
 * order.
 */
package de.obberix.maic.data

enum class EmotionLabel(val index: Int) {
    AMUSEMENT(0),
    ANGER(1),
    AWE(2),
    CONTENTMENT(3),
    DISGUST(4),
    EXCITEMENT(5),
    FEAR(6),
    SADNESS(7),
}
