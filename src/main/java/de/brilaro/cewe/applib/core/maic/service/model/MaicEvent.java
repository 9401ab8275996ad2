/*
 * Wraps a clustering Event and exposes its media, flattened across all of its moments, as
 * MaicMedia. It also exposes the event's dates, recommended count and a cached representative
 * image. setEvent rebuilds the media list and the meaningful flag. Every accessor is synchronized
 * on the instance, so getRepresentativeImage, which can block on image reads, holds the lock for
 * its whole scan. The no-argument constructor leaves mEvent null, so getId, the date getters and
 * getRecommendImageCount need setEvent to have been called first.
 */
package de.brilaro.cewe.applib.core.maic.service.model;

import android.content.Context;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.UtilBitmap;

import de.obberix.maic.data.Event;
import de.obberix.maic.data.EventKt;
import de.obberix.maic.data.Moment;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import std.Collections;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class MaicEvent {
    private Event mEvent;
    private boolean      mMeaningful;
    private List<MaicMedia> mMediaList      = new ArrayList<>(0);
    /**
     * Cached result of getRepresentativeImage; once it is non-null, later calls return it without
     * scanning again.
     */
    private Id              mRepresentativeImage;

    public MaicEvent() {

    }

    public MaicEvent(Event event) {
        setEvent(event);
    }

    public synchronized List<MaicMedia> getMedia() {
        return mMediaList;
    }

    /**
     * The score is the media's rank from getTopK. The result keeps media whose rank lies in
     * 1..min(size, topElements), in list order and without sorting. For example, topElements 5
     * with 3 media gives a limit of 3, so ranks 1 to 3 are kept and unscored media with rank 0 are
     * dropped.
     */
    public synchronized List<MaicMedia> getTopMedia(int topElements) {
        topElements = Math.min(mMediaList.size(), topElements);
        List<MaicMedia> mediaList = new ArrayList<>(topElements);
        for (MaicMedia maicMedia : mMediaList) {
            if (maicMedia.getScore() > 0 && maicMedia.getScore() <= topElements) {
                mediaList.add(maicMedia);
            }
        }
        return mediaList;
    }

    public synchronized String getId() {
        return mEvent.getId();
    }

    public synchronized Date getStartDate() {
        // The event stores its dates as epoch milliseconds, and each call returns a new Date.
        return new Date(mEvent.getStartDate());
    }

    public synchronized Date getEndDate() {
        return new Date(mEvent.getEndDate());
    }

    /**
     * Returns the first landscape image of this event, otherwise the first image whose dimension could be read.
     */
    public synchronized Id getRepresentativeImage(Context ctx) throws InterruptedException {
        if (mRepresentativeImage != null) {
            return mRepresentativeImage;
        }
        Id firstImage = null;
        for (MaicMedia media : getMedia()) {
            Id candidate = media.getId();

            try {
                // Blocks on get() until the orientation-corrected dimension of this candidate is
                // read.
                Dimension dim = UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(),
                        AbsApplicationCewe.getDatasourcePool(ctx),
                        candidate,
                        VFS.getCache(),
                        false).get();
                // The check is strict, so a square image does not count as landscape. It only
                // becomes the fallback if nothing earlier was readable.
                if (dim.getWidth() > dim.getHeight()) {
                    mRepresentativeImage = candidate;
                    return candidate;
                }
                if (firstImage == null) {
                    firstImage = candidate;
                }
            } catch (Throwable ex) {
                // Failures that Interrupt.rethrow does not pass on are logged and the candidate is
                // skipped, so one unreadable image does not end the scan.
                Interrupt.rethrow(ex);
                Log.e(getClass(), ex);
            }

        }

        // Null when there is no media or no dimension could be read. A cached null makes the next
        // call scan again.
        mRepresentativeImage = firstImage;
        return firstImage;
    }

    public synchronized Event getEvent() {
        return mEvent;
    }

    public synchronized void setEvent(Event event) {
        mEvent = event;
        mMeaningful = EventKt.isMeaningful(event);
        List<MaicMedia> list = new ArrayList<>(22);
        for (Moment m : mEvent.getMoments()) {
            list.addAll(Collections.map(m.getMediaItems(), MaicMedia::new));
        }
        // The list is replaced as a whole rather than changed in place, so lists returned earlier
        // by getMedia keep their old contents.
        mMediaList = list;

    }

    public synchronized boolean isMeaningful() {
        return mMeaningful;
    }

    /**
     * True only when every media item has a positive rank. It is also true when the event has no
     * media.
     */
    public synchronized boolean isScored() {
        for (MaicMedia med : mMediaList) {
            if (!med.isScored()) {
                return false;
            }
        }
        return true;
    }

    public synchronized int getRecommendImageCount() {
        return mEvent.getRecommendedCount();
    }
}
