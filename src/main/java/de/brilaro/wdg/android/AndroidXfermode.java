/*
 * Pairs an IXfermode.Mode with the Android PorterDuffXfermode of the same name; AndroidCanvas
 * reuses toPorterDuff for drawColor.
 */
package de.brilaro.wdg.android;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.brilaro.wdg.IXfermode;

/**
 * An {@link IXfermode} over the Android Porter-Duff mode of the same name.
 */
public class AndroidXfermode implements IXfermode {
    private final Mode mMode;
    private final Xfermode mXfermode;

    private AndroidXfermode(Mode mode, Xfermode xfermode) {
        mMode = mode;
        mXfermode = xfermode;
    }

    public static AndroidXfermode createFromMode(Mode mode) {
        return new AndroidXfermode(mode, new PorterDuffXfermode(toPorterDuff(mode)));
    }

    static PorterDuff.Mode toPorterDuff(Mode mode) {
        // Modes are matched by constant name, so a mode named SRC_OVER becomes
        // PorterDuff.Mode.SRC_OVER; a name Android lacks makes valueOf throw
        // IllegalArgumentException.
        return PorterDuff.Mode.valueOf(mode.name());
    }

    public Xfermode getDelegate() {
        return mXfermode;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }
}
