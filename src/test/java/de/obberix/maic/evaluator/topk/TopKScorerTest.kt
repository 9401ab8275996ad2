/*
 * Tests the top-k scorer. Two portraits share the aesthetic score 0.5 and one moment and differ
 * only in the smile value of their face, so the smiling one must get rank 1. An event with only an
 * id must come back with no media.
 */
package de.obberix.maic.evaluator.topk

import de.obberix.maic.data.Event
import de.obberix.maic.data.Face
import de.obberix.maic.data.Media
import de.obberix.maic.data.Rect
import org.junit.Assert.assertEquals
import org.junit.Test

/** The top photos of an event on ordinary input: two portraits rated equally beautiful. */
class TopKScorerTest {

    private fun portrait(id: String, timestamp: Long, smiling: Float) = Media(
        id, timestamp, 400, 300, aesthetic = 0.5f, momentId = "moment",
        faces = listOf(Face(Rect(0.3f, 0.3f, 0.1f, 0.1f), smiling, 1f, 1f, 0f, 0f)),
    )

    @Test
    fun ofEquallyBeautifulPortraitsTheSmilingOneComesFirst() {
        val morning = 1_600_000_000_000L
        val event = Event(mediaItems = listOf(portrait("serious", morning, 0f), portrait("smiling", morning + 60_000L, 1f)))
        val scored = TopKScorer().evaluate(event)
        assertEquals(1, scored.mediaItems.single { it.id == "smiling" }.topK)
    }

    @Test
    fun anEventWithoutMomentsIsScoredAsEmpty() {
        // The event is given only an id, and the scored event must hold an empty media list.
        assertEquals(emptyList<Media>(), TopKScorer().evaluate(Event(id = "text only")).mediaItems)
    }
}
