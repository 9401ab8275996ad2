package de.brilaro.android.datasourceviewgetter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.core.concurrent.ListeningExecutorService;

import std.Optional;
import std.datasource.DTO;

/**
 * Makes the views of the entries of a data source for the adapters of file lists and pickers:
 * images, videos, directories, other files and the row that stands for a page still loading.
 * Views are reused when the adapter hands one back (convertView). A view asked for with sizeOnly
 * only measures like the entry's view and loads no content.
 * <p>
 * The work for an image or video that can be done off the main thread (e.g. reading its size) is
 * done by prepare...Object beforehand, and its result is handed to get...View.
 *
 * @param <RegularView>     view of an entry that is no image, video or directory
 * @param <DirectoryView>   view of a directory
 * @param <LoadingPageView> view of a page still loading
 * @param <ImageView>       view of an image
 * @param <VideoView>       view of a video
 * @param <PreparedImage>   what prepareImageObject gives
 * @param <PreparedVideo>   what prepareVideoObject gives
 */
public interface IDataSourceViewGetter<RegularView extends View, DirectoryView extends View, LoadingPageView extends View,
        ImageView extends View, VideoView extends View, PreparedImage, PreparedVideo> {

    /**
     * The kinds of views, by the kind of entry.
     */
    enum ViewType {
        LoadingPage,
        Folder,
        Image,
        Video,
        Regular
    }

    /**
     * Makes the views of the kinds; a method that returns null leaves that kind to the getter's
     * own view.
     */
    interface ViewCreator {
        View createViewLoadingPage(Context context);

        View createViewRegular(Context context);

        View createViewImage(Context context);

        View createViewVideo(Context context, ListeningExecutorService executorService);

        View createViewDirectory(Context context, ListeningExecutorService executorService);
    }

    /**
     * Told when the getter made a view (reused false) or filled a view handed back for reuse
     * (reused true), before the view is shown. Raw listeners get the views as plain views.
     */
    interface OnViewCreatedListener<RegularView extends View, DirectoryView extends View, LoadingPageView extends View,
            ImageView extends View, VideoView extends View> {
        void onCreatedViewRegular(RegularView viewRegular, int dataSourceIndex, DTO dataTransferObject, boolean reused);

        void onCreatedViewDirectory(DirectoryView viewDirectory, int dataSourceIndex, DTO dataTransferObject, boolean reused);

        void onCreatedViewLoadingPage(LoadingPageView viewLoadingPage, boolean reused);

        void onCreatedViewImage(ImageView viewImage, int dataSourceIndex, Optional<DTO> dataTransferObject, boolean reused);

        void onReusingViewImage(ImageView viewImage, int dataSourceIndex, Optional<DTO> dataTransferObject, boolean reused);

        void onCreatedViewVideo(VideoView viewVideo, int dataSourceIndex, DTO dataTransferObject, boolean reused);
    }

    void setViewCreator(ViewCreator viewCreator);

    void registerListener(OnViewCreatedListener<RegularView, DirectoryView, LoadingPageView, ImageView, VideoView> listener);

    /**
     * Does the work for showing the image that can be done off the main thread.
     */
    PreparedImage prepareImageObject(int position, DTO dto);

    /**
     * Does the work for showing the video that can be done off the main thread.
     */
    PreparedVideo prepareVideoObject(int position, DTO dto);

    LoadingPageView getViewLoadingPage(View convertView, ViewGroup parent, boolean sizeOnly);

    DirectoryView getViewDirectory(int position, DTO dto, View convertView, ViewGroup parent, boolean sizeOnly,
                                   ListeningExecutorService executorService);

    /**
     * @param prepared what prepareImageObject gave for the entry, null if it was not prepared
     */
    ImageView getViewImage(int position, DTOContainer dto, View convertView, ViewGroup parent, boolean sizeOnly,
                           PreparedImage prepared);

    /**
     * @param prepared what prepareVideoObject gave for the entry, null if it was not prepared
     */
    VideoView getViewVideo(int position, DTO dto, View convertView, ViewGroup parent, boolean sizeOnly,
                           ListeningExecutorService executorService, PreparedVideo prepared);

    RegularView getViewRegular(int position, DTO dto, View convertView, ViewGroup parent, boolean sizeOnly);
}
