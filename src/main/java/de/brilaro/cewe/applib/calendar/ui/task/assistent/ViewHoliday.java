/*
 * A check box bound to the holidays flag in the calendar editor settings. It shows the stored
 * flag, stores each toggle at once, and reloads the flag on attach, so a change made elsewhere
 * through the shared preferences shows up.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.Context;
import android.widget.CheckBox;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.editor.settings.EditorSettingsCalendar;

/**
 * Switches the printing of holidays in the calendar on or off, in the calendar editor settings.
 */
public class ViewHoliday extends CheckBox {

    private final EditorSettingsCalendar mSettings;

    public ViewHoliday(Context context) {
        super(context);
        mSettings = new EditorSettingsCalendar(context);
        setText(R.string.calendar_holidays);
        // The stored value is set before the listener exists, so loading it does not write it
        // back.
        setChecked(mSettings.isHolidays());
        setOnCheckedChangeListener((button, checked) -> mSettings.setHolidays(checked));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setChecked(mSettings.isHolidays());
    }
}
