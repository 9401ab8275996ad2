package de.brilaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of a fixed width: an icon above a text. While pressed, it shows the pressed icon and
 * the pressed text colour.
 */
public class ViewIconTextFixedWidth extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mText;
    private final Bitmap mIconNormal;
    private final Bitmap mIconPressed;
    private final int mWidth;
    private final int mPosition;
    private int mTextColor = 0xFFFFFFFF;
    private int mTextColorPressed = 0xFFFFFFFF;

    /**
     * @param width    the width in pixels
     * @param position the position of the button in its bar
     */
    public ViewIconTextFixedWidth(Context context, Bitmap iconNormal, Bitmap iconPressed, int width, int position) {
        super(context);
        mIconNormal = iconNormal;
        mIconPressed = iconPressed;
        mWidth = width;
        mPosition = position;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);

        mIcon = new ImageView(context);
        mIcon.setImageBitmap(iconNormal);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER_HORIZONTAL);
        mText.setMaxLines(2);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @return the position of the button in its bar
     */
    public int getPosition() {
        return mPosition;
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setTextColor(int normal, int pressed) {
        mTextColor = normal;
        mTextColorPressed = pressed;
        refreshPressed();
    }

    /**
     * @param sp the size of the text in sp
     */
    public void setTextSize(float sp) {
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        refreshPressed();
    }

    private void refreshPressed() {
        final boolean pressed = isPressed();
        mIcon.setImageBitmap(pressed && mIconPressed != null ? mIconPressed : mIconNormal);
        mText.setTextColor(pressed ? mTextColorPressed : mTextColor);
    }
}
