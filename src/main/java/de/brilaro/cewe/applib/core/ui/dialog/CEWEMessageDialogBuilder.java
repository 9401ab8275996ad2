package de.brilaro.cewe.applib.core.ui.dialog;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;

/**
 * The app's message dialogs: the screen keeps its orientation while one is shown, so turning the
 * device does not rebuild the screen under the dialog.
 */
public class CEWEMessageDialogBuilder extends DialogBuilderMessage {

    public CEWEMessageDialogBuilder(Context context) {
        super(context);
        freezeOrientation(FreezeOrientationStrategy.RESET_TO_USER);
    }
}
