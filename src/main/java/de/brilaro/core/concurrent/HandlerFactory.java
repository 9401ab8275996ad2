package de.brilaro.core.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the default handler, the one that posts to the main thread. The runtime sets it at start;
 * until then a handler on the main looper is used.
 */
public final class HandlerFactory {
    private static final HandlerFactory sInstance = new HandlerFactory();

    private IHandler mDefaultHandler;

    private HandlerFactory() {
    }

    public static HandlerFactory getInstance() {
        return sInstance;
    }

    public synchronized void setDefaultHandler(IHandler handler) {
        mDefaultHandler = handler;
    }

    public synchronized IHandler getDefaultHandler() {
        if (mDefaultHandler == null) {
            mDefaultHandler = new MainHandler();
        }
        return mDefaultHandler;
    }

    private static final class MainHandler extends Handler implements IHandler {
        MainHandler() {
            super(Looper.getMainLooper());
        }
    }
}
