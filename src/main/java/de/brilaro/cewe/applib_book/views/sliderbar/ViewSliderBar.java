/*
 * Keeps a seek bar and a label showing one shared position. User moves on the bar update
 * mPosition, redraw the label from the adapter and tell the listener. setPosition and setAdapter
 * move the bar without telling the listener, because SeekBar reports their progress changes with
 * fromUser false. Positions run from 0 to the adapter's count minus one.
 */
package de.brilaro.cewe.applib_book.views.sliderbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A slider over the items of an adapter: a seek bar with one step per item, and beside it the
 * adapter's view of the chosen item.
 */
public class ViewSliderBar extends LinearLayout implements ISliderBar {

    private final SeekBar mSeekBar;
    private final FrameLayout mLabel;
    private Adapter mAdapter;
    private ISliderBarListener mListener;
    private int mPosition;
    private boolean mTracking;

    public ViewSliderBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        mLabel = new FrameLayout(context);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made in code (setPosition, setAdapter) and repeats of the
                // current step, so the listener hears only real user moves.
                if (!fromUser || progress == mPosition) {
                    return;
                }
                int old = mPosition;
                mPosition = progress;
                showLabel();
                if (mListener != null) {
                    // Steady only when no touch is tracked, e.g. a key press; during a drag each
                    // step passed is reported as not steady.
                    mListener.onSliderChanged(ViewSliderBar.this, old, progress, !mTracking);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
                if (mListener != null) {
                    mListener.onSliderStartTrackingTouch(ViewSliderBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mListener != null) {
                    mListener.onSliderStopTrackingTouch(ViewSliderBar.this);
                    // Reports the step where the drag ended as steady, with old and new position
                    // equal, e.g. 3 to 3.
                    mListener.onSliderChanged(ViewSliderBar.this, mPosition, mPosition, true);
                }
            }
        });
    }

    /**
     * @return the height the bar needs
     */
    public int getSolidSizeHeight() {
        return UIProperties.dipToPix(56);
    }

    /**
     * Makes one step per item of the adapter and starts at the first.
     */
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Gives steps 0 to count-1: five items give max 4, and an empty adapter gives max 0 and no
        // label.
        mSeekBar.setMax(Math.max(0, adapter.getCount() - 1));
        mPosition = 0;
        mSeekBar.setProgress(0);
        showLabel();
    }

    @Override
    public void setListener(ISliderBarListener listener) {
        mListener = listener;
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
        mSeekBar.setProgress(position);
        showLabel();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    private void showLabel() {
        // Takes the current label before it is removed, so getView can reuse it.
        View old = mLabel.getChildCount() > 0 ? mLabel.getChildAt(0) : null;
        mLabel.removeAllViews();
        // Skips a position past the adapter's end, which setPosition does not check.
        if (mAdapter != null && mPosition < mAdapter.getCount()) {
            mLabel.addView(mAdapter.getView(mPosition, old, mLabel));
        }
    }
}
