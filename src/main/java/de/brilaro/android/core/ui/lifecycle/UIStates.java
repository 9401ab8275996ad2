package de.brilaro.android.core.ui.lifecycle;

import std.services.Services;

/**
 * Switching between user interface states.
 */
public final class UIStates {

    /**
     * The direction of a switch: forward keeps the current state on the back stack, backward
     * drops it.
     */
    public enum UIDirection {
        Forward, Backward
    }

    /**
     * Makes a state from two services.
     */
    public interface StateFactory2<A, B> {
        AbsUserInterfaceState<?, ?> create(A a, B b) throws SwitchingException;
    }

    private UIStates() {
    }

    public static void setGoing(UIDirection direction, UIController<?> controller, AbsUserInterfaceState.OnSwitchState<?, ?> switchState) {
        controller.setGoing(direction, switchState);
    }

    public static void setGoingForward(UIController<?> controller, AbsUserInterfaceState.OnSwitchState<?, ?> switchState) {
        controller.setGoingForward(switchState);
    }

    /**
     * Goes forward to the state made from the controller and another service, once both run in
     * the host's service container.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <C extends UIController, B> void setGoingForward(Object host, Class<C> controllerType, Class<B> type, StateFactory2<C, B> factory) {
        Services.runOnce(host, controllerType, type, (controller, b) -> {
            controller.setGoingForward(() -> factory.create(controller, b));
            return null;
        });
    }
}
