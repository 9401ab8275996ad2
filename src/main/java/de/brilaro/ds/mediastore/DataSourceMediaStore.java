package de.brilaro.ds.mediastore;

import android.os.Environment;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.ds.DTImageInfo;
import com.brilaro.wdg.skia.ImageDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.implementations.PipedDataSourceBuilder;
import std.datasource.implementations.VFSSubId;
import std.datasource.implementations.VFSUnix;

/**
 * The device's media store (data source "mediastore"), which the photo event finder clusters: the
 * photos of the device's camera folders (DCIM), each image entry with its image info (stored size,
 * orientation and EXIF), as the media store keeps it for its entries.
 */
public final class DataSourceMediaStore {

    public static final String ID = "mediastore";

    private DataSourceMediaStore() {
    }

    @SuppressWarnings("deprecation")
    public static DataSource create() {
        final VFSUnix fileSystem = new VFSUnix();
        final DataSource dcim = new VFSSubId(ID, fileSystem, VFSUnix.createFromFile(fileSystem.getId(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)));
        return PipedDataSourceBuilder.createPipe(dcim)
                .pipeAbstraction(DSIdRead.class, read -> read)
                .pipeAbstraction(DSIdMirroredLocalFileSystem.class, local -> local)
                .pipeOutDTO(DataSourceMediaStore::withImageInfo)
                .create();
    }

    /**
     * The entry with the image info of its file, if it is an image that can be read.
     */
    private static DTO withImageInfo(DTO entry) {
        final File file = entry.get(DTLocalFile.class, null);
        if (file == null || !file.isFile() || DTMimeType.MimeType.guess(file.getName()) != DTMimeType.MimeType.Image) {
            return entry;
        }
        try (InputStream in = new FileInputStream(file)) {
            return DTOBuilder.define(entry).put(DTImageInfo.class, new DTImageInfo(ImageDecoder.getDefault().decodeInfo(in))).create();
        } catch (IOException | DecodingException e) {
            return entry;
        }
    }
}
