package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandler;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;

/**
 * What a drag out of the photo book's texts bar carries: the design style's text rule of the
 * item, for the bar's tool; dropped on the page, the edit engine makes a text in that rule.
 */
public class DnDEHandlerDesignStyleText implements DnDEHandler {

    private final ViewBarDnD mBar;

    /**
     * @param context the editor's context (the drag's picture is the item's view)
     */
    public DnDEHandlerDesignStyleText(Context context, ViewBarDnD bar) {
        mBar = bar;
    }

    @Override
    public Transferable createTransferable(View itemView, int position) {
        if (mBar.getAdapter() == null || position < 0 || position >= mBar.getAdapter().getCount()) {
            return null;
        }
        final Object item = mBar.getAdapter().getItem(position);
        return item instanceof Text ? new Transferable(mBar.getToolType(), item) : null;
    }
}
