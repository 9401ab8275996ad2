/*
 * Two spinners: one with months from twelve string resources, and one with YEARS consecutive years
 * starting at the current one. Both are backed by the preferences of EditorSettingsCalendar. The
 * constructor fills both, selects the stored values and then adds the listeners. The month
 * position is stored as it is, while the year position is translated through mYears.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.editor.settings.EditorSettingsCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks the month and year a calendar starts with. The choice is written to the calendar editor
 * settings at once; the view shows the stored values whenever it is attached, so a default set
 * after it was built is shown too.
 */
public class ViewStartDate extends LinearLayout {

    /** How many years, from the current one on, can be chosen. */
    private static final int YEARS = 3;

    /**
     * Entry i names month i+1, so a spinner position equals the zero-based Calendar month, with 0
     * for January.
     */
    private static final int[] MONTH_NAMES = {
            R.string.calendar_month_1, R.string.calendar_month_2, R.string.calendar_month_3,
            R.string.calendar_month_4, R.string.calendar_month_5, R.string.calendar_month_6,
            R.string.calendar_month_7, R.string.calendar_month_8, R.string.calendar_month_9,
            R.string.calendar_month_10, R.string.calendar_month_11, R.string.calendar_month_12};

    private final EditorSettingsCalendar mSettings;
    private final Spinner mSpinnerMonth;
    private final Spinner mSpinnerYear;
    /**
     * Parallel to the year strings: spinner position p stands for mYears.get(p), so in year Y the
     * list is Y, Y+1, Y+2.
     */
    private final List<Integer> mYears = new ArrayList<>();

    public ViewStartDate(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mSettings = new EditorSettingsCalendar(context);

        List<String> months = new ArrayList<>(MONTH_NAMES.length);
        for (int resId : MONTH_NAMES) {
            months.add(context.getString(resId));
        }
        mSpinnerMonth = new Spinner(context);
        mSpinnerMonth.setAdapter(createAdapter(context, months));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>(YEARS);
        for (int i = 0; i < YEARS; i++) {
            mYears.add(year + i);
            years.add(String.valueOf(year + i));
        }
        mSpinnerYear = new Spinner(context);
        mSpinnerYear.setAdapter(createAdapter(context, years));

        addView(mSpinnerMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(mSpinnerYear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Besides selecting, this may also store the first offered year, when the stored year is
        // out of range.
        showSettings();

        mSpinnerMonth.setOnItemSelectedListener(new OnSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position goes straight in as the zero-based month, because MONTH_NAMES runs
                // from January to December.
                mSettings.setMonthValue(position);
            }
        });
        mSpinnerYear.setOnItemSelectedListener(new OnSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is turned into the actual year; position 1 in year Y stores Y+1.
                mSettings.setYearValue(mYears.get(position));
            }
        });
    }

    private static ArrayAdapter<String> createAdapter(Context context, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showSettings();
    }

    /**
     * Selects the stored month and year; a stored year outside the offered ones is replaced by
     * the first offered year.
     */
    private void showSettings() {
        // The stored month is used directly as the position, which holds for values 0 to 11, the
        // range the month listener writes.
        mSpinnerMonth.setSelection(mSettings.getMonthValue());
        int year = mSettings.getStartYear();
        int index = mYears.indexOf(year);
        // A year stored last December as Y-1 is no longer offered in year Y: indexOf gives -1, so
        // Y is stored and index 0 is selected. With no year stored, the default is the current
        // year, which is index 0.
        if (index < 0) {
            mSettings.setYearValue(mYears.get(0));
            index = 0;
        }
        mSpinnerYear.setSelection(index);
    }

    /**
     * Supplies an empty onNothingSelected, so the listeners need only onItemSelected and the
     * stored value is left unchanged when nothing is selected.
     */
    private abstract static class OnSelected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
