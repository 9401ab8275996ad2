/*
 * Turns fulfillment frontend-service calls delivered through a FulfillmentEventQueue into plain
 * Kotlin callbacks. Each setter registers a Procedure under the name of one
 * XTCIFulfillmentFrontendService member. That Procedure logs the event name and passes the call's
 * argument array to a wrapper, which unpacks it for the caller's lambda. Every listener is also
 * kept in this class, and hasFrontend only asks the queue.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment

import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor
import de.brilaro.core.log.Log
import std.Procedure
import kotlin.reflect.KCallable

class FulfillmentEventHandlers(private val eventQueue: FulfillmentEventQueue) {
    // Keeps a reference to every handler registered at the event queue.
    private val handlerReferences = mutableListOf<Any>()

    fun hasFrontend(): Boolean {
        return eventQueue.hasFrontend()
    }

    fun setOnProgressListener(onProgress: (XTCIFulfillmentProcessor.FulfillmentProgress) -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::onProgress) {
            // The first argument is cast unchecked, so an empty array or an argument of another
            // type makes the handler throw.
            onProgress(it.first() as XTCIFulfillmentProcessor.FulfillmentProgress)
        }
    }

    fun setOnAwaitPaymentListener(onAwaitPayment: () -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::executeFormbasedPayment) { onAwaitPayment() }
    }

    fun setOnPurchaseCompleteListener(onPurchaseComplete: () -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::onPurchaseComplete) { onPurchaseComplete() }
    }

    fun setOnPurchaseCanceledListener(onPurchaseCanceled: () -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::onPurchaseCanceled) { onPurchaseCanceled() }
    }

    fun setOnAwaitDisableDuplicateCheck(onAwaitDisableDuplicateCheck: () -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::disableDuplicateCheck) { onAwaitDisableDuplicateCheck() }
    }

    fun setOnAwaitRetryAgain(onAwaitRetryAgain: (Throwable) -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::retryAgain) {
            onAwaitRetryAgain(it.first() as Throwable)
        }
    }

    private fun addMethodCallListener(callable: KCallable<*>, function: (Array<Any>) -> Unit) {
        val listener = Procedure<Array<Any>> { args ->
            Log.d(
                FulfillmentEventHandlers::class.java,
                "Received Fulfillment Event: " + callable.name
            )
            function(args)
        }

        handlerReferences.add(listener)
        // The event key is the Kotlin member name, so renaming a method of
        // XTCIFulfillmentFrontendService changes which events match.
        eventQueue.registerSilentEventHandler(callable.name, listener)
    }
}
