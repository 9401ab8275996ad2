package de.brilaro.cewe.applib.core.ui.dialog;

import android.content.Context;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.cewe.applib.core.R;

/**
 * The app's error dialogs: like its message dialogs, and an error without a title of its own gets
 * the general hint title.
 */
public class CEWEErrorDialogBuilder extends CEWEMessageDialogBuilder {

    private boolean mHasTitle;

    public CEWEErrorDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public CEWEErrorDialogBuilder setTitle(TextRes title) {
        mHasTitle = title != null;
        super.setTitle(title);
        return this;
    }

    @Override
    public DialogMessage create() {
        if (!mHasTitle) {
            setTitle(TextRes.from(R.string.message_title_hint));
        }
        return super.create();
    }
}
