package de.brilaro.cewe.applib.core.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.dsError.UtilDSError;

import org.slf4j.LoggerFactory;

/**
 * The app's ways of building and showing dialogs: full screen dialogs around a view, small
 * question dialogs, and work run behind a waiting dialog.
 */
public final class UtilDialog {

    private UtilDialog() {
    }

    /**
     * A dialog that fills the screen with the view under a title.
     */
    public static FullscreenDialogBuilder createFullscreen(UIController<?> controller, View content, String title) {
        return FullscreenDialogBuilder.buildAlwaysFullscreenDialog(controller, title, content, 0, null);
    }

    /**
     * Like {@link #createFullscreen}, the view taking the given share of the dialog's width,
     * centred.
     */
    public static FullscreenDialogBuilder createFullscreenWrapped(UIController<?> controller, View content, String title, float widthWeight) {
        return FullscreenDialogBuilder.buildAlwaysFullscreenDialog(controller, title, wrap(content, widthWeight), 0, null);
    }

    /**
     * A dialog that fills the screen of smartphones and is a window of the size spec on tablets;
     * the view takes the given share of its width, centred.
     */
    public static FullscreenDialogBuilder createOptionalFullscreenWrapped(UIController<?> controller, View content, String title, float widthWeight,
                                                                          DialogBuilderContent.SizeSpec sizeSpec) {
        return FullscreenDialogBuilder.buildOptionalFullscreenDialog(controller, title, wrap(content, widthWeight), 0, sizeSpec);
    }

    private static View wrap(View content, float widthWeight) {
        WeightedFrame frame = new WeightedFrame(content.getContext(), widthWeight);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    /**
     * Gives its child the share of its width, centred.
     */
    private static final class WeightedFrame extends FrameLayout {
        private final float mWeight;

        WeightedFrame(Context context, float weight) {
            super(context);
            mWeight = weight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && mWeight > 0 && mWeight < 1) {
                int childWidth = Math.round(width * mWeight);
                for (int i = 0; i < getChildCount(); i++) {
                    LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
                    lp.width = childWidth;
                    lp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A button for the action bar of a dialog, showing the drawable and running the action.
     */
    public static View createDialogActionButton(Context context, Drawable drawable, Runnable action) {
        ImageButton button = new ImageButton(context);
        button.setImageDrawable(drawable);
        button.setBackground(null);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    /**
     * Runs the work off the main thread behind a waiting dialog; a failure shows the error dialog,
     * which offers to run the work again.
     */
    public static void runInWaitingDialogAndHandleErrors(Context context, Interrupt.ExceptionalRunnable<Throwable> work) {
        WaitingDialog.forRunnable(context, false, null, () -> {
            try {
                UtilDSError.handleErrors(context, true, work);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                LoggerFactory.getLogger(UtilDialog.class).warn("work behind the waiting dialog failed", t);
            }
        });
    }

    /**
     * Asks whether glossy or matte paper is wanted; each button closes the dialog and runs its
     * action.
     */
    public static Dialog showGlossyOrMatDialog(Context context, Runnable onGlossy, Runnable onMatt, String message) {
        return DialogBuilderFactory.getInstance().newDialogBuilderMessage(context)
                .setTitle(R.string.message_title_hint)
                .setMessage(message)
                .addButton(R.string.glossy, dialog -> {
                    dialog.dismiss();
                    onGlossy.run();
                })
                .addButton(R.string.mat, dialog -> {
                    dialog.dismiss();
                    onMatt.run();
                })
                .create()
                .show();
    }

    /**
     * Tells that matte paper is not available and offers glossy paper instead; cancelling does
     * nothing.
     */
    public static Dialog showMatUnsupportedDialog(Context context, Runnable onGlossy, String message) {
        return DialogBuilderFactory.getInstance().newDialogBuilderMessage(context)
                .setTitle(R.string.message_title_hint)
                .setMessage(message)
                .addButton(R.string.cancel, Dialog::dismiss)
                .addButton(R.string.glossy, dialog -> {
                    dialog.dismiss();
                    onGlossy.run();
                })
                .create()
                .show();
    }

    /**
     * Offers one option besides cancelling; cancelling (button, back key or a touch outside) runs
     * onCancel.
     */
    public static Dialog showSingleOptionDialog(Context context, Runnable onOk, String message, String title, Runnable onCancel) {
        final boolean[] chosen = new boolean[1];
        Dialog dialog = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context)
                .setTitle(title)
                .setMessage(message)
                .addButton(R.string.cancel, Dialog::dismiss)
                .addButton(R.string.button_ok, d -> {
                    chosen[0] = true;
                    d.dismiss();
                    onOk.run();
                })
                .setOnDismissListener((d, cancelled) -> {
                    if (!chosen[0] && onCancel != null) {
                        onCancel.run();
                    }
                })
                .create();
        return dialog.show();
    }

    /**
     * Shows the message only while the app runs in development mode.
     */
    public static void showMessageOnDevelopmentMode(Context context, String message) {
        UIController<?> controller = UIController.getInstance(context);
        if (controller == null) {
            return;
        }
        CWMConfiguration configuration = controller.getCEWE().getModule(CWMConfiguration.class);
        if (configuration.getPhotoworldConfiguration().isDevelopmentMode()) {
            main.run(() -> DialogBuilderFactory.showMessageDialog(context, null, de.brilaro.android.core.ui.TextRes.from(message)));
        }
    }
}
