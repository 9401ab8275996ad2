/*
 * Unchecked exception for event box editing failures, with optional message and cause.
 */
package de.brilaro.cewe.event_box

open class EventBoxEditorException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause)
