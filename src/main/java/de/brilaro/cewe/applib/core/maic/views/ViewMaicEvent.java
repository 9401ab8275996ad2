/*
 * Square tile that shows an event's title, date range, media count and representative image. The
 * layout is inflated through UIController.asyncViewInit, and mLoaded holds back every UI update
 * until that inflation signals. setEvent loads everything on a worker in mThreads. It shows a
 * quarter-width thumbnail first, then replaces it with a full-width crop. A sequence number lets
 * late results from superseded calls be dropped, and each replaced bitmap is recycled. Detaching
 * interrupts the worker.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;

import de.obberix.maic.data.Coordinate;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.maic.service.model.MaicMedia;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import std.Collections;
import std.datasource.abstractions.dao.Id;

public class ViewMaicEvent extends LoadingFrame {
    protected TextView          mTitle;
    protected TextView          mDate;
    protected TextView          mNumMedia;
    protected ImageView         mImage;
    /**
     * Passed to both asyncViewInit and switchThread, so one interrupt() reaches work started by
     * either.
     */
    protected ThreadGroup       mThreads        = new ThreadGroup(ViewMaicEvent.class.getName());
    /**
     * Callbacks queued with then() run through main.run once signal() has fired after inflation.
     */
    protected TriggerCondition  mLoaded         = new TriggerCondition(main::run);
    private   MaskedFrameLayout mMainLayout;
    protected ImageView         mDebugInfoButton;
    /**
     * Pixel width published by onLayout. Each measure pass resets it, and the setEvent worker
     * reads it to size the crops.
     */
    protected ConditionalValue<Integer> mViewWidth = new ConditionalValue<>();
    private   Thread                    mSetEvent;
    /**
     * Incremented by each setEvent call. Background steps compare their captured value with the
     * current one to abandon work for an event that is no longer wanted.
     */
    private AtomicInteger mEventSeq        = new AtomicInteger();
    /**
     * Bitmap currently set on mImage. getAndSet hands the replaced one to exactly one caller,
     * which recycles it.
     */
    private AtomicReference<Bitmap> mBitmapCurrent = new AtomicReference<>();


    public ViewMaicEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFadeInAnimation(null);
        init();
    }

    public ViewMaicEvent(Context context) {
        this(context, null);
    }


    public ViewMaicEvent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        UIController.asyncViewInit(mThreads, () -> {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Not attached here; switchToView attaches it once the first event is ready.
            mMainLayout = (MaskedFrameLayout) inflater.inflate(R.layout.view_maic_event, this, false);
            mTitle = (TextView) mMainLayout.findViewById(R.id.title);
            mDate = (TextView) mMainLayout.findViewById(R.id.date_line);
            mNumMedia = (TextView) mMainLayout.findViewById(R.id.num_media_line);
            mImage = (ImageView) mMainLayout.findViewById(R.id.image);
            mDebugInfoButton = (ImageView) mMainLayout.findViewById(R.id.debugInfoButton);
            // Releases any setEvent UI callbacks that queued before inflation finished.
            mLoaded.signal();

        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an AT_MOST or EXACTLY width of 400, the height spec becomes EXACTLY 400. The width
        // spec is passed on unchanged. With an UNSPECIFIED width, the height spec is left as
        // given.
        if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.EXACTLY) {
            // the height is set exactly to the width, so the view becomes square
            int widthExactly = MeasureSpec.getSize(widthMeasureSpec);


            int widthSpec = MeasureSpec.makeMeasureSpec(widthExactly, MeasureSpec.EXACTLY);
            heightSpec = widthSpec;
        }
        // Clears the published width until the following onLayout sets it again.
        mViewWidth.reset();
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mViewWidth.set(right - left);
    }

    /**
     * Fills six format arguments: day, long month name and year of start at indices 0–2, and the
     * same for end at 3–5. It then picks one of four strings by the largest unit that differs. For
     * example, day 3 and day 9 of the same month and year select maic_event_date_several_days.
     */
    public static String formatDuration(Context ctx, Date start, Date end) {
        String[] resArgs = new String[6];
        Locale loc = Locale.getDefault();


        for (Date dt : new Date[]{start, end}) {
            int offset = dt == start ? 0 : 3;

            Calendar c = Calendar.getInstance(loc);
            c.setTime(dt);
            resArgs[offset + 0] = "" + c.get(Calendar.DAY_OF_MONTH);
            resArgs[offset + 1] = c.getDisplayName(Calendar.MONTH, Calendar.LONG, loc);
            resArgs[offset + 2] = "" + c.get(Calendar.YEAR);
        }

        // Compares from the year downward. Differing years take precedence over differing months
        // or days.
        if (start.getYear() == end.getYear()) {
            if (start.getMonth() == end.getMonth()) {
                if (start.getDate() == end.getDate()) {
                    return ctx.getResources().getString(R.string.maic_event_date_single_day, resArgs);
                } else {
                    return ctx.getResources().getString(R.string.maic_event_date_several_days, resArgs);
                }
            }
            return ctx.getResources().getString(R.string.maic_event_date_several_months, resArgs);
        }
        return ctx.getResources().getString(R.string.maic_event_date_several_years, resArgs);

    }

    /**
     * Returns -1 when either coordinate is missing; otherwise returns kilometres rounded half-up
     * to two places. For example, 1234.5 m becomes 1.2345 km, which rounds to 1.23.
     */
    private float distance(Coordinate c1, Coordinate c2) {
        if (c1 == null || c2 == null) {
            return -1f;
        }
        Location loc1 = new Location("");
        loc1.setLatitude(c1.getLat());
        loc1.setLongitude(c1.getLon());

        Location loc2 = new Location("");
        loc2.setLatitude(c2.getLat());
        loc2.setLongitude(c2.getLon());
        BigDecimal distance =
                new BigDecimal(loc1.distanceTo(loc2) / 1000); // distance in km
        distance = distance.setScale(2, BigDecimal.ROUND_HALF_UP); // Round distance to 2 decimalplaces
        return distance.floatValue();
    }

    public synchronized void setEvent(final MaicEvent event) {
        // Captured for this call; every later step compares it against mEventSeq.
        final int eventSeq = mEventSeq.incrementAndGet();

        // The loading view shows at once on the caller's thread, before any background work
        // starts.
        switchToLoadingView();
        // The returned thread is kept in mSetEvent so the next call can hand it to switchThread.
        mSetEvent = ThreadUtils.switchThread(mThreads, mSetEvent, () -> {

            try {

                // Skips all loading if another setEvent has already superseded this one.
                if (eventSeq != mEventSeq.get()) {
                    return;
                }


                // The thumbnail is a w/4 square crop. A width of 800 gives 200×200 first, then the
                // full 800×800 crop below.
                int w = mViewWidth.get().intValue();

                List<Id> media = Collections.map(event.getMedia(), MaicMedia::getId);
                // Can block while image dimensions are read, and holds the event's lock while it
                // does.
                Id imgId = event.getRepresentativeImage(getContext());


                BitmapLookAndFeel.AdvancedBitmapResult image = BitmapLookAndFeelFactory.cropCenter(AndroidGraphics.getInstance(),
                        w / 4,
                        w / 4)
                        .execute(AbsApplicationCewe.getDatasourcePool(getContext()),
                                imgId,
                                StandardBitmapLoader.EXACT);
                // With no bitmap, null is set on mImage, which clears the image.
                final Bitmap bmp = image.getBitmap().isPresent() ?
                        ((AndroidBitmap) image.getBitmap().get()).unwrap() : null;


                if (eventSeq != mEventSeq.get()) {
                    return;
                }
                // Title, date text and count are built on the worker, so the UI callback only
                // assigns them.
                String title = ((MaicApplication) getContext().getApplicationContext()).getMaicService().name(event);

                String duration = formatDuration(getContext(),
                        event.getStartDate(),
                        event.getEndDate());
                String numMedia = getContext().getResources().getString(R.string.maic_event_x_elements,
                        media.size());
                mLoaded.then(() -> {
                    // Checked again because a newer setEvent can arrive while this callback waits
                    // for inflation or the main thread.
                    if (eventSeq != mEventSeq.get()) {
                        return;
                    }

                    mTitle.setText(title);
                    mImage.setImageBitmap(bmp);
                    mDate.setText(duration);
                    mNumMedia.setText("" + numMedia);
                    mMainLayout.forceUpdateVisibility(false);
                    mDebugInfoButton.setVisibility(GONE);
                    mDebugInfoButton.setOnClickListener(null);
                    switchToView(mMainLayout, null);

                    // The replaced bitmap is no longer set on mImage, so it is recycled to free
                    // its pixels.
                    Bitmap old = mBitmapCurrent.getAndSet(bmp);
                    main.run(() -> {
                        if (old != null) {
                            old.recycle();
                        }
                    });

                });

                // Avoids the more expensive full-size load when the event has already changed.
                if (eventSeq != mEventSeq.get()) {
                    return;
                }

                // The full-width crop is loaded second so that the cheaper thumbnail appears
                // first.
                BitmapLookAndFeel.AdvancedBitmapResult imageFull = BitmapLookAndFeelFactory.cropCenter(AndroidGraphics.getInstance(), w, w)
                        .execute(AbsApplicationCewe.getDatasourcePool(getContext()),
                                imgId,
                                StandardBitmapLoader.EXACT);
                // If the full crop cannot be produced, the thumbnail stays in place.
                if (imageFull.getBitmap().isPresent()) {
                    final Bitmap fullBmp = ((AndroidBitmap) imageFull.getBitmap().get()).unwrap();

                    mLoaded.then(() -> {
                        // The check is repeated here for the same reason as in the thumbnail
                        // callback.
                        if (eventSeq != mEventSeq.get()) {
                            return;
                        }
                        mImage.setImageBitmap(fullBmp);

                        Bitmap old = mBitmapCurrent.getAndSet(fullBmp);
                        main.run(() -> {
                            if (old != null) {
                                old.recycle();
                            }
                        });

                    });
                }
            } catch (InterruptedException e) {
                //swallow
            } catch (Throwable t) {
                // Failures whose trace Interrupt.traceContainsInterrupt reports as interrupted are
                // dropped like the InterruptedException above; anything else propagates out of the
                // worker.
                if (!Interrupt.traceContainsInterrupt(t)) {
                    throw t;
                }
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops inflation or loading still running for this tile once it leaves the window.
        mThreads.interrupt();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach interrupts running work in the same way. The caller must call
        // setEvent again for the tile to load.
        mThreads.interrupt();
    }
}
