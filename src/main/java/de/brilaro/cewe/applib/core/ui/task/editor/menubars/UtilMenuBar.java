/*
 * Factory for the editor's menu bar buttons. Each button is a ViewIconTextFixedWidth whose icon
 * and label use white in the normal state and a second fixed colour when pressed.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.android.views.filepicker.IconFactory;

public class UtilMenuBar
{
    public final static ViewIconTextFixedWidth createButton(Context rCtx, int iconResId, int strRes, int pos)
    {
        // Default button width of 60 dp when the caller gives none.
        final int defDim = 60;
        return createButton(rCtx, iconResId, strRes, pos, defDim);
    }

    public final static ViewIconTextFixedWidth createButton(Context rCtx, int iconResId, int strRes, int pos, int dim)
    {
        // The icon is always 40 dp whatever dim is. dim comes in as dp and is converted to pixels
        // below before the view gets it.
        int iconSize = UIProperties.dipToPix(40);
        Bitmap iconNormal = IconFactory.createIconSimple(rCtx, iconSize, Color.WHITE, iconResId);
        Bitmap iconPressed = IconFactory.createIconSimple(rCtx, iconSize, 0xFFbd0000, iconResId);
        dim = UIProperties.dipToPix(dim);
        final ViewIconTextFixedWidth btn = new ViewIconTextFixedWidth(rCtx, iconNormal, iconPressed, dim, pos);
        btn.setText(strRes);
        btn.setTextColor(Color.WHITE, 0xFFbd0000);
        btn.setTextSize(10);
        return btn;
    }
}
