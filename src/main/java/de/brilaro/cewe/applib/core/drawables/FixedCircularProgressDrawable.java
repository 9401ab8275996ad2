package de.brilaro.cewe.applib.core.drawables;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * A circular progress drawable with a size of its own: the plain one has no intrinsic size, so an
 * image view or a text's compound drawable that wraps it shows nothing. The size is the circle
 * with its stroke.
 */
public class FixedCircularProgressDrawable extends CircularProgressDrawable {

    public FixedCircularProgressDrawable(Context context) {
        super(context);
        setStyle(DEFAULT);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round((getCenterRadius() + getStrokeWidth()) * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }
}
