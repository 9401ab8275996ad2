/*
 * Adds an EmojiCompat extension that registers an init callback, which logs success at info level
 * and logs failure, with its throwable, at error level through SLF4J.
 */
package de.brilaro.android.emojicompat.internal

import androidx.emoji.text.EmojiCompat
import org.slf4j.LoggerFactory

/**
 * registers a simple logging callback to monitor the init state.
 */
fun EmojiCompat.logInitCallback() {
    registerInitCallback(object : EmojiCompat.InitCallback() {
        override fun onInitialized() {
            LoggerFactory.getLogger(this.javaClass.name).info("Succeeded loading EmojiCompat")
        }

        override fun onFailed(e: Throwable?) {
            LoggerFactory.getLogger(this.javaClass.name).error("Failed loading EmojiCompat", e)
        }
    })
}
