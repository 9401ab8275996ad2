package de.brilaro.android.core.ui.dialogs;

/**
 * A dialog showing a message, made by {@link DialogBuilderMessage}.
 */
public class DialogMessage extends Dlg {

    protected DialogMessage(DialogBuilderMessage builder) {
        super(builder);
    }

    @Override
    public DialogMessage show() {
        super.show();
        return this;
    }
}
