package de.brilaro.cewe.applib.core.ui.task.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

/**
 * What the info screens share.
 */
public abstract class AbsUISInfo {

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
