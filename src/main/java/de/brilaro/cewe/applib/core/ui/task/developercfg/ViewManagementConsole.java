package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;

import java.util.ArrayList;
import java.util.List;

import std.Procedure;
import std.services.Services;

/**
 * The service console: actions for support and development, reached by typing their code in the
 * customer service screen or from the development screen's dialog. The product libraries hook
 * their tools in through the static fields.
 */
public final class ViewManagementConsole {

    /** Renders every postcard style template; set by the app. */
    public static volatile Procedure<UIController<?>> sRenderPostcardStyles;
    /** Renders every calendar style preview; set by the calendar library. */
    public static volatile Procedure<UIController<?>> sRenderCalendarStyles;
    /** Turns the photo event finder's events on or off; set by the app. */
    public static volatile Procedure<UIController<?>> sToggleMaicEvents;
    /** Tests the photobook styles; gets the whole typed code. */
    public static volatile Services.Procedure2<UIController<?>, String> sStylesTest;
    /** Whether the photobook assistant reports the failures of its design styles. */
    public static volatile boolean sTestDesignStyles;
    /** Whether phone cases are checked against the product info of the case service. */
    public static volatile boolean ENABLE_CHECK_CASES_SCALE;

    private static volatile boolean sChangePhotobookSettings;

    private ViewManagementConsole() {
    }

    /**
     * One action of the console.
     */
    public static final class Action {
        private final String mCode;
        private final String mTitle;
        private final Procedure<String> mAction;

        Action(String code, String title, Procedure<String> action) {
            mCode = code;
            mTitle = title;
            mAction = action;
        }

        /**
         * The lower-case code that starts the action when the typed code begins with it.
         */
        public String getCode() {
            return mCode;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Runs the action with the whole typed code.
         */
        public Procedure<String> getAction() {
            return mAction;
        }
    }

    /**
     * Whether the photobook editor offers to change the book's settings.
     */
    public static boolean featureChangePhotobookSettingsEnabled() {
        return sChangePhotobookSettings;
    }

    /**
     * The actions available now; each calls dismiss before it runs.
     */
    public static List<Action> createModel(final UIController<?> controller, final Runnable dismiss) {
        final Context context = controller.getContext();
        List<Action> actions = new ArrayList<>();
        addHook(actions, "renderpostcards", "Render postcard styles", sRenderPostcardStyles, controller, dismiss);
        addHook(actions, "rendercalendars", "Render calendar styles", sRenderCalendarStyles, controller, dismiss);
        addHook(actions, "maic", "Toggle photo event finder events", sToggleMaicEvents, controller, dismiss);
        final Services.Procedure2<UIController<?>, String> stylesTest = sStylesTest;
        if (stylesTest != null) {
            actions.add(new Action("stylestest", "Test photobook styles", code -> {
                dismiss.run();
                stylesTest.apply(controller, code);
            }));
        }
        actions.add(new Action("teststyles", "Report design style failures", code -> {
            dismiss.run();
            sTestDesignStyles = !sTestDesignStyles;
            toast(context, "design style failures " + onOff(sTestDesignStyles));
        }));
        actions.add(new Action("checkcases", "Check phone case scale", code -> {
            dismiss.run();
            ENABLE_CHECK_CASES_SCALE = !ENABLE_CHECK_CASES_SCALE;
            toast(context, "phone case scale check " + onOff(ENABLE_CHECK_CASES_SCALE));
        }));
        actions.add(new Action("booksettings", "Change photobook settings", code -> {
            dismiss.run();
            sChangePhotobookSettings = !sChangePhotobookSettings;
            toast(context, "change photobook settings " + onOff(sChangePhotobookSettings));
        }));
        return actions;
    }

    private static void addHook(List<Action> actions, String code, String title, final Procedure<UIController<?>> hook, final UIController<?> controller, final Runnable dismiss) {
        if (hook != null) {
            actions.add(new Action(code, title, typed -> {
                dismiss.run();
                hook.apply(controller);
            }));
        }
    }

    private static String onOff(boolean on) {
        return on ? "ON" : "OFF";
    }

    private static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the actions as buttons in a dialog; a button runs its action.
     */
    public static Dialog showAsDialog(final UIController<?> controller) {
        final Context context = controller.getContext();
        final Dialog[] dialog = new Dialog[1];
        List<Action> actions = createModel(controller, () -> {
            if (dialog[0] != null) {
                dialog[0].dismiss();
            }
        });
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final Action action : actions) {
            Button button = new Button(context);
            button.setText(action.getTitle());
            button.setOnClickListener(v -> action.getAction().apply(action.getCode()));
            list.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        dialog[0] = Dlg.buildContent(context)
                .setTitle(TextRes.from(R.string.message_title_hint))
                .setContent(scroll)
                .addButtonClose(Dialog::dismiss)
                .create();
        dialog[0].show();
        return dialog[0];
    }
}
