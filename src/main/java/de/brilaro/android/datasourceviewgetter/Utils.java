package de.brilaro.android.datasourceviewgetter;

import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTMimeType;

/**
 * Helpers of the data source view getters.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return the kind of view of the entry: a missing entry (null) is a page still loading, a
     *         directory a folder, else the entry's mime type tells image or video
     */
    public static IDataSourceViewGetter.ViewType getItemViewTypeEnum(DTO entry) {
        if (entry == null) {
            return IDataSourceViewGetter.ViewType.LoadingPage;
        }
        if (entry.get(DTEntryType.class, DTEntryType.EntryType.Regular) == DTEntryType.EntryType.Directory) {
            return IDataSourceViewGetter.ViewType.Folder;
        }
        final DTMimeType.MimeType mimeType = entry.get(DTMimeType.class, DTMimeType.MimeType.Other);
        if (mimeType == DTMimeType.MimeType.Image) {
            return IDataSourceViewGetter.ViewType.Image;
        } else if (mimeType == DTMimeType.MimeType.Video) {
            return IDataSourceViewGetter.ViewType.Video;
        }
        return IDataSourceViewGetter.ViewType.Regular;
    }
}
