package de.brilaro.cewe.applib.core.ui.form;

/**
 * A form that checks what the user entered.
 */
public interface IFormValidate {

    /**
     * Checks the fields and marks the faulty ones.
     *
     * @return true if every field is valid
     */
    boolean formValidates();
}
