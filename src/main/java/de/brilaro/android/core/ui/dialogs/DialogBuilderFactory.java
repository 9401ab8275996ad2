package de.brilaro.android.core.ui.dialogs;

import android.content.Context;

import java.lang.reflect.Constructor;

import de.brilaro.android.core.ui.TextRes;

/**
 * Makes the dialog builders. The app registers its own builder classes (subclasses taking a
 * Context), so every dialog gets the app's style; without, the plain builders are used.
 */
public final class DialogBuilderFactory {

    private static final DialogBuilderFactory sInstance = new DialogBuilderFactory();

    private volatile Class<? extends DialogBuilderMessage> mMessage = DialogBuilderMessage.class;
    private volatile Class<? extends DialogBuilderMessage> mError = DialogBuilderMessage.class;
    private volatile Class<? extends DialogBuilderProgress> mProgress = DialogBuilderProgress.class;

    private DialogBuilderFactory() {
    }

    public static DialogBuilderFactory getInstance() {
        return sInstance;
    }

    public void setDialogBuilderMessage(Class<? extends DialogBuilderMessage> builder) {
        mMessage = builder;
    }

    public void setDialogBuilderError(Class<? extends DialogBuilderMessage> builder) {
        mError = builder;
    }

    public void setDialogBuilderProgress(Class<? extends DialogBuilderProgress> builder) {
        mProgress = builder;
    }

    public DialogBuilderMessage newDialogBuilderMessage(Context context) {
        return instantiate(mMessage, context);
    }

    /**
     * A message builder for error messages.
     */
    public DialogBuilderMessage newDialogBuilderError(Context context) {
        return instantiate(mError, context);
    }

    public DialogBuilderContent newDialogBuilderContent(Context context) {
        return new DialogBuilderContent(context);
    }

    public DialogBuilderProgress newDialogBuilderProgress(Context context) {
        return instantiate(mProgress, context);
    }

    private static <T> T instantiate(Class<T> type, Context context) {
        try {
            final Constructor<T> constructor = type.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("dialog builder " + type.getName() + " needs a public constructor taking a Context", e);
        }
    }

    /**
     * Shows a message with an OK button.
     *
     * @param title may be null
     */
    public static Dialog showMessageDialog(Context context, TextRes title, TextRes message) {
        final DialogBuilderMessage builder = getInstance().newDialogBuilderMessage(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.addButtonOk(Dialog::dismiss).create().show();
    }

    /**
     * Shows a question with the buttons Yes and No, in this order.
     *
     * @param title may be null
     */
    public static Dialog showYesNoDialog(Context context, TextRes title, TextRes message, OnClickListener onYes, OnClickListener onNo) {
        final DialogBuilderMessage builder = getInstance().newDialogBuilderMessage(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.addButtonYes(onYes).addButtonNo(onNo).create().show();
    }

    /**
     * Shows a question with the buttons No and Yes, in this order.
     *
     * @param title may be null
     */
    public static Dialog showNoYesDialog(Context context, TextRes title, TextRes message, OnClickListener onNo, OnClickListener onYes) {
        final DialogBuilderMessage builder = getInstance().newDialogBuilderMessage(context).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.addButtonNo(onNo).addButtonYes(onYes).create().show();
    }
}
