package de.brilaro.android.sourcemanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import de.brilaro.android.core.R;

import std.datasource.DataSource;
import std.datasource.implementations.VFSSubId;
import std.datasource.implementations.VFSUnix;

/**
 * The sources of the device itself.
 */
public final class BaseSources {

    private BaseSources() {
    }

    /**
     * A data source of the given id offering the folder of the device's file system.
     */
    @SuppressWarnings("deprecation")
    static DataSource subFolder(String id, File folder) {
        final VFSUnix fileSystem = new VFSUnix();
        return new VFSSubId(id, fileSystem, VFSUnix.createFromFile(fileSystem.getId(), folder));
    }

    /**
     * The device's storage, as folders. Its top shows the storage itself: the top of the file
     * system, which an app can't list on the device, has no folder of the user's.
     */
    public static class SourceExplorer extends BaseSource<VFSUnix> {

        public SourceExplorer() {
            super(new VFSUnix(directory -> directory.getParentFile() == null
                    ? new File[]{Environment.getExternalStorageDirectory()} : directory.listFiles()));
        }

        @Override
        public int getTitleStringId() {
            return R.string.filepicker_adaptersources_explorer;
        }

        @Override
        public int getDescriptionStringId() {
            return R.string.filepicker_adaptersources_explorer;
        }

        @Override
        public int getPreviewIconId() {
            return android.R.drawable.ic_menu_save;
        }
    }

    /**
     * The albums of the device: the folders of its pictures folder.
     */
    public static class SourceAlbums extends BaseSource<DataSource> {

        /**
         * The id of the data source.
         */
        public static final String DATA_SOURCE_ID = "albums";

        public SourceAlbums(Context context) {
            super(subFolder(DATA_SOURCE_ID, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
        }

        @Override
        public int getTitleStringId() {
            return R.string.filepicker_adaptersources_albums;
        }

        @Override
        public int getDescriptionStringId() {
            return R.string.filepicker_tt_tapalbum;
        }

        @Override
        public int getPreviewIconId() {
            return android.R.drawable.ic_menu_gallery;
        }
    }

    /**
     * The photos the device's camera took.
     */
    public static class SourceCameraRoll extends BaseSource<DataSource> {

        /**
         * The id of the data source.
         */
        public static final String DATA_SOURCE_ID = "cameraroll";

        public SourceCameraRoll(Context context) {
            super(subFolder(DATA_SOURCE_ID, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")));
        }

        @Override
        public int getTitleStringId() {
            return R.string.filepicker_adaptersources_cameraroll;
        }

        @Override
        public int getDescriptionStringId() {
            return R.string.filepicker_tt_tapimage;
        }

        @Override
        public int getPreviewIconId() {
            return android.R.drawable.ic_menu_camera;
        }
    }
}
