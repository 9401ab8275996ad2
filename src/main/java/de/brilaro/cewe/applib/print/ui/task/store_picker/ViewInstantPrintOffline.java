/*
 * Lays out a centred column: a large title, a body text, the retry button and an indeterminate
 * spinner. The caller sets the button's listener and brackets each attempt with startReloading and
 * stopReloading. These two swap visibility, so just one of button and spinner shows at a time.
 * Both use GONE, so the hidden one takes no room and the other stays in the same place under the
 * text.
 */
package de.brilaro.cewe.applib.print.ui.task.store_picker;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.print.R;

/**
 * Shown instead of the store map while there is no internet: it says so, and its button tries to
 * connect again; while trying, the button gives way to a spinner.
 */
public class ViewInstantPrintOffline extends LinearLayout {

    private final Button mReload;
    private final ProgressBar mProgress;

    public ViewInstantPrintOffline(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = UIProperties.GetPadding();
        setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(R.string.error_nointernet_title);
        title.setGravity(Gravity.CENTER);
        title.setTextAppearance(context, android.R.style.TextAppearance_Large);
        addView(title);

        TextView text = new TextView(context);
        text.setText(R.string.error_nointernet_generic);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding, 0, padding);
        addView(text);

        mReload = new Button(context);
        mReload.setText(R.string.editor_contextmenu_error_retry);
        addView(mReload, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        // Hidden from the start, so only the button shows until startReloading.
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setReloadClickListener(OnClickListener listener) {
        // The button does not switch to the spinner by itself; the listener has to call
        // startReloading.
        mReload.setOnClickListener(listener);
    }

    public void startReloading() {
        mReload.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
    }

    public void stopReloading() {
        mProgress.setVisibility(GONE);
        mReload.setVisibility(VISIBLE);
    }
}
