package de.brilaro.android.core.ui.dialogs.androidstandard.progress;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;

import std.Optional;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;

/**
 * Lists running tasks, each with its message and a spinner. A task that reports its progress (a
 * {@link TaskWithProgress} with numbers from 0 to 1) shows it.
 */
public class ViewProgressTaskList extends LinearLayout {

    /**
     * Whether the user may cancel a task.
     */
    public enum TaskType {
        CANCELABLE, NOT_CANCELABLE
    }

    public ViewProgressTaskList(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = UIProperties.GetPadding();
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Adds a line for the task.
     */
    public ViewPleaseWait addTask(Optional<String> message, TaskType type, Task<?> task) {
        final ViewPleaseWait spinner = addLine(message);
        if (task instanceof TaskWithProgress) {
            ((TaskWithProgress<?, ?>) task).withProgress(Exec.inMain(), (t, progress) -> {
                if (progress instanceof Number) {
                    spinner.setProgress(((Number) progress).floatValue());
                }
            });
        }
        return spinner;
    }

    /**
     * Adds a line for work that is followed elsewhere; its progress is set on the returned
     * spinner.
     *
     * @param indeterminate true when no progress is reported
     */
    public ViewPleaseWait addFuture(Optional<String> message, TaskType type, boolean indeterminate) {
        final ViewPleaseWait spinner = addLine(message);
        if (!indeterminate) {
            spinner.setProgress(0);
        }
        return spinner;
    }

    private ViewPleaseWait addLine(Optional<String> message) {
        final ViewPleaseWait spinner = new ViewPleaseWait(getContext());
        addView(spinner, new LayoutParams(UIProperties.dipToPix(48), UIProperties.dipToPix(48)));
        if (message.isPresent()) {
            final TextView text = new TextView(getContext());
            text.setText(message.get());
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setPadding(0, UIProperties.GetMarginMin(), 0, UIProperties.GetMargin());
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return spinner;
    }
}
