package de.brilaro.android.core.ui.dialogs;

import android.content.Context;

/**
 * Gives data sources names the user can read, for error messages that name the source.
 */
public interface ISourceNameProvider {

    /**
     * @param dataSourceId the id of the data source
     * @return the readable name of the data source
     */
    String getSourceName(Context context, String dataSourceId);
}
