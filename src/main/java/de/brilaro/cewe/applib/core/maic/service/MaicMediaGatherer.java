/*
 * Collects Media records for clustering by walking data-source directories from each given root.
 * Subdirectories and files are handled as tasks on a forked executor. getMedia then blocks on the
 * executor's monitor until its thread count reaches zero, and only after that wait is the list
 * complete. A file becomes Media only if it lies under a dcim folder, is guessed to be an image
 * and has a readable size. Its timestamp and coordinate come from data-source fields first and
 * from EXIF second, and each result is added to one shared list under that list's lock.
 */
package de.brilaro.cewe.applib.core.maic.service;

import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.UtilBitmap;

import de.obberix.maic.data.Coordinate;
import de.obberix.maic.data.Media;
import de.brilaro.cewe.applib.core.maic.service.model.MaicException;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.log.Log;
import de.brilaro.ds.mediastore.DTLocation;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;

class MaicMediaGatherer {
    /**
     * The order of the returned media follows task completion, not directory order. An interrupt
     * during the wait stops the workers and is rethrown.
     */
    static List<Media> getMedia(DataSourcePool pool, Id[] clusterSources) throws MaicException, InterruptedException {
        Trace trace = FirebasePerformance.getInstance().newTrace("MaicMediaGatherer.getMedia()");
        trace.start();

        try {
            ForkedExecutorService executorService = new ForkedExecutorService(4, new ThreadGroup(MaicService.class.getName() + ".doCluster"));

            Log.d(MaicService.class, "Starting clustering");

            // Shared by every task, so each add synchronizes on the list itself.
            List<Media> media = new ArrayList<>(64);
            for (final Id source : clusterSources) {
                // Only the root listing runs on the calling thread; each file and subdirectory
                // below it is handed to the executor.
                getMediaRecursively(pool, source, executorService, media);
            }
            // wait for threads to finish:
            synchronized (executorService) {
                // The wait only wakes when the executor's monitor is notified, so this loop
                // depends on ForkedExecutorService notifying it as threads end.
                while (executorService.getNumThreads() > 0) {
                    try {
                        executorService.wait();
                    } catch (InterruptedException e) {
                        // interrupt all
                        executorService.shutdownNow();
                        throw e;
                    }
                }
            }
            return media;
        } finally {
            trace.stop();
        }
    }

