package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that keeps the ratio of its width to its height: the height follows the width it gets
 * (or the width the height, when only the height is given). Without a ratio it measures like a
 * plain frame.
 */
public class ViewFixedAspectRatio extends FrameLayout {

    /** The width is kept and the height follows it (the default). */
    public static final int AXIS_WIDTH = 0;
    /** The height is kept, when it is given, and the width follows it. */
    public static final int AXIS_HEIGHT = 1;

    /** width / height; 0 or less for none. */
    private float mAspectRatio;
    private int mFixedAxis = AXIS_WIDTH;

    public ViewFixedAspectRatio(Context context) {
        this(context, null);
    }

    public ViewFixedAspectRatio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFixedAspectRatio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param aspectRatio width divided by height; 0 or less measures like a plain frame
     */
    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * @param axis {@link #AXIS_WIDTH} or {@link #AXIS_HEIGHT}: the measure that is kept while the
     *             other follows the ratio; without a measure for it, the other axis is kept
     */
    public void setFixedAxis(int axis) {
        if (mFixedAxis != axis) {
            mFixedAxis = axis;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mFixedAxis == AXIS_HEIGHT && heightMode != MeasureSpec.UNSPECIFIED) {
            width = Math.round(height * mAspectRatio);
        } else if (widthMode != MeasureSpec.UNSPECIFIED) {
            height = Math.round(width / mAspectRatio);
            if (heightMode != MeasureSpec.UNSPECIFIED && height > MeasureSpec.getSize(heightMeasureSpec) && heightMode == MeasureSpec.AT_MOST) {
                // too high for the room: the height sets the size
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = Math.round(height * mAspectRatio);
            }
        } else if (heightMode != MeasureSpec.UNSPECIFIED) {
            width = Math.round(height * mAspectRatio);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
