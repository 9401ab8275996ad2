package de.brilaro.core.mbus;

/**
 * Gives the app's message buses.
 */
public final class MessageBusFactory {
    private static final BroadcastingBus sStandard = new BroadcastingBus();

    private MessageBusFactory() {
    }

    /**
     * The bus that broadcasts each message to all subscribers of its channel.
     */
    public static BroadcastingBus getStandardBroadcastingBus() {
        return sStandard;
    }
}
