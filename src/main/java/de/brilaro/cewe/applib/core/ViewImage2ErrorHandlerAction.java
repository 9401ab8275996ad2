/*
 * Handles a click on an image error by showing a message dialog with a single OK button. It shows
 * an out-of-memory text when Objects.traceContains finds OutOfMemoryError for the error's
 * exception, and a decoding-error text otherwise. The OK button only dismisses the dialog.
 */
package de.brilaro.cewe.applib.core;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.core.lang.Objects;

import std.Err;

public class ViewImage2ErrorHandlerAction implements ViewImage2.ErrorHandlerAction {

    /**
     * Handler given at construction; it is protected, so subclasses can reach it.
     */
    protected ViewImage2.ErrorHandlerAction m_Chain;

    public ViewImage2ErrorHandlerAction(ViewImage2.ErrorHandlerAction chain) {
        m_Chain = chain;
    }

    @Override
    public void onClickedError(final Context context, Err err, ISourceNameProvider iSourceNameProvider, final Runnable runnable) {
        if (Objects.traceContains(err.asException(), OutOfMemoryError.class)) {
            Dlg.buildMessage(context).setMessage(R.string.out_of_memory).addButtonOk(dialog -> dialog.dismiss()).create().show();
        } else {
            Dlg.buildMessage(context).setMessage(R.string.error_decoding_image).addButtonOk(dialog -> dialog.dismiss()).create().show();
        }
    }
}
