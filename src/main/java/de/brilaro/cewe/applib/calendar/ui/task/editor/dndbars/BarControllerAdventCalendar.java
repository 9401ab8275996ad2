package de.brilaro.cewe.applib.calendar.ui.task.editor.dndbars;

import android.content.Context;

import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;

/**
 * The tools of the advent calendar editor: the calendar's front is one photo, so its tool picks
 * the photo from the user's sources and puts it onto the front.
 */
public class BarControllerAdventCalendar extends AbsBarController {

    public BarControllerAdventCalendar(UIS_Editor editor, DnDViewLayer dndLayer, ViewBarTools toolsBar, DnDContext dndContext,
                               EditorSettings settings) {
        super(editor, dndLayer, toolsBar, dndContext, settings);
    }

    /**
     * Only the photos tool, which opens the file picker.
     */
    @Override
    protected void setupBars(Context context) {
        mViewBarTools.addTool(TT_FilePicker.class, 0, context.getString(R.string.choose_photos));
    }
}
