package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.TextRes;

/**
 * The common part of the dialog builders: title, content, buttons, cancelability, dismiss
 * listeners and the orientation handling. The setters return the builder itself, so calls can be
 * chained; {@link #create()} makes the dialog, which is then shown with {@link Dialog#show()}.
 *
 * @param <B> the type of the builder
 * @param <D> the type of the dialog it creates
 */
public abstract class DialogBuilder<B extends DialogBuilder<B, D>, D extends Dlg> {

    /**
     * What happens to the screen orientation while the dialog is shown.
     */
    public enum FreezeOrientationStrategy {
        /**
         * The orientation is not touched.
         */
        NONE,
        /**
         * The orientation is locked while the dialog is shown; when it is dismissed, the
         * orientation the activity asked for before is back.
         */
        RESET_TO_USER,
        /**
         * The orientation is locked while the dialog is shown and stays locked afterwards.
         */
        KEEP_LOCKED
    }

    static final class Button {
        final TextRes mText;
        final OnClickListener mListener;

        Button(TextRes text, OnClickListener listener) {
            mText = text;
            mListener = listener;
        }
    }

    protected final Context mContext;
    TextRes mTitle;
    TextRes mMessage;
    View mContent;
    int mContentGravity = -1;
    boolean mCancelable = true;
    FreezeOrientationStrategy mFreezeOrientation = FreezeOrientationStrategy.NONE;
    final List<Button> mButtons = new ArrayList<>();
    final List<Dialog.ListenerOnDismiss<?>> mDismissListeners = new ArrayList<>();

    protected DialogBuilder(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public Context getContext() {
        return mContext;
    }

    public B setTitle(int resId) {
        return setTitle(TextRes.from(resId));
    }

    public B setTitle(CharSequence title) {
        return setTitle(title == null ? null : TextRes.from(title));
    }

    public B setTitle(TextRes title) {
        mTitle = title;
        return self();
    }

    protected B setMessageRes(TextRes message) {
        mMessage = message;
        return self();
    }

    protected B setContentView(View content, int gravity) {
        mContent = content;
        mContentGravity = gravity;
        return self();
    }

    public B setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public TextRes getTitle() {
        return mTitle;
    }

    public View getContent() {
        return mContent;
    }

    /**
     * @return the gravity of the content, -1 when none is set
     */
    public int getContentGravity() {
        return mContentGravity;
    }

    public B freezeOrientation(FreezeOrientationStrategy strategy) {
        mFreezeOrientation = strategy;
        return self();
    }

    /**
     * Adds a button; buttons are shown in the order they are added. A click does not dismiss the
     * dialog by itself, the listener does that.
     */
    public B addButton(TextRes text, OnClickListener listener) {
        mButtons.add(new Button(text, listener));
        return self();
    }

    public B addButton(int resId, OnClickListener listener) {
        return addButton(TextRes.from(resId), listener);
    }

    public B addButton(CharSequence text, OnClickListener listener) {
        return addButton(TextRes.from(text), listener);
    }

    public B addButtonOk(OnClickListener listener) {
        return addButton(TextRes.from(android.R.string.ok), listener);
    }

    public B addButtonCancel(OnClickListener listener) {
        return addButton(TextRes.from(R.string.libwdy_btn_cancel), listener);
    }

    public B addButtonClose(OnClickListener listener) {
        return addButton(TextRes.from(R.string.libwdy1_btn_close), listener);
    }

    public B addButtonYes(OnClickListener listener) {
        return addButton(TextRes.from(R.string.libwdy_btn_yes), listener);
    }

    public B addButtonNo(OnClickListener listener) {
        return addButton(TextRes.from(R.string.libwdy_btn_no), listener);
    }

    /**
     * Adds a listener the created dialog calls once when it is dismissed.
     */
    public B setOnDismissListener(Dialog.ListenerOnDismiss<? super D> listener) {
        if (listener != null) {
            mDismissListeners.add(listener);
        }
        return self();
    }

    /**
     * Creates the dialog; it is not shown yet.
     */
    public abstract D create();
}
