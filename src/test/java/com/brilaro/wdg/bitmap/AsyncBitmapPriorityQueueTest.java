/*
 * Checks that a thumbnail decode cancelled while it is running ends with its bitmap destroyed. The
 * look and feel subclass signals one latch when decodeThumbnail is entered and then blocks on a
 * second latch, so the test can cancel the job at a known point inside the decode, release it, and
 * then poll until the bitmap reports destroyed.
 */
package com.brilaro.wdg.bitmap;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import de.brilaro.wdg.android.AndroidBitmap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/** A decode that nobody waits for any more does not keep its bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncBitmapPriorityQueueTest {

    @Test
    public void bitmapOfAJobCancelledWhileDecodingIsDestroyed() throws Exception {
        // Counted down on entering decodeThumbnail, so the cancel below happens only once decoding
        // has really begun.
        final CountDownLatch decoding = new CountDownLatch(1);
        // Keeps the decode blocked inside decodeThumbnail until the test has cancelled the job.
        final CountDownLatch gate = new CountDownLatch(1);
        // A 2 by 2 bitmap is enough, since only whether it gets destroyed is checked.
        final AndroidBitmap bitmap = AndroidBitmap.wrap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        final BitmapLookAndFeel<BitmapLookAndFeel.LookAndFeelOptions> lnF =
                new BitmapLookAndFeel<BitmapLookAndFeel.LookAndFeelOptions>(null, null, null) {
            @Override
            public AdvancedBitmapResult decodeThumbnail(DataSourcePool pool, Id id) {
                decoding.countDown();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return AdvancedBitmapResult.ok(bitmap, BitmapResultState.Ok);
            }
        };
        // Only the look and feel is supplied; the other arguments are null.
        final AsyncBitmapPriorityQueue.DecoderJob job = new AsyncBitmapPriorityQueue().add(1, null, null, lnF, null);
        job.createTask();
        assertTrue(decoding.await(10, TimeUnit.SECONDS));
        // Cancel before opening the gate, so that the decode result arrives for a job that is
        // already cancelled.
        job.cancel();
        gate.countDown();
        // Destruction may happen on another thread after the decode returns, so poll up to 100
        // times at 20 ms, about two seconds, before the final assert.
        for (int i = 0; i < 100 && !bitmap.isDestroyed(); i++) {
            Thread.sleep(20);
        }
        assertTrue(bitmap.isDestroyed());
    }
}
