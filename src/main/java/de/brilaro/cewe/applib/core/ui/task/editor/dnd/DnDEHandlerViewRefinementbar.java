package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import android.view.View;

import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;

/**
 * Drags a refinement out of the refinements bar: the drag carries the adapter's item (the
 * refinement with its addon), which the edit engine puts on the text area it is dropped on.
 */
public class DnDEHandlerViewRefinementbar implements DnDEHandler {

    private final ViewBarDnD mBar;

    public DnDEHandlerViewRefinementbar(ViewBarDnD bar) {
        mBar = bar;
    }

    @Override
    public Transferable createTransferable(View itemView, int position) {
        if (mBar.getAdapter() == null || position < 0 || position >= mBar.getAdapter().getCount()) {
            return null;
        }
        return new Transferable(mBar.getToolType(), mBar.getAdapter().getItem(position));
    }
}
