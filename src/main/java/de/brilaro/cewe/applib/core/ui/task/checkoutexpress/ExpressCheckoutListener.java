package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

/**
 * Hears what an {@link ExpressCheckout} does. Every method is called on the main thread.
 */
public interface ExpressCheckoutListener {

    /**
     * The checkout can't go on at all, the screen is to be left.
     */
    void onCriticalFail(Throwable e);

    /**
     * A calculation starts.
     */
    void onStartBackgroundTask();

    /**
     * A calculation has a new state of the checkout to show.
     */
    void onCheckoutChanged(ModelExpressCheckout model);

    /**
     * A calculation has ended, after {@link #onCheckoutChanged} or {@link #onFailed}.
     */
    void onStopBackgroundTask();

    /**
     * A calculation failed; another {@link ExpressCheckout#update()} tries again.
     */
    void onFailed(Throwable failure);

    /**
     * The checkout needs a logged in user: once the user has logged in, the runnable (may be null)
     * is to run and the checkout to be calculated again.
     */
    void onNeedLogin(Runnable runnable);
}
