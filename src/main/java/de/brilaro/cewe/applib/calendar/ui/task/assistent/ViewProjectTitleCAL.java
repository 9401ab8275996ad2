/*
 * Assistant content that combines the inherited title EditText with a calendar start-date
 * configuration. The constructor computes mWidth first because initContent uses it for the title
 * column, then builds a vertical mLlContent holding the title field. It next creates an
 * EditorSettingsCalendar subclass whose getViewConfiguration chooses a start month and year from
 * today's date and stores them in that configuration. The returned configuration view is padded
 * and appended below the title in mLlContent. getConfigurations exposes the same
 * EditorSettingsCalendar, which the assistant step reads for the start month, year and holidays.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.cewe.applib.calendar.ui.task.editor.settings.EditorSettingsCalendar;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewProjectTitle;

import java.util.Calendar;

/**
 * ViewProjectTitle for the calendar assistant. Contains a title Edittext and the start date configuration.
 */

public class ViewProjectTitleCAL extends ViewProjectTitle {


    /**
     * Holds the start-date settings; getViewConfiguration writes month and year into it, and
     * callers read them back through getConfigurations.
     */
    private EditorSettingsCalendar mConfig;
    private LinearLayout mLlContent;
    /**
     * Column width in pixels: 400 dp on tablets, 250 dp otherwise.
     */
    private int                    mWidth;

    public ViewProjectTitleCAL(Context context) {
        super(context);
        mWidth = UIProperties.dipToPix(UIProperties.IsScreenTablet() ? 400 : 250);
        initContent();
        // getViewConfiguration refers to mConfig, which is assigned as this expression completes,
        // so it is only invoked afterwards, below.
        mConfig = new EditorSettingsCalendar(UIController.getInstance(context)) {
            @Override
            public View getViewConfiguration() {
                Context        context = ViewProjectTitleCAL.this.getContext();
                LinearLayout layoutColumns = new LinearLayout(context);
                LinearLayout   layoutColumnFistColumn;

                // first column of configurations
                layoutColumnFistColumn = new LinearLayout(context);
                layoutColumnFistColumn.setOrientation(LinearLayout.VERTICAL);

                // Start Season
                ViewStartDate viewStartSeason =
                        new ViewStartDate(ViewProjectTitleCAL.this.getContext());
                // preselect the start month depending on the current month

                Calendar calendar = Calendar.getInstance();
                int      month    = calendar.get(Calendar.MONTH);

                // Calendar.MONTH is zero-based: September to December move to January of the next
                // year, January and February use January of the current year, and any other month
                // advances by one, so May (4) gives June (5) and October (9) gives January of the
                // next year.
                switch ( month ) {
                    case 8: // September
                    case 9: // Oktober
                    case 10: // November
                    case 11: // December
                        calendar.set(Calendar.MONTH, Calendar.JANUARY);
                        calendar.add(Calendar.YEAR, 1);
                        break;
                    case 1: // Februar
                    case 0: // January
                        calendar.set(Calendar.MONTH, Calendar.JANUARY);
                        break;
                    default:
                        calendar.add(Calendar.MONTH, 1);
                        break;
                }

                int CustStartMonth = calendar.get(Calendar.MONTH);
                // The derived month and year are stored in the configuration before its view is
                // returned, so getConfigurations already reports them once the constructor has
                // finished.
                mConfig.setMonthValue(CustStartMonth);
                int CustStartYear = calendar.get(Calendar.YEAR);
                mConfig.setYearValue(CustStartYear);
                layoutColumnFistColumn.addView(viewStartSeason);

                // The first column gets the fixed mWidth so it lines up with the title field above
                // it.
                layoutColumns.addView(layoutColumnFistColumn,
                        new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                ViewHoliday viewHoliday = new ViewHoliday(ViewProjectTitleCAL.this.getContext());

                ViewHolidayConfiguration viewHolidayConfiguration = new ViewHolidayConfiguration(ViewProjectTitleCAL.this.getContext());

                return layoutColumns;
            }
        };

        // Builds the configuration view once; it is padded on all sides and centered under the
        // title column.
        View viewConfiguration = mConfig.getViewConfiguration();
        int padding = UIProperties.GetPadding();
        viewConfiguration.setPadding(padding, padding, padding, padding);
        LayoutLinear.LayoutParams params = new LayoutLinear.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLlContent.setGravity(Gravity.CENTER_HORIZONTAL);
        mLlContent.addView(viewConfiguration, params);
    }

    /**
     * Creates the content, a centered title Edittext which gets the focus and shows the soft keyboard
     */
    private void initContent() {
        Context context = getContext();
        FrameLayout flRoot = new FrameLayout(context);
        mLlContent = new LinearLayout(context);
        mLlContent.setOrientation(LinearLayout.VERTICAL);
        // Same tablet-dependent width as mWidth, computed locally for the EditText.
        int width = UIProperties.dipToPix(UIProperties.IsScreenTablet() ? 400 : 250);
        int hPadding = UIProperties.GetPadding();

        Context ctx = getContext();
        setBackground(getContext().getResources().getDrawable(R.drawable.default_structured_background));
        FrameLayout flContent = new FrameLayout(ctx);
        flContent.setPadding(hPadding, 0, hPadding, 0);
        LinearLayout llTitle = new LinearLayout(ctx);
        llTitle.setOrientation(LinearLayout.VERTICAL);
        // Create Edittext
        editTextTitle = new EditText(ctx);
        // Single-line text input that capitalizes the first letter of each sentence.
        editTextTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editTextTitle.setBackgroundResource(R.drawable.global_btn_icon_text_enabled);
        LinearLayout.LayoutParams paramsEditText =
                new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsEditText.gravity = Gravity.CENTER_HORIZONTAL;
        llTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        llTitle.addView(editTextTitle, paramsEditText);


        // 40 dp of space above and below the title field.
        llTitle.setPadding(0, UIProperties.dipToPix(40), 0, UIProperties.dipToPix(40));
        flContent.addView(llTitle, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Focus and the soft keyboard are requested through post, so they run later on the UI
        // thread, after the view hierarchy built here is in place.
        editTextTitle.post(() -> {

            editTextTitle.requestFocus();

            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTextTitle, InputMethodManager.SHOW_IMPLICIT);
        });
        // Replaces the horizontal padding set above, so flContent ends with no padding at all.
        flContent.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(mWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // The title block is the first child of mLlContent; the constructor appends the
        // configuration view after it.
        mLlContent.addView(flContent, params);
        flRoot.addView(mLlContent);
        LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(flRoot, paramsRoot);
    }

    public EditorSettingsCalendar getConfigurations() {
        return mConfig;
    }
}
