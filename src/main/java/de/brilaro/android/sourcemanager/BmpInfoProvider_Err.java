package de.brilaro.android.sourcemanager;

import android.content.Context;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.views.IBitmapInfoProvider;

import std.Err;
import std.Result;
import std.concurrent.Exec;
import std.datasource.abstractions.dao.Id;

/**
 * Offers the user to fix the error of an image that could not be read: the source manager's
 * error handler of the entry's source tells the error and lets the user log in again; the image
 * is loaded again when the user is done.
 */
public class BmpInfoProvider_Err implements IBitmapInfoProvider {

    private final ContextProvider mContextProvider;

    /**
     * @param contextProvider gives the activity that the error handler shows its dialogs in
     */
    public BmpInfoProvider_Err(ContextProvider contextProvider) {
        mContextProvider = contextProvider;
    }

    @Override
    public boolean onClickedError(Context context, Id id, Err<?> err, Runnable retry) {
        if (id == null) {
            return false;
        }
        SourceManager.get().getErrHandler(mContextProvider, id, err.asException()).whenDone(Exec.inMain(), handler -> {
            if (handler.isOk()) {
                handler.get().handleError(retry);
            } else {
                // no source can fix it: the error is told as it is
                final Context ctx = mContextProvider.getContext();
                Dlg.buildMessage(ctx)
                        .setTitle(R.string.say_error)
                        .setMessage(Dlg.describe(ctx, err.asException()))
                        .addButtonOk(Dialog::dismiss)
                        .create()
                        .show();
            }
            return Result.none();
        });
        return true;
    }
}
