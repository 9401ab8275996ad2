package de.brilaro.cewe.applib.core.ui.task.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;

/**
 * What the info screens share: the screen shows one page (an {@link AbsInfoView} is built in its
 * scroll view) under its title, with the way back to the screen before.
 */
public abstract class AbsUISInfo extends AbsUIS<UIController<?>, WDYActivity> {

    public AbsUISInfo(UIController<?> controller, String name, int titleResId, View page) {
        super(controller, name);
        setContentView(page instanceof AbsInfoView ? ((AbsInfoView) page).createView() : page);
        getActionbarConfigurator().clear().setTitle(titleResId).setHierarchyUpAction((item) -> dispatchBackButtonClick()).apply();
    }

    /**
     * Hands an HTML text to an app of the user's choice (mail, messenger...).
     *
     * @param subject the subject of a mail
     */
    public static void sendHtml(Context context, String html, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/html");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
        send.putExtra(Intent.EXTRA_HTML_TEXT, html);
        Intent chooser = Intent.createChooser(send, subject);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
