/*
 * Maps each Logger level to the matching Android Log call, sending the tag and message to logcat.
 */
@file:JvmName("LoggerKt")

package de.obberix.maic.log

import android.util.Log
import de.obberix.maic.log.Logger.Level

fun writeLogMessage(tag: String, message: String, level: Level) {
    when (level) {
        Level.DEBUG -> Log.d(tag, message)
        Level.INFO -> Log.i(tag, message)
        Level.WARN -> Log.w(tag, message)
        Level.ERROR -> Log.e(tag, message)
    }
}
