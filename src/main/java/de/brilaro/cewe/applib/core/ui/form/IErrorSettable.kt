package de.brilaro.cewe.applib.core.ui.form

/**
 * A form field that can show an error message; null clears it.
 */
interface IErrorSettable {
    fun setError(error: CharSequence?)
}
