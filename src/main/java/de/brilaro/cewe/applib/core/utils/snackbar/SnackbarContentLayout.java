/*
 * Builds the body of a snackbar: a message on the left and an action label on the right, both
 * HtmlTextView children of a padded FrameLayout. Sizes and colors come from dimension and color
 * resources. onMeasure gives the action its width first and lets the message wrap in whatever
 * width is left. dismiss forwards to the hosting SnackbarFrameView, whose slide-out removes the
 * window.
 */
package de.brilaro.cewe.applib.core.utils.snackbar;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;

public class SnackbarContentLayout extends FrameLayout {
    /**
     * Only the frame constructor sets this; dismiss calls through it.
     */
    UtilSnackbar.SnackbarFrameView mFrame;
    int mMaxWidth;
    /**
     * Lower bound on the width when the parent does not fix it exactly; see onMeasure.
     */
    int mMinWidth;
    /**
     * Minimum height of both children and minimum width of the action, keeping the action large
     * enough to tap.
     */
    int mMinClickSize;

    HtmlTextView mText;
    HtmlTextView mActionButton;

    public SnackbarContentLayout(Context context) {
        super(context);

        mMaxWidth = (int) context.getResources().getDimension(R.dimen.snackbarMaxWidth);
        mMinWidth = (int) context.getResources().getDimension(R.dimen.snackbarMinWidth);
        int defaultPadding = (int) context.getResources().getDimension(R.dimen.defaultPadding);
        setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        mMinClickSize = (int) context.getResources().getDimension(R.dimen.snackbarActionMinSize);
        setBackgroundColor(context.getResources().getColor(R.color.snackbarBackgroundColor));

        mText = new HtmlTextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = android.view.Gravity.LEFT;
        addView(mText, layoutParams);
        mText.setTextColor(getContext().getResources().getColor(R.color.snackbarTextColor));
        mText.setMinimumHeight(mMinClickSize);
        mText.setGravity(android.view.Gravity.CENTER_VERTICAL);


        mActionButton = new HtmlTextView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = android.view.Gravity.RIGHT;
        addView(mActionButton, layoutParams);
        mActionButton.setTextColor(getContext().getResources().getColor(R.color.snackbarActionColor));
        mActionButton.setMinimumHeight(mMinClickSize);
        mActionButton.setMinimumWidth(mMinClickSize);
        mActionButton.setGravity(android.view.Gravity.CENTER);
    }

    /**
     * Chains to the Context constructor so both children exist before the frame and the elevation
     * are set.
     */
    public SnackbarContentLayout(UtilSnackbar.SnackbarFrameView frame) {
        this(frame.getContext());

        mFrame = frame;

        ViewCompat.setElevation(this, getContext().getResources().getDimension(R.dimen.snackbarElevation));
    }

    public void dismiss() {
        mFrame.dismiss();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The action gets the full inner width first; for example, 400 px wide with 16 px padding
        // on each side leaves the action at most 368 px.
        mActionButton.measure(MeasureSpec.makeMeasureSpec(measuredWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST), heightMeasureSpec);

        // The message gets what the action leaves: in that example, an action measuring 100 px
        // leaves the text at most 268 px, so a long action label squeezes the message.
        mText.measure(MeasureSpec.makeMeasureSpec(measuredWidth - getPaddingLeft() - getPaddingRight() - mActionButton.getMeasuredWidth(), MeasureSpec.AT_MOST), heightMeasureSpec);

        // compute measure height
        int measuredHeight = getPaddingBottom() + getPaddingTop() + Math.max(mActionButton.getMeasuredHeight(), mText.getMeasuredHeight());

        // compute measured width
        int w;
        if(MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.EXACTLY) {
            // parent dictates the width
            w = measuredWidth;
        } else {
            // Example: with mMinWidth 300, padding 32, action 80 and text 120, the sum 232 is
            // raised to 300.
            w = Math.max(mMinWidth, getPaddingLeft() + getPaddingRight() + mActionButton.getMeasuredWidth() + mText.getMeasuredWidth());
        }

        setMeasuredDimension(w, measuredHeight);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setAction(CharSequence title, OnClickListener listener) {
        mActionButton.setText(title);
        mActionButton.setOnClickListener(listener);
    }

    /**
     * title is a string resource id resolved through this view's context.
     */
    public void setAction(int title, OnClickListener listener) {
        setAction(getContext().getResources().getString(title), listener);
    }
}
