/*
 * States of a load. The two error cases each carry the Throwable that caused them.
 */
package de.brilaro.cewe.grendelppm.context

sealed class LoadingState {
    object Loading : LoadingState()
    object Success : LoadingState()
    data class Error(val error: Throwable) : LoadingState()
    data class ErrorButAvailable(val error: Throwable) : LoadingState()
}
