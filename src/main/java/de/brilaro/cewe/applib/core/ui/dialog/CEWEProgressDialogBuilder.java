package de.brilaro.cewe.applib.core.ui.dialog;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.DialogBuilderProgress;

/**
 * The app's progress dialogs: the screen keeps its orientation while the work runs, so turning the
 * device does not rebuild the screen that waits for it.
 */
public class CEWEProgressDialogBuilder extends DialogBuilderProgress {

    public CEWEProgressDialogBuilder(Context context) {
        super(context);
        freezeOrientation(FreezeOrientationStrategy.RESET_TO_USER);
    }
}
