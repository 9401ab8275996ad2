package de.brilaro.core.concurrent;

/**
 * Posts work to a thread's message queue (on Android the main looper's handler).
 */
public interface IHandler {
    boolean post(Runnable r);

    boolean postDelayed(Runnable r, long delayMillis);

    void removeCallbacks(Runnable r);
}
