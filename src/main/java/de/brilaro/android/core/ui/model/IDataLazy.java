package de.brilaro.android.core.ui.model;

/**
 * Marks a view whose data is loaded lazily, after the view is made; it shows a loading state
 * until then.
 */
public interface IDataLazy {
}
