package de.brilaro.cewe.book.cluster.model;

/**
 * Settings of the book assistant's clustering.
 */
public final class WizardData {

    private WizardData() {
    }

    /**
     * The order in which the photos are clustered.
     */
    public enum OrderType {
        /** By the time the photos were taken. */
        DATE
    }
}
