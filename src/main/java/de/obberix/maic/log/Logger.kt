/*
 * Filters tagged log messages against a minimum level held in an atomic reference, starting at
 * WARN, and hands those that pass to a writer function that defaults to writeLogMessage.
 */
package de.obberix.maic.log

import de.obberix.maic.util.freeze
import java.util.concurrent.atomic.AtomicReference

object Logger {
    enum class Level {
        DEBUG, INFO, WARN, ERROR
    }

    private val atomicLevel: AtomicReference<Level> = AtomicReference(Level.WARN)
    private val atomicLogWriter: AtomicReference<(String, String, Level) -> Unit> =
        AtomicReference(::writeLogMessage.freeze())

    val level get() = atomicLevel.get()
    val logWriter get() = atomicLogWriter.get()

    fun debug(tag: String, message: () -> String) = log(tag, Level.DEBUG, message)
    fun warn(tag: String, message: () -> String) = log(tag, Level.WARN, message)
    fun error(tag: String, message: () -> String) = log(tag, Level.ERROR, message)

    private inline fun log(tag: String, level: Level, messageProducer: () -> String) {
        // The message lambda runs only after this check, so at WARN the text for debug calls is
        // never built.
        if (level >= this.level) {
            logWriter(tag, messageProducer(), level)
        }
    }
}
