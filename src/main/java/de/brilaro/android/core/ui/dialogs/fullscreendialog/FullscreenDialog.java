/*
 * Turns the settings of a FullscreenDialogBuilder into an Android dialog: a tool bar and a padded
 * frame holding the content, stacked one above the other or overlapping, in a window that either
 * fills the screen or takes the builder's size spec. The tool bar's navigation button and the back
 * key both go through onBack. The OK menu item or custom OK view goes through onNext. Each of
 * these runs the builder's listener and then dismisses when auto dismiss is set. A title set
 * before the Android dialog exists is kept in mTitle and used when the tool bar is created.
 */
package de.brilaro.android.core.ui.dialogs.fullscreendialog;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.core.math.Vec2i;

/**
 * A dialog with its own tool bar, made by {@link FullscreenDialogBuilder}.
 */
public class FullscreenDialog extends Dlg {

    private final FullscreenDialogBuilder mBuilder;
    private UIToolBar mToolBar;
    private CharSequence mTitle;

    protected FullscreenDialog(FullscreenDialogBuilder builder) {
        super(builder);
        mBuilder = builder;
        if (builder.mAndroidDismissListener != null) {
            // The builder's Android dismiss listener gets the underlying Android dialog rather
            // than this wrapper, and the cancelled flag is not passed on.
            setOnDismissListener((dialog, cancelled) -> builder.mAndroidDismissListener.onDismiss(getAndroidDialog()));
        }
    }

    /**
     * Sets the title shown in the dialog's tool bar.
     */
    public void setTitle(CharSequence title) {
        // Stored first so that createAndroidDialog uses it if the tool bar does not exist yet; the
        // tool bar update runs on the main thread and does nothing while mToolBar is null.
        mTitle = title;
        main.run(() -> {
            if (mToolBar != null) {
                mToolBar.setTitle(title);
            }
        });
    }

    @Override
    protected AppCompatDialog createAndroidDialog() {
        final boolean fullscreen = mBuilder.isFullscreen();
        final AppCompatDialog dialog = new AppCompatDialog(getContext()) {
            @Override
            public void onBackPressed() {
                // Sends the hardware back key through onBack, so it acts exactly like the tool
                // bar's navigation button.
                onBack();
            }
        };
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(resolveBackgroundColor());

        mToolBar = new UIToolBar(getContext());
        // A title from setTitle wins over the builder's title; when both are null the tool bar
        // shows no title.
        mToolBar.setTitle(mTitle != null ? mTitle : (mBuilder.getTitle() == null ? null : mBuilder.getTitle().getCharSequence(getContext())));
        if (mBuilder.mCancelButtonVisible) {
            mToolBar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            final DrawerArrowDrawable arrow = new DrawerArrowDrawable(getContext());
            // At progress 1 the drawer arrow drawable shows the back arrow rather than the
            // three-bar menu icon.
            arrow.setProgress(1f);
            mToolBar.setNavigationIcon(arrow);
        }
        mToolBar.setNavigationOnClickListener(v -> onBack());
        // Without a next listener no OK control is added at all, even when a custom OK view or OK
        // text was set.
        if (mBuilder.mNextListener != null) {
            if (mBuilder.mCustomOkButton != null) {
                final View ok = mBuilder.mCustomOkButton;
                // A view can have only one parent, so a custom OK view still attached elsewhere is
                // detached first; addView would otherwise throw.
                if (ok.getParent() instanceof ViewGroup) {
                    ((ViewGroup) ok.getParent()).removeView(ok);
                }
                ok.setOnClickListener(v -> onNext());
                mToolBar.addView(ok, new androidx.appcompat.widget.Toolbar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
            } else {
                final TextRes text = mBuilder.mTextOk != null ? mBuilder.mTextOk : TextRes.from(android.R.string.ok);
                final MenuItem item = mToolBar.getMenu().add(text.getCharSequence(getContext()));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mToolBar.setOnMenuItemClickListener(i -> {
                    onNext();
                    return true;
                });
            }
        }

        final FrameLayout frame = new FrameLayout(getContext());
        frame.setPadding(mBuilder.mPaddingLeft, mBuilder.mPaddingTop, mBuilder.mPaddingRight, mBuilder.mPaddingBottom);
        final View content = mBuilder.getContent();
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            // The content keeps its own height unless the dialog is full screen with wrap mode
            // off. Its width also needs a gravity to wrap: -1 is the builder's marker for no
            // gravity (it maps 0 to -1), and then the width fills. For example, full screen with
            // wrap mode off gives MATCH_PARENT for both.
            final boolean wrap = !fullscreen || mBuilder.mWrapContentInFullscreen;
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    wrap && mBuilder.getContentGravity() != -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    wrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
            if (mBuilder.getContentGravity() != -1) {
                lp.gravity = mBuilder.getContentGravity();
            }
            // In full screen the size spec only narrows the content's width. A spec width of 600
            // px sets lp.width to 600 and, without a gravity, centres the content horizontally;
            // the spec's height is not used here.
            if (fullscreen && mBuilder.mSizeSpec != null) {
                final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                final Vec2i size = mBuilder.mSizeSpec.getSpec(getContext(), dm.widthPixels, dm.heightPixels);
                if (size != null && size.x > 0) {
                    lp.width = size.x;
                    lp.gravity = lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.CENTER_HORIZONTAL : lp.gravity;
                }
            }
            frame.addView(content, lp);
        }

        // The frame gets weight 1 with height 0, so it takes all the height the tool bar leaves.
        if (mBuilder.mRespectToolbarInLayout) {
            root.addView(mToolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            dialog.setContentView(root);
        } else {
            final FrameLayout stack = new FrameLayout(getContext());
            stack.setBackgroundColor(resolveBackgroundColor());
            stack.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the frame, the tool bar is drawn on top of it and the content reaches
            // under the bar.
            stack.addView(mToolBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(stack);
        }
        return dialog;
    }

    @Override
    protected void applySize(android.app.Dialog dialog) {
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // A full screen window gets the opaque theme background and fills the display. Otherwise
        // the size spec sets the window, with each non-positive side falling back to WRAP_CONTENT;
        // a null spec or null size leaves the window as it is.
        if (mBuilder.isFullscreen()) {
            window.setBackgroundDrawable(new ColorDrawable(resolveBackgroundColor()));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (mBuilder.mSizeSpec != null) {
            final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            final Vec2i size = mBuilder.mSizeSpec.getSpec(getContext(), dm.widthPixels, dm.heightPixels);
            if (size != null) {
                window.setLayout(size.x > 0 ? size.x : ViewGroup.LayoutParams.WRAP_CONTENT, size.y > 0 ? size.y : ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private int resolveBackgroundColor() {
        // Reads the theme's colorBackground, with opaque white when the attribute is missing; the
        // TypedArray is recycled in finally even if getColor throws.
        final TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        try {
            return a.getColor(0, 0xFFFFFFFF);
        } finally {
            a.recycle();
        }
    }

    private void onBack() {
        if (mBuilder.mBackListener != null) {
            mBuilder.mBackListener.onClick(this);
            if (mBuilder.mAutoDismiss) {
                dismiss();
            }
        } else if (mBuilder.isCancelable()) {
            cancel();
        }
    }

    private void onNext() {
        if (mBuilder.mNextListener != null) {
            mBuilder.mNextListener.onClick(this);
        }
        if (mBuilder.mAutoDismiss) {
            dismiss();
        }
    }
}
