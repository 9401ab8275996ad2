/*
 * Sends messages to slf4j, looking up the logger for the source class on each call. The slf4j
 * binding and its configuration decide whether a level is written.
 */
package de.brilaro.core.log;

import org.slf4j.LoggerFactory;

/**
 * Logging by class, through slf4j: debug (d), warning (w) and error (e) messages, with or without
 * a throwable.
 */
public final class Log {

    private Log() {
    }

    public static void d(Class<?> source, String message) {
        // The caller builds the message string before the call, even when debug output is switched
        // off.
        LoggerFactory.getLogger(source).debug(message);
    }

    public static void d(Class<?> source, String message, Throwable t) {
        LoggerFactory.getLogger(source).debug(message, t);
    }

    public static void w(Class<?> source, String message) {
        LoggerFactory.getLogger(source).warn(message);
    }

    public static void w(Class<?> source, Throwable t) {
        // With no message given, the throwable's string form (its class name and message) stands
        // in as the message. A null t gives "null".
        LoggerFactory.getLogger(source).warn(String.valueOf(t), t);
    }

    public static void w(Class<?> source, String message, Throwable t) {
        LoggerFactory.getLogger(source).warn(message, t);
    }

    public static void e(Class<?> source, String message) {
        LoggerFactory.getLogger(source).error(message);
    }

    public static void e(Class<?> source, Throwable t) {
        LoggerFactory.getLogger(source).error(String.valueOf(t), t);
    }

    public static void e(Class<?> source, String message, Throwable t) {
        LoggerFactory.getLogger(source).error(message, t);
    }
}
