package de.brilaro.cewe.applib_book.ui.task.assistent;

import java.util.Objects;

/**
 * A tab above the design chooser's grid that narrows the designs to those of one tag: its label,
 * its colours, and the tag sent with the request for previews.
 */
public class FilterTab {

    private final String mDescription;
    private final String mFilterTagForRequest;
    private final int mTextColor;
    private final int mBackgroundColor;

    /**
     * @param description         the label; tabs of one chooser need different labels
     * @param filterTagForRequest the tag the previews are asked for with, null for all designs
     */
    public FilterTab(String description, String filterTagForRequest, int textColor, int backgroundColor) {
        mDescription = description;
        mFilterTagForRequest = filterTagForRequest;
        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFilterTagForRequest() {
        return mFilterTagForRequest;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterTab)) {
            return false;
        }
        FilterTab other = (FilterTab) o;
        return Objects.equals(mDescription, other.mDescription) && Objects.equals(mFilterTagForRequest, other.mFilterTagForRequest);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDescription, mFilterTagForRequest);
    }
}
