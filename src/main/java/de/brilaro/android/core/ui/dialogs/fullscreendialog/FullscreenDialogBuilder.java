package de.brilaro.android.core.ui.dialogs.fullscreendialog;

import android.content.DialogInterface;
import android.view.View;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.lifecycle.UIController;

/**
 * Builds a dialog with a tool bar of its own: the title, a back (or cancel) button and, with a
 * next listener, an OK button. It fills the screen, or on tablets, when it is only optionally full
 * screen, it is a window sized by its {@link DialogBuilderContent.SizeSpec}.
 * <p>
 * The back button and the back key run the back listener, the OK button the next listener; with
 * auto dismiss (the default) the dialog is dismissed afterwards.
 */
public class FullscreenDialogBuilder extends DialogBuilder<FullscreenDialogBuilder, FullscreenDialog> {

    final UIController<?> mController;
    final boolean mAlwaysFullscreen;
    final DialogBuilderContent.SizeSpec mSizeSpec;
    Dialog.ButtonClickListener mBackListener;
    Dialog.ButtonClickListener mNextListener;
    boolean mAutoDismiss = true;
    boolean mCancelButtonVisible;
    boolean mRespectToolbarInLayout = true;
    boolean mWrapContentInFullscreen = true;
    int mPaddingLeft;
    int mPaddingTop;
    int mPaddingRight;
    int mPaddingBottom;
    TextRes mTextOk;
    View mCustomOkButton;
    DialogInterface.OnDismissListener mAndroidDismissListener;

    protected FullscreenDialogBuilder(UIController<?> controller, boolean alwaysFullscreen, CharSequence title, View content, int gravity,
                                      DialogBuilderContent.SizeSpec sizeSpec) {
        super(controller.getContext());
        mController = controller;
        mAlwaysFullscreen = alwaysFullscreen;
        mSizeSpec = sizeSpec;
        final int padding = UIProperties.GetPadding();
        setPaddings(padding, padding, padding, padding);
        setTitle(title);
        setContentView(content, gravity == 0 ? -1 : gravity);
    }

    /**
     * A dialog that fills the screen on every device.
     *
     * @param gravity  where the content sits, 0 for the default
     * @param sizeSpec the size of the content's frame, may be null
     */
    public static FullscreenDialogBuilder buildAlwaysFullscreenDialog(UIController<?> controller, CharSequence title, View content, int gravity,
                                                                      DialogBuilderContent.SizeSpec sizeSpec) {
        return new FullscreenDialogBuilder(controller, true, title, content, gravity, sizeSpec);
    }

    /**
     * A dialog that fills the screen of smartphones; on tablets it is a window of the size the
     * size spec gives.
     */
    public static FullscreenDialogBuilder buildOptionalFullscreenDialog(UIController<?> controller, CharSequence title, View content, int gravity,
                                                                        DialogBuilderContent.SizeSpec sizeSpec) {
        return new FullscreenDialogBuilder(controller, false, title, content, gravity, sizeSpec);
    }

    public FullscreenDialogBuilder setBackButtonListener(Dialog.ButtonClickListener listener) {
        mBackListener = listener;
        return this;
    }

    public FullscreenDialogBuilder setNextButtonListener(Dialog.ButtonClickListener listener) {
        mNextListener = listener;
        return this;
    }

    /**
     * @param autoDismiss whether the back and OK buttons dismiss the dialog after their listener
     */
    public FullscreenDialogBuilder setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    /**
     * Shows a cancel (close) button in place of the back arrow.
     */
    public FullscreenDialogBuilder setCancelButtonVisible(boolean visible) {
        mCancelButtonVisible = visible;
        return this;
    }

    /**
     * @param respect true to show the content below the dialog's tool bar, false to let it reach
     *                under it
     */
    public FullscreenDialogBuilder setRespectToolbarInLayout(boolean respect) {
        mRespectToolbarInLayout = respect;
        return this;
    }

    /**
     * @param wrap true to let the content keep its own size in a full screen dialog, false to let
     *             it fill the screen
     */
    public FullscreenDialogBuilder setFullScreenModeToWrapContent(boolean wrap) {
        mWrapContentInFullscreen = wrap;
        return this;
    }

    public FullscreenDialogBuilder setPaddings(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        return this;
    }

    public FullscreenDialogBuilder setNoPaddings() {
        return setPaddings(0, 0, 0, 0);
    }

    /**
     * The text of the OK button.
     */
    public FullscreenDialogBuilder setTextOk(int resId) {
        mTextOk = TextRes.from(resId);
        return this;
    }

    /**
     * A view shown in place of the OK button; a click on it runs the next listener.
     */
    public FullscreenDialogBuilder setCustomActionBarOkButton(View button) {
        mCustomOkButton = button;
        return this;
    }

    /**
     * Called when the dialog is dismissed, in whatever way.
     */
    public FullscreenDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mAndroidDismissListener = listener;
        return this;
    }

    /**
     * @return true when the dialog fills the screen on this device
     */
    public boolean isFullscreen() {
        return mAlwaysFullscreen || !UIProperties.IsScreenTablet();
    }

    @Override
    public FullscreenDialog create() {
        return new FullscreenDialog(this);
    }
}
