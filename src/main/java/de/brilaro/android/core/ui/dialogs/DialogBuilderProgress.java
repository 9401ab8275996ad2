package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.TextRes;

/**
 * Builds a dialog that shows the progress of running work, see {@link Dlg#showTask}. Subclasses
 * give the app's style; {@link DialogBuilderFactory} chooses which one is used.
 */
public class DialogBuilderProgress extends DialogBuilder<DialogBuilderProgress, DialogContent> {

    public DialogBuilderProgress(Context context) {
        super(context);
    }

    /**
     * The view showing the progress.
     */
    public DialogBuilderProgress setContent(View content) {
        return setContentView(content, -1);
    }

    public DialogBuilderProgress setMessage(TextRes message) {
        return setMessageRes(message);
    }

    @Override
    public DialogContent create() {
        return new DialogContent(this);
    }
}
