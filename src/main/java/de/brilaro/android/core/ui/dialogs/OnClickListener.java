package de.brilaro.android.core.ui.dialogs;

/**
 * Called when a button of a dialog is clicked. The dialog stays open until the listener dismisses
 * it.
 */
public interface OnClickListener extends Dialog.ButtonClickListener {
}
