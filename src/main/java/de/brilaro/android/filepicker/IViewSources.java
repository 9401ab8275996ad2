/*
 * Declares the view for the list of sources: it builds its adapters from a ContextProvider and an
 * IFileSelection, exposes its View and scroll list, and reports when a source is opened through a
 * listener.
 */
package de.brilaro.android.filepicker;

import android.view.View;
import android.widget.Adapter;

import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;

import java.util.List;

/**
 * View part of the MVW pattern. It manages the displaying of the sources collection.
 */
public interface IViewSources
{

    List<Adapter> getAdapters();
    
    void setPaddingLayout(int left, int top, int right, int bottom);

    void setGrayoutOfflineSources(boolean grayoutOfflineSources);

    View getView();

    /**
     * Takes the ContextProvider and IFileSelection that the source adapters are built from.
     */
    void setUpSourceAdapter(ContextProvider cp, IFileSelection selection);

    MVW_BasicScrollList getScrollList();

    /**
     * The listener type is declared in FilePickerViewSources.
     */
    void setOnOpenSourceListener(FilePickerViewSources.OnOpenSourceListener listener);

    void destroyView();

    void onViewRemove();
}
