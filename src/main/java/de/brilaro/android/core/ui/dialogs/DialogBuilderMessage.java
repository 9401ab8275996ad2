package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.TextRes;

/**
 * Builds a dialog showing a message, with a title and buttons. Subclasses give the app's style;
 * {@link DialogBuilderFactory} chooses which one is used.
 */
public class DialogBuilderMessage extends DialogBuilder<DialogBuilderMessage, DialogMessage> {

    public DialogBuilderMessage(Context context) {
        super(context);
    }

    public DialogBuilderMessage setMessage(TextRes message) {
        return setMessageRes(message);
    }

    public DialogBuilderMessage setMessage(int resId) {
        return setMessageRes(TextRes.from(resId));
    }

    public DialogBuilderMessage setMessage(CharSequence message) {
        return setMessageRes(message == null ? null : TextRes.from(message));
    }

    /**
     * Shows a view below the message.
     */
    public DialogBuilderMessage setContent(View content) {
        return setContentView(content, -1);
    }

    @Override
    public DialogMessage create() {
        return new DialogMessage(this);
    }
}
