package de.brilaro.core.lang;

/**
 * Maps the progress of a sub task (0..1) into an interval of the progress of the whole task.
 */
public final class ComposedProgress {

    private ComposedProgress() {
    }

    /**
     * A callback that reports progress p of the sub task as start + p * (end - start) to parent.
     * With a null parent the sub task's progress goes nowhere.
     */
    public static ProgressCallback<Float> interval(final ProgressCallback<Float> parent, final float start, final float end) {
        return progress -> {
            if (parent != null && progress != null) {
                parent.notifyProgress(start + progress * (end - start));
            }
        };
    }
}
