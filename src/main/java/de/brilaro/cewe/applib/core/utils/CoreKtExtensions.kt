/*
 * Adds Kotlin helpers for trigger values, background view inflation, per-view work queues, error
 * handling and error cause chains. In asyncInflate, the view's ViewThreads is looked up or created
 * and cached in a view tag. The inflation is queued on that ViewThreads' thread group through
 * UIController, and the inflated view is then passed to a callback through main. The two
 * getTraceSequence overloads call each other, so one walk can cross between Err and Throwable
 * cause chains.
 */
package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.concurrent.TriggerValue
import de.brilaro.dsError.UtilDSError
import kotlin.sequences.Sequence
import kotlin.sequences.sequence
import std.Err
import std.Procedure

var <T> TriggerValue<T>.value: T
    get() = get()
    set(o) = set(o)

/**
 * The block is wrapped in a Procedure and registered with then. The same receiver is returned, so
 * calls can be chained.
 */
fun <T> TriggerValue<T>.thenApply(block: (T) -> Unit): TriggerValue<T> {
    this.then(object : Procedure<T> {
        override fun apply(t: T) {
            block(t)
        }
    })
    return this
}

@JvmName("thenApplyTo")
fun <T> thenApply(value: TriggerValue<T>, block: T.() -> Unit): TriggerValue<T> = value.thenApply { it.block() }

fun ViewGroup.asyncInflate(resource: Int, blockInMain: (View) -> Unit) {

    // use the same execution queue for this view, then hand the inflated view over to the main thread
    UIController.asyncViewInitAtRuntime(viewThreads.threadGroup, this, Runnable {
        // Inflating with attachToRoot false gives this group's layout params to the new view
        // without adding it, so blockInMain decides where the view goes.
        val view = LayoutInflater.from(context).inflate(resource, this, false)

        main.runNow(Runnable {
            blockInMain(view)
        })

    })
}

@JvmName("asyncInflateInto")
fun asyncInflate(group: ViewGroup, resource: Int, blockInMain: (View) -> Unit) = group.asyncInflate(resource, blockInMain)

val View.viewThreads: ViewThreads
    get() {
        // The first access creates a ViewThreads and stores it under R.id.view_threads. Later
        // calls return that same instance, so repeated asyncInflate calls on one view share one
        // queue.
        val currentObj = getTag(R.id.view_threads)
        if (currentObj is ViewThreads) return currentObj

        val vt = ViewThreads(this)

        setTag(R.id.view_threads, vt)

        return vt
    }

@JvmName("viewThreadsOf")
fun getViewThreads(view: View): ViewThreads = view.viewThreads

@JvmName("viewThreadsOfThis")
fun View.getViewThreads(): ViewThreads = viewThreads


fun <T> Context.handleErrorsOrInterrupt(block: () -> T): T = UtilDSError.handleErrorsOrInterrupt(this, Interrupt.ExceptionalCallable(block))

/**
 * The walk is depth-first: this Err first, then the whole causeThrowable chain, then the whole
 * causeErr chain. For example, an Err whose causeThrowable T1 has cause T2 yields Err, T1, T2.
 */
fun Err<*>.getTraceSequence(): Sequence<Any> = sequence<Any> {

    yield(this@getTraceSequence)

    causeThrowable.asNullable()?.let {
        yieldAll(it.getTraceSequence())
    }

    causeErr.asNullable()?.let {
        yieldAll(it.getTraceSequence())
    }
}


fun Throwable.getTraceSequence(): Sequence<Any> = sequence<Any> {

    val t = this@getTraceSequence

    yield(t)

    t.cause?.let {
        yieldAll(it.getTraceSequence())
    }

    // An ErrException also yields its errCause chain after its Throwable causes.
    if (t is Err.ErrException) {
        yieldAll(t.errCause.getTraceSequence())
    }
}