    /**
     * Lists one directory and dispatches each entry. A failed or empty listing returns quietly, so
     * that folder adds no media.
     */
    private static void getMediaRecursively(final DataSourcePool pool, final Id id, final Executor executor, final List<Media> media
    ) {
        Log.d(MaicService.class, "Retrieving media in " + id.toJson());

        Result<List<DTO>, DSErr> entriesInDir = DS.list(pool, id);
        if (!entriesInDir.isOk()) {
            return;
        }
        List<DTO> entries = entriesInDir.get();

        if (entries.size() == 0) {
            Log.d(MaicService.class, "Got no  DTOs for " + id);
            return;
        }

        for (DTO dto : entries) {
            // check if file or directory
            Result<DTEntryType.EntryType, DSErr> entryTypeResult = dto.get(DTEntryType.class);
            // Entries with an unreadable type are skipped, and types other than Regular and
            // Directory fall through to default and are ignored.
            if (!entryTypeResult.isOk()) {
                Log.d(MaicService.class, "Got no  DTEntryType.EntryType for " + dto);
                continue;
            }
            switch (entryTypeResult.get()) {
                case Regular:
                    // A failure on one file is logged and doesn't stop the others; a null result,
                    // for a file that isn't wanted, is dropped.
                    executor.execute(() -> {
                        try {
                            Media fileMedia = tryGetMedia(pool, dto);
                            if (fileMedia != null) {
                                synchronized (media) {
                                    media.add(fileMedia);
                                }
                            }
                        } catch (Throwable t) {
                            Log.e(MaicService.class, t);
                        }
                    });
                    break;
                case Directory:
                    // The recursion runs inside a new task, so a deep tree fans out across the
                    // executor instead of growing this thread's stack.
                    executor.execute(() -> {
                        try {
                            getMediaRecursively(pool, dto.get(DTId.class).get(), executor, media);
                        } catch (Throwable t) {
                            Log.e(MaicService.class, t);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for entries that are filtered out, and wraps any failure, such as a missing
     * local file, in MaicException.
     */
    private static Media tryGetMedia(DataSourcePool pool, DTO entry) throws MaicException {
        try {
            File file = entry.get(DTLocalFile.class).get();
            String filePath = file.getAbsolutePath();

            // The match ignores case. For example, /storage/x/DCIM/Camera/a.jpg lower-cases to
            // contain /dcim/ and passes, while /storage/x/Pictures/a.jpg returns null.
            if (!filePath.toLowerCase().contains(File.separator + "dcim" + File.separator)) {
                return null;
            }

            // The MIME type is guessed from the path alone.
            if (DTMimeType.MimeType.guess(filePath) != DTMimeType.MimeType.Image) {
                return null;
            }

            // filter non real pictures:
            Dimension dim = UtilBitmap.getRotatedDimension(entry);
            // A size that can't be read marks the entry as not a real picture.
            if (dim == null) {
                return null;
            }

            // Filled lazily by getImageInfo, so the image info is read at most once per entry.
            final AtomicReference<ImageInfo> imageInfo = new AtomicReference<>();

            final long timestamp = getTimestamp(pool, entry, imageInfo);
            final Coordinate coordinate = getCoordinate(pool, entry, imageInfo);


            // The Media id is the entry's DTId as JSON, and MaicImageLoader parses it back with
            // Id.parse.
            return Media.create(entry.get(DTId.class).get().toJson(), timestamp, dim.getWidth(), dim.getHeight(), coordinate);
        } catch (Throwable t) {
            throw new MaicException(t);
        }
    }

    private static long getTimestamp(DataSourcePool pool, DTO entry, AtomicReference<ImageInfo> imageInfo) {
        // -1 stands in for a missing taken-at time, and any value of zero or below counts as
        // missing.
        long timestamp = entry.get(DTTakenAt.class).get(-1L);
        if (timestamp > 0) {
            return timestamp;
        }

        // Reached only without a usable taken-at time, so only those entries pay for loading image
        // info; without EXIF, the last-modified time is used.
        MetaTags.IExifRead exif = getImageInfo(pool, entry, imageInfo).getExif();
        if (exif != null) {
            timestamp = exif.getDateTimeOriginal();
        } else {
            timestamp = entry.get(DTLastMod.class).get();
        }
        return timestamp;
    }

    private static Coordinate getCoordinate(DataSourcePool pool, DTO entry, AtomicReference<ImageInfo> imageInfo) {

        if (entry.get(DTLocation.class).isOk()) {
            DTLocation.ILocation location = entry.get(DTLocation.class).get();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // A stored location of exactly 0,0 counts as unset and falls through to the file's
            // EXIF GPS tags.
            if (lat != 0 || lng != 0) {
                return new Coordinate(lat, lng);
            }
        }

        if (entry.get(DTLocalFile.class).isOk()) {
            File file = entry.get(DTLocalFile.class).get();
            try {
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                double[] latLon = exifInterface.getLatLong();
                if (latLon != null) {
                    double lat = latLon[0];
                    double lng = latLon[1];
                    if (lat != 0 || lng != 0) {
                        return new Coordinate(lat, lng);
                    }
                }
            } catch (IOException e) {
                Log.e(MaicMediaGatherer.class, e);
            }
        }

        // Null means the media has no usable position.
        return null;
    }

    private static ImageInfo getImageInfo(DataSourcePool pool, DTO entry, AtomicReference<ImageInfo> imageInfo) {

        // The check-then-set is not atomic, but the reference is created inside one tryGetMedia
        // call and used only on that thread.
        if (imageInfo.get() == null) {
            imageInfo.set(UtilBitmap.getImageInfo(AndroidGraphics.getInstance(), pool, entry.get(DTId.class).get(), false).get());
        }

        return imageInfo.get();
    }
}
