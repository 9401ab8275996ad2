package de.brilaro.android.views;

import de.brilaro.android.core.ui.model.IDataLazy;

/**
 * IViewImageLazy is a marker interface for lazily loaded image views.
 */
public interface IViewImageLazy extends IDataLazy {
}
