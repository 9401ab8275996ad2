package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.Stack;

/**
 * The frame the {@link UIController} shows the view of the current user interface state in. It
 * keeps the back stack: for every state that was left going forward, its class and its saved
 * instance state, so it can be made again when going back.
 */
public class UIViewGroup extends FrameLayout {

    /**
     * A state on the back stack: its class and its saved instance state.
     */
    public static final class BackStackEntry implements Parcelable {
        private final String mStateClass;
        private final Bundle mState;

        public BackStackEntry(Class<?> stateClass, Bundle state) {
            this(stateClass.getName(), state);
        }

        BackStackEntry(String stateClass, Bundle state) {
            mStateClass = stateClass;
            mState = state;
        }

        public String getStateClassName() {
            return mStateClass;
        }

        public Bundle getState() {
            return mState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mStateClass);
            dest.writeBundle(mState);
        }

        public static final Creator<BackStackEntry> CREATOR = new Creator<BackStackEntry>() {
            @Override
            public BackStackEntry createFromParcel(Parcel source) {
                final String cls = source.readString();
                final Bundle state = source.readBundle(BackStackEntry.class.getClassLoader());
                return new BackStackEntry(cls, state);
            }

            @Override
            public BackStackEntry[] newArray(int size) {
                return new BackStackEntry[size];
            }
        };

        @Override
        public String toString() {
            return mStateClass;
        }
    }

    private final Stack<BackStackEntry> mBackStack = new Stack<>();
    private boolean mTouchEnabled = true;

    public UIViewGroup(Context context) {
        super(context);
    }

    public Stack<BackStackEntry> getBackStack() {
        return mBackStack;
    }

    /**
     * @return the saved state of the state that going back shows (the top of the back stack);
     * changes to it reach that state when it is made again; null with an empty back stack
     */
    public Bundle getLastInstanceFromHistory() {
        return mBackStack.isEmpty() ? null : mBackStack.peek().getState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTouchEnabled = enabled;
    }

    /**
     * While disabled, the views of the state get no touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mTouchEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mTouchEnabled || super.onTouchEvent(event);
    }
}
