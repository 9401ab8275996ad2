package de.brilaro.core.mbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.brilaro.core.log.Log;

/**
 * Messages by interface: a publisher gets an implementation of a listener interface for a channel,
 * and each call on it is made on every listener subscribed to that channel with that interface, on
 * the publisher's thread. A failing listener is logged and does not stop the others.
 */
public class BroadcastingBus {
    private final Map<String, List<Object>> mListeners = new HashMap<>();

    private static String key(String channel, Class<?> type) {
        return channel + "\u0000" + type.getName();
    }

    private synchronized List<Object> listeners(String channel, Class<?> type) {
        return mListeners.computeIfAbsent(key(channel, type), k -> new CopyOnWriteArrayList<>());
    }

    public <T> void subscribe(String channel, Class<T> type, T listener) {
        listeners(channel, type).add(listener);
    }

    public <T> void unsubscribe(String channel, Class<T> type, T listener) {
        listeners(channel, type).remove(listener);
    }

    /**
     * The sender for the channel: calls of its (void) methods go to all current subscribers.
     */
    @SuppressWarnings("unchecked")
    public <T> T publish(String channel, Class<T> type) {
        final List<Object> targets = listeners(channel, type);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "broadcast " + type.getSimpleName() + " on " + channel;
                }
            }
            for (Object target : targets) {
                try {
                    method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    Log.e(BroadcastingBus.class, "listener failed on " + method.getName(), e.getCause());
                }
            }
            return null;
        });
    }
}
