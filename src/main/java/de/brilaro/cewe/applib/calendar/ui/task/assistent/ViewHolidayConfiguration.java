package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The holiday part of the calendar configuration: the switch for printing the holidays of the
 * calendar's locale.
 */
public class ViewHolidayConfiguration extends LinearLayout {

    public ViewHolidayConfiguration(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = UIProperties.GetPadding();
        setPadding(0, padding, 0, padding);
        addView(new ViewHoliday(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
