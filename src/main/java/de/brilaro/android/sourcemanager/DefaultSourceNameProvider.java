package de.brilaro.android.sourcemanager;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;

import std.Optional;

/**
 * Names data sources by the title of the source of the {@link SourceManager} they belong to; a
 * data source of no source keeps its id.
 */
public class DefaultSourceNameProvider implements ISourceNameProvider {

    @Override
    public String getSourceName(Context context, String dataSourceId) {
        final Optional<ISourceManager.ISource> source = SourceManager.get().guessSourceByDataSourceId(dataSourceId);
        if (source.isPresent() && source.get().getTitleStringId() != 0) {
            return context.getString(source.get().getTitleStringId());
        }
        return dataSourceId;
    }
}
