/*
 * Builds a dialog whose message is formatted from the dialog_ssl_fail_text resource, with an extra
 * paragraph on Lollipop and later, and records a matching analytics issue event. Retry and cancel
 * buttons are added only for non-null listeners. ViewSSLFail parses the message as HTML on a
 * forked thread and sets it on the main thread, with clickable links.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.core.concurrent.Forked;

public class DialogSSLFail {

    public static DialogBuilderContent createSSLFailDialog(AbsAnalyticsCewe analytics, Context context, OnClickListener okListener, OnClickListener cancelListener) {

        String contentString = context.getResources().getString(R.string.dialog_ssl_fail_text);

        // The text resource has one format placeholder: on API 21 and above it is filled with the
        // extension string and NETWORK_SSL5PLUS is logged; below that it is filled with an empty
        // string and NETWORK_SSL4 is logged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String extensionText = context.getString(R.string.dialog_ssl_fail_text_extension);
            contentString = String.format(contentString, extensionText);
            analytics.eventIssue(IssueAction.NETWORK_SSL5PLUS);
        } else {
            contentString = String.format(contentString, "");
            analytics.eventIssue(IssueAction.NETWORK_SSL4);
        }

        DialogBuilderContent builder = Dlg.buildContent(context)
                .setContent(new ViewSSLFail(context, contentString))
                .setTitle(R.string.dialog_ssl_fail_title);

        // A null listener omits that button; passing null for both leaves the dialog with no
        // buttons.
        if (okListener != null) {
            builder.addButton(TextRes.from(R.string.retry), okListener);
        }

        if (cancelListener != null) {
            builder.addButton(TextRes.from(R.string.cancel), cancelListener);
        }
        return builder;

    }

    public static class ViewSSLFail extends FrameLayout {

        TextView mText;

        public ViewSSLFail(Context context, String textString) {
            super(context);

            final LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_ssl_fail, this, true);

            mText = findViewById(R.id.view_ssl_fail_text);
            // LinkMovementMethod makes links in the parsed HTML respond to taps.
            mText.setMovementMethod(LinkMovementMethod.getInstance());
            setText(textString);
        }

        public void setText(String text) {
            // HTML parsing runs off the main thread; the resulting text is posted back with
            // main.run because the TextView may only be changed on the UI thread.
            Forked.fork(() -> {

                // 63: line break after paragraphs, headings, list items, lists, divs and blockquotes
                CharSequence html = WDYHtml.fromHtml(text, 63, null, new CustomTagHandler());
                main.run(() -> {
                    mText.setText(html);
                });
            });

        }
    }
}
