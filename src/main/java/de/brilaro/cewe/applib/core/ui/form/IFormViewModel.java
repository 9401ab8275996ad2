package de.brilaro.cewe.applib.core.ui.form;

/**
 * A form that shows a value of type T and writes what the user entered back into one.
 */
public interface IFormViewModel<T> {

    /**
     * Shows the value's fields in the form.
     */
    void setForm(T value);

    /**
     * Writes the form's fields into the value.
     */
    void getForm(T value);
}
