/*
 * Assistant step where the user names a new calendar and picks its start date before the editor
 * opens. createContentView builds a ViewProjectTitleCAL and keeps it in mViewProjectTitle, which
 * nextView later reads, so the content view must exist before the next action is handled. nextView
 * writes the entered text as title and name into the shared mSettings and reports the chosen start
 * month to analytics. It copies start month, year, holidays, locale and design into a new
 * CalendariumSettings, then opens the calendar editor with a callback that initializes an empty
 * project from those values.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UtilCalenderDependencies;
import de.brilaro.cewe.applib.calendar.ui.task.editor.settings.EditorSettingsCalendar;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.core.log.Log;

import java.text.DateFormat;
import java.util.Date;

public class UIS_AssistentTitleCAL extends AbsUISAssistent<UIController<?>, WDYActivity> {
    /**
     * Every pass through nextView runs inside tryDebounced on this lock with a value of 300, so
     * the editor-opening body is not run directly from each click.
     */
    private final DebounceLock            mNextViewLock = new DebounceLock();
    private       ViewProjectTitleCAL     mViewProjectTitle;
    /**
     * Start month and year the view held right after it was built, captured in
     * createAssistantTitleProject.
     */
    private       CalendariumSettings.Month mMonthPreselect;
    private       int                     mYearPreselect;


    public UIS_AssistentTitleCAL(UIController<?> controller, Bundle inState) throws SwitchingException {
        super(controller, inState);
    }

    /**
     * Passes true to the base assistant and paints the window's decor view with the structured
     * background drawable.
     */
    public UIS_AssistentTitleCAL(UIController controller, InfoAssistent infoAssistent) throws SwitchingException {
        super(controller, infoAssistent, true);
        ((UIController) mController).getActivity().getWindow().getDecorView()
                .setBackgroundDrawable(controller.getContext().getResources()
                        .getDrawable(R.drawable.default_structured_background));
        // The style is only written to the debug log here; the stored style is read later from
        // mSettings in nextView.
        String style = infoAssistent.getStyle();
        Log.d(UIS_AssistentTitleCAL.class, "########### style selected:" + style);
    }

    @Override
    protected void createContentView() {
        // The view is kept in a field because nextView reads both the typed title and the
        // start-date settings from it.
        setContentView(mViewProjectTitle = createAssistantTitleProject());
    }

    @Override
    protected void goBackToPriorUIState() {
        ((UIController) mController).goBackward();
    }

    @Override
    protected int getResIdActionBar() {
        return de.brilaro.cewe.applib.calendar.R.string.assistant_calendar_adapt_title;
    }

    @Override
    protected boolean isPriceInformationVisible() {
        return false;
    }

    @Override
    protected void nextView(View view) {
        mNextViewLock.tryDebounced(300, () -> {
            // The finish listener is optional; it is called before the title is evaluated, so it
            // sees the settings as they were before this step.
            if ( mSettings.getListenerOnFinishedAssistant() != null ) {
                mSettings.getListenerOnFinishedAssistant().onFinish(getContext());
            }


            String title = mViewProjectTitle.getSelectedInformation();

            // An empty entry (null) or the unchanged default title both fall back to the
            // created-at text with the current date in the device's date format; the name is then
            // set to an empty string, while a real entry becomes both title and name.
            if ( title == null || title.equals(mContext.getString(de.brilaro.cewe.applib.calendar.R.string.as_title_project_calendar)) ) {
                DateFormat df   = android.text.format.DateFormat.getDateFormat(getContext());
                String     name = df.format(new Date());

                title = getContext().getString(de.brilaro.cewe.applib.calendar.R.string.sc_created_at, name);
                mSettings.setTitle(title);
                mSettings.setName("");
            } else {
                mSettings.setTitle(title);
                mSettings.setName(title);
            }

            EditorSettingsCalendar configurations = mViewProjectTitle.getConfigurations();
            // Analytics gets the first three letters of the month constant in lower case, so a
            // constant named MARCH yields "mar"; constant names need at least three characters or
            // substring throws.
            String startMonth =
                    configurations.getStartMonth().name().substring(0, 3).toLowerCase();
            CWMAnalytics module = getController().getCEWE()
                    .getModule(CWMAnalytics.class);
            module.getAnalytics().eventCalendarStartMonthChange(startMonth);

            CalendariumSettings calendariumSettings = new CalendariumSettings();
            calendariumSettings.setStartMonth(configurations.getStartMonth());
            calendariumSettings.setStartYear(configurations.getStartYear());
            calendariumSettings.setHolidays(configurations.isHolidays());

            // Only the locale comes from the setup module; start date and holidays come from the
            // view and the design from mSettings.
            CWMSetup setupModule =
                    ((UIController) mController).getCEWE().getModule(CWMSetup.class);
            calendariumSettings.setLocale(setupModule.getConfiguration().getLocale());

            calendariumSettings.setDesignId(mSettings.getStyle());
            calendariumSettings.setCustomDefaultStyle(mSettings.getCustomDefaultStyle());

            UtilProject.goToEditor(CWProjectCalendar.class, getContext(), title, calendarImpl -> {

                CWMCustomization customization = ((UIController) mController).getCEWE()
                        .getModule(CWMCustomization.class);
                // isCustProject is false when either of the two customization checks holds, and
                // true otherwise.
                boolean isCustProject = !( customization.isCustPixum() || customization.isCustKruidvat() );
                // Dependencies for the chosen design are requested before the empty project is
                // initialized with that design id.
                UtilCalenderDependencies
                        .downloadCalendarDependencies(((UIController) mController),
                                calendariumSettings.getDesignId());

                // Title and name are read back from mSettings, which the branch above set during
                // this same nextView call.
                calendarImpl.initEmpty(mSettings.getIdArticle(), mSettings.getTitle(),
                        mSettings.getName(), calendariumSettings, isCustProject);
            });
        });
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // The back button reports whatever goBackward returns as handled or not.
        return ((UIController) mController).goBackward();
    }

    private ViewProjectTitleCAL createAssistantTitleProject() {
        ViewProjectTitleCAL viewProjectTitle = new ViewProjectTitleCAL(getContext());
        viewProjectTitle.setHintText(getRString(de.brilaro.cewe.applib.calendar.R.string.as_title_project_placeholder));
        mMonthPreselect = viewProjectTitle.getConfigurations().getStartMonth();
        mYearPreselect = viewProjectTitle.getConfigurations().getStartYear();
        return viewProjectTitle;
    }

    @Override
    public String getName() {
        return "assistent title";
    }

    @Override
    public int getTimelineProgress() {
        // This step sits at position 3 of the assistant's progress timeline.
        return 3;
    }
}
