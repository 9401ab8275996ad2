package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import android.view.View;

import de.brilaro.android.core.ui.dnd.Transferable;

/**
 * Says what a drag out of a bar of the editor carries: the bar asks it when the user long-presses
 * one of its items ({@link de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD#setDnDExport}).
 */
public interface DnDEHandler {

    /**
     * @param itemView the view of the item
     * @param position the item's position in the bar's adapter
     * @return what the drag carries; null: the item can't be dragged
     */
    Transferable createTransferable(View itemView, int position);
}
