package de.brilaro.android.sourcemanager;

import android.content.Context;
import android.view.View;

import java.util.List;

import std.Optional;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

/**
 * The sources of photos the user can pick from (device folders, albums, shares, clouds...). Every
 * source offers a data source; all of them are in the manager's data source pool.
 */
public interface ISourceManager {

    /**
     * A source of photos.
     */
    interface ISource {
        /**
         * @return the id of the source, e.g. "SourceAlbums"
         */
        String getId();

        /**
         * @return the data source of the source's files
         */
        DataSource getDataSource();

        /**
         * @return the filter of the mime types the source offers, none for all
         */
        Optional<DTMimeType.MimeType.Filter> getFilterMimeType();

        void setFilterMimeType(DTMimeType.MimeType.Filter filter);

        /**
         * Logs in to the source, asking the user if needed; ends at once for sources that need
         * no login.
         */
        Task<Void> login(ContextProvider contextProvider);

        /**
         * @return true when the source is offered to the user
         */
        boolean isVisible();

        /**
         * @return true when the source needs the internet
         */
        boolean isOnlineSource();

        int getTitleStringId();

        int getDescriptionStringId();

        int getPreviewIconId();

        /**
         * @return a view representing the source in a list of sources
         */
        View getPreview(Context context);
    }

    /**
     * Learns that an error of an entry was fixed, e.g. by a login.
     */
    interface OnErrFixedListener {
        void onErrFixed(Id id, DTO dto, DSErr err);
    }

    /**
     * Learns that an entry that could not be read was found elsewhere.
     */
    interface OnAlternativeDTOFoundListener {
        void onAlternativeDTOFound(Id expectedId, List<DTO> found);
    }

    Optional<ISource> getSourceBySourceId(String sourceId);

    /**
     * @return the source whose data source has the id
     */
    Optional<ISource> guessSourceByDataSourceId(String dataSourceId);

    /**
     * Adds the source and its data source to the pool; a source of the same id is replaced.
     */
    void addSource(ISource source);

    List<ISource> getSources();

    void registerOnDSErrFixed(OnErrFixedListener listener);

    void registerOnAlternativeDTOFoundListener(OnAlternativeDTOFoundListener listener);

    /**
     * Removes a listener registered with one of the register methods.
     */
    void unregisterListener(Object listener);

    /**
     * Finds what can fix the error of reading the entry, e.g. a login to its source.
     *
     * @return the handler; an error when nothing can fix it
     */
    Task<IErrorHandler> getErrHandler(ContextProvider contextProvider, Id id, Throwable error);
}
