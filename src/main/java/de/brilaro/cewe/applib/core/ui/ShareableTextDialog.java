/*
 * Shows HTML text in an always-fullscreen, cancelable dialog whose action-bar OK slot is replaced
 * by a share icon. Both that icon and the dialog's next action pass the HTML and header text to
 * AbsUISInfo.sendHtml. The text view and button are built on the calling thread, while the dialog
 * is built and shown inside main.runNow.
 */
package de.brilaro.cewe.applib.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.info.AbsUISInfo;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;

public class ShareableTextDialog {

    public static void showShareableText(Context context, final String headerText, final String htmlText) {
        HtmlTextView tv = new HtmlTextView(context);
        tv.setText(htmlText);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.defaultPadding);
        tv.setPadding(padding, padding, padding, padding);
        ImageView shareIcon = new ImageView(context);
        shareIcon.setImageResource(R.drawable.ic_share_white_48dp);
        FrameLayout shareButton = new FrameLayout(context);
        // The icon is fixed at 24dp and centred, while the frame around it gets minClickSize on
        // both sides, giving a touch target larger than the icon.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UIProperties.dipToPix(24f), UIProperties.dipToPix(24f));
        lp.gravity = Gravity.CENTER;
        shareButton.addView(shareIcon, lp);
        // Tapping the custom action-bar button shares directly; the next-button listener below
        // does the same for the builder's own next action.
        shareButton.setOnClickListener(v -> {
            AbsUISInfo.sendHtml(context, htmlText, headerText);
        });
        int minClick = context.getResources().getDimensionPixelSize(R.dimen.minClickSize);
        shareButton.setLayoutParams(new ViewGroup.LayoutParams(minClick, minClick));
        main.runNow(() -> {
            FullscreenDialogBuilder builder = FullscreenDialogBuilder.buildAlwaysFullscreenDialog(UIController.getInstance(context), headerText, tv, Gravity.CENTER, DialogBuilderContent.SizeSpecDlg.weightWidth(1.f));
            builder.setCancelable(true);
            builder.setCancelButtonVisible(true);
            // Auto-dismiss is off, so sharing leaves the dialog open. It closes only through the
            // back listener below, which dismisses explicitly, or by cancelling.
            builder.setAutoDismiss(false);
            builder.setCustomActionBarOkButton(shareButton);
            builder.setNextButtonListener(new OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    AbsUISInfo.sendHtml(context, htmlText, headerText);
                }
            });
            builder.setBackButtonListener(new OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        });
    }

}
