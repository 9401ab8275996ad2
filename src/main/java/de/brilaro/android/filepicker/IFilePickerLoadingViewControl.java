package de.brilaro.android.filepicker;

/**
 * The loading indicator of a file picker. Each party that loads (e.g. an adapter refreshing its
 * entries) switches it on and off under its own tag; it shows while any tag is on.
 */
public interface IFilePickerLoadingViewControl {

    /**
     * @return true while loading is switched on under the tag
     */
    boolean isLoadingEnabled(String tag);

    /**
     * Switches loading on under the tag.
     *
     * @param showProgress    true to show the progress that {@link #setProgress} reports
     * @param showImmediately true to show the indicator at once, false to show it only when
     *                        loading lasts
     */
    void enabledLoading(String tag, boolean showProgress, boolean showImmediately);

    /**
     * Shows the progress of the loading under the tag.
     *
     * @param progress  from 0 to 1
     * @param processed the number of entries read so far
     */
    void setProgress(String tag, float progress, int processed);

    /**
     * Switches loading off under the tag.
     */
    void disableLoading(String tag);
}
