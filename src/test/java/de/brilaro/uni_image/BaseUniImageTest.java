/*
 * Tests BaseUniImage and its image loaders under Robolectric. The main looper is run by hand, so
 * posted work happens at chosen points. The view tests cover a uri the loader can't handle, a
 * bitmap that arrives for a uri already replaced, and headers passed to a custom loader. The last
 * test drives an ImageLoaderBase directly. Its stub binding blocks the size query on a latch, so
 * the loader is detached while still loading and reattached before it finishes.
 */
package de.brilaro.uni_image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import de.brilaro.http_utils.Header;
import de.brilaro.uni_image.impl.HttpIOBinding;
import de.brilaro.uni_image.impl.ImageLoaderBase;
import de.brilaro.uni_image.impl.ImageLoaderWDG2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The image view shows the image of the uri set last, also after a detach while loading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseUniImageTest {

    private static Bitmap shownBitmap(BaseUniImage view) {
        // The view's drawable must be a BitmapDrawable, or this cast throws. A null bitmap is what
        // the abandoned-uri test expects.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void uriTheLoaderCannotHandleStaysShown() {
        final Context context = RuntimeEnvironment.getApplication();
        final BaseUniImage view = new BaseUniImage(context);
        // The uri names a drawable of this package. The test expects it to be shown even though
        // the loader cannot handle it.
        view.setImageURI("android.resource://" + context.getPackageName() + "/" + R.drawable.action_bar_background);
        // idle runs every task posted to the main thread, so the work started by setImageURI is
        // done before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownBitmap(view));
    }

    @Test
    public void bitmapOfAnAbandonedUriIsNotShown() {
        final BaseUniImage view = new BaseUniImage(RuntimeEnvironment.getApplication());
        // Tasks posted during construction run before the listener field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the listener current at this point. Setting a new uri below is what makes it
        // abandoned.
        final BaseUniImage.MyLoaderListener abandoned = view.mListener;
        // A 4 by 4 bitmap is delivered through the old listener, as if its load had finished.
        abandoned.image(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // the listener's post runs and posts the bitmap; then a new uri is set
        shadowOf(Looper.getMainLooper()).runOneTask();
        view.setImageURI("http://localhost:1/new.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap posted for the old uri must not end up on the view once the new uri is set.
        assertNull(shownBitmap(view));
    }

    @Test
    public void headersSetWithTheUriReachTheLoader() {
        // A one-element array lets the anonymous loader record the headers it receives.
        final Header[][] passed = new Header[1][];
        final BaseUniImage view = new BaseUniImage(RuntimeEnvironment.getApplication());
        view.setImageLoader(new ImageLoaderWDG2() {
            @Override
            public synchronized void setImageURI(String uri, Header... headers) {
                passed[0] = headers;
                super.setImageURI(uri, headers);
            }
        });
        final Header auth = new Header("Authorization", "Bearer t");
        view.setImageURI("http://localhost:1/a.jpg", auth);
        // Exactly the one Authorization header must arrive, compared element by element.
        assertArrayEquals(new Header[]{auth}, passed[0]);
    }

    @Test
    public void loadDetachedWhileLoadingFinishesAfterReattach() throws Exception {
        // gate holds the size query until the test releases it, and shown counts down when the
        // final image arrives.
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch shown = new CountDownLatch(1);
        final ImageLoaderBase loader = new ImageLoaderBase() {
            @Override
            protected Bitmap decodeStream(InputStream io, float width, float height) {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        };
        loader.setIOBinding(new HttpIOBinding() {
            @Override
            public int[] quickGetImageSize(String uri, Header... headers) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }

            @Override
            public InputStream readImageData(String url, Header... headers) {
                return new ByteArrayInputStream(new byte[0]);
            }
        });
        final ImageLoader.StateChangeListener listener = new ImageLoader.StateChangeListener() {
            public void loading(String uri, Header... headers) { }
            public void empty() { }
            public void imageSizeKnown(int width, int height) { }
            public void preview(Bitmap bitmap) { }
            public void error(Throwable t) { }
            public void image(Bitmap bitmap) { shown.countDown(); }
        };
        loader.setStateChangeListener(listener);
        loader.setImageURI("http://localhost:1/a.jpg");
        // A 10 by 10 target size is given before the detach.
        loader.notifySizeConstraints(10, 10);
        // The loader is detached while the size query is blocked, then the gate is released and
        // the loader reattached. The image must still arrive after this order of steps.
        loader.notifyDetachedFromWindow();
        gate.countDown();
        loader.notifyAttachedToWindow();
        // The wait lasts up to 10 seconds because the size query runs off the test thread. On the
        // test thread it would block before the gate was opened.
        assertTrue(shown.await(10, TimeUnit.SECONDS));
    }
}
