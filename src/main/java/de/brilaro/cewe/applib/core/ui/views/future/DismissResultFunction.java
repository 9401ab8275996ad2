/*
 * Casts its argument to Result and passes it, together with the held dismiss listener, to
 * DefaultFutureManager's crash-submission dismiss notification. It then returns the same Result.
 */
package de.brilaro.cewe.applib.core.ui.views.future;

import de.brilaro.android.core.ui.dialogs.Dialog;

import std.Function;
import std.Result;

public final class DismissResultFunction implements Function
{
    private final Dialog.ListenerOnDismiss dismissListener;

    public DismissResultFunction(Dialog.ListenerOnDismiss dismissListener) {

        this.dismissListener = dismissListener;
    }

    @Override
    public final Object apply(Object arg) {
        // Any argument that is not a Result throws ClassCastException here.
        Result result = (Result) arg;
        DefaultFutureManager.notifyDismissAfterCrashSubmission(this.dismissListener, result);
        return result;
    }
}
