/*
 * Pairs a label with a confidence and merges such lists by label.
 */
package de.obberix.maic.data

data class Label(
    val label: String,
    val confidence: Float,
)

// Keeps the highest confidence per label from both lists
fun List<Label>.merge(other: List<Label>) = with(map { it.label to it.confidence }.toMap().toMutableMap()) {
    // Labels found only in other are appended after the receiver's, and ties keep the old score,
    // e.g. [a 0.5] merged with [a 0.7, b 0.2] gives [a 0.7, b 0.2].
    other.forEach { (tag, score) ->
        val oldScore = get(tag)
        if (oldScore != null) {
            if (score > oldScore) {
                set(tag, score)
            }
        } else {
            set(tag, score)
        }
    }
    map { (tag, score) -> Label(tag, score) }
}
