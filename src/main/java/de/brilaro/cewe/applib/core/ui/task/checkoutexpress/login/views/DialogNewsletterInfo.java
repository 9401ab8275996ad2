/*
 * Builds a cancelable dialog with padded text that explains the newsletter subscription, but does
 * not show it; the caller shows the returned builder content.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views;

import android.content.Context;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.cewe.applib.core.R;

/**
 * Tells what subscribing to the newsletter means.
 */
public final class DialogNewsletterInfo {

    private DialogNewsletterInfo() {
    }

    public static DialogBuilderContent createNewsletterDialog(Context context) {
        TextView text = new TextView(context);
        // The same padding on all four sides keeps the text off the dialog's edges.
        int padding = UIProperties.GetPadding();
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.newsletter_info_text);
        // OK only dismisses; nothing is subscribed here.
        return DialogBuilderFactory.getInstance().newDialogBuilderContent(context)
                .setTitle(R.string.my_account_newsletter_receive_newsletter)
                .setContent(text)
                .addButtonOk(Dialog::dismiss)
                .setCancelable(true);
    }
}
