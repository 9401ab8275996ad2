package de.brilaro.cewe.applib.core.maic.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import de.obberix.maic.clustering.EventClusterer;
import de.obberix.maic.clustering.EventClustererKt;
import de.obberix.maic.clustering.EventNaming;
import de.obberix.maic.clustering.EventNamingKt;
import de.obberix.maic.clustering.EventNamingResult;
import de.obberix.maic.clustering.util.HomeLocation;
import de.obberix.maic.data.Coordinate;
import de.obberix.maic.data.Event;
import de.obberix.maic.data.Media;
import de.obberix.maic.evaluator.EventEvaluator;
import de.obberix.maic.evaluator.EventEvaluatorKt;
import de.obberix.maic.image.ImageLoader;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.maic.service.model.MaicException;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.log.Log;

import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Wraps Maic and transforms unusable Data to usable Data ie. MaicEvent with better names ;<br>
 * Handles maics expensive tasks in threads and notifies when ready.<br>
 * Clustering functionality and housekeeping is managed in here. Add new functionality wrapper classes.<br>
 */
public class MaicService {

    // threading
    private ThreadGroup mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), MaicService.class.getName());
    private Thread mClusteringThread;
    private Thread mImageReductionThread;

    // preferences:
    private static final String PREF_HOME_LAT = "HomeLat";
    private static final String PREF_HOME_LNG = "HomeLng";
    private static final String PREF_HOME_NAME = "HomeName";

    // MAIC and others
    private Context mContext;
    private DataSourcePool mDataSourcePool;
    private EventClusterer mEventClusterer;
    private EventNaming mEventNaming;
    private ImageLoader mImageLoader;

    // threading-sensible (must be accessed using synchronization)
    private Id[] mClusterSources = new Id[0];
    /**
     * Null means no result is ready. getEvents blocks until a non-null array is set.
     */
    private final ConditionalValue<MaicEvent[]> mEvents = new ConditionalValue<>();
    private final Map<String, String> mEventNames = new HashMap<>();
    private volatile Coordinate mGuessHomeLocation;

    /**
     * Static, so the switch applies to every instance.
     */
    private static boolean isEnabled = true;

    public MaicService(Context context) {
        mContext = context;
    }

    /**
     * Init a Maic-Service that can be used instantiated and used from now on. Clustering container can still
     * be changed afterwards.
     */
    public synchronized void init(DataSourcePool dataSourcePool) {
        mDataSourcePool = dataSourcePool;
        mEventClusterer = EventClustererKt.createEventClusterer();
        mEventNaming = EventNamingKt.createEventNaming(mContext, MaicLanguage.getLocale());
        mImageLoader = new MaicImageLoader(mContext);
    }

    public static boolean isMaicEnabled() {
        return isEnabled;
    }

    /**
     * Sets MAIC enabled for app
     *
     * @param context context to evaluate
     * @param enable  whether or not
     */
    public static void setMaicEnabled(Context context, boolean enable) {
        MaicService.isEnabled = enable;
        Log.d(MaicService.class, "MAIC set to " + enable);

        if (enable) {
            // init singleton
            mSetupMaic = ThreadUtils.switchThread(mSetupMaic, () -> {
                try {
                    MaicService maicService = new MaicService(context);

                    maicService.init(AbsApplicationCewe.getDatasourcePool(context));
                    // The mediastore root is the only cluster source added here.
                    maicService.addClusterSource(Id.createEmpty("mediastore"));

                    ((MaicApplication) context).setMaicService(maicService);

                    maicService.recluster(true);
                } catch (InterruptedException e) {
                    // we are currently not in the mood to care about being seized...
                }
            });
        }
    }

    private static Thread mSetupMaic;

    private synchronized void addClusterSource(Id dir) {
        mClusterSources = Arrays.cow(mClusterSources, handle -> handle.add(dir));
    }

    /**
     * A new evaluator is built for every evaluation run.
     */
    private EventEvaluator createEvaluator() {
        return EventEvaluatorKt.createEventEvaluator(mContext, mImageLoader);
    }

    public synchronized void recluster(boolean namingChanged) {
        if (namingChanged) {
            // reset names:
            synchronized (mEventNames) {
                mEventNames.clear();
            }

            // Clearing the events makes getEvents block until this clustering publishes a new
            // result.
            setEvents(null, null);
        }

        // Both fields are read while holding the lock, so the clustering thread works on one
        // consistent pair.
        DataSourcePool dataSourcePool = mDataSourcePool;
        final Id[] clusterSources = mClusterSources; // copy-on-write array, safe to use as a snapshot

        mClusteringThread = ThreadUtils.switchThread(mThreads, mClusteringThread, () -> {
            if (clusterSources.length == 0) {
                Log.d(MaicService.class, "Got no clusterSources");
                // With no sources an empty array is published, so waiting getEvents calls return
                // instead of blocking.
                setEvents(new MaicEvent[0], null);
                return;
            }

            // call MAIC clusterer and publish the result to waiting threads
            try {
                MaicEvent[] maicEvents = doCluster(dataSourcePool, clusterSources);
                setEvents(maicEvents, null);
            } catch (InterruptedException e) {
                // we are only interested in getting seized...
            } catch (MaicException e) {
                Log.e(MaicService.class, e);
                setEvents(null, e);
            }
        });
    }

    /**
     * Runs Maic-clustering on the given sources.<br>
     * Returns an empty array when no events were found.
     */
    private MaicEvent[] doCluster(DataSourcePool pool, Id[] clusterSources) throws MaicException, InterruptedException {
        Trace trace = FirebasePerformance.getInstance().newTrace("MaicService.doCluster()");
        try {
            List<Media> media = MaicMediaGatherer.getMedia(pool, clusterSources);
            int count = media.size();
            Log.d(MaicService.class, "Got " + count + " media");

            // update home Location
            mGuessHomeLocation = HomeLocation.estimateByMedia(media);

            trace.start();
            // The clusterer gets the user-set home location from preferences, not the guess above.
            List<Event> events = mEventClusterer.cluster(media, getHomeLocation());
            Log.d(MaicService.class, "Got " + (events != null ? events.size() : 0) + " events");
            // Stops here if interrupted during clustering, before any events are converted.
            Interrupt.check();
            if (events != null) {
                // descending sort
                Collections.sort(events, (a, b) -> -Long.compare(a.getStartDate(), b.getStartDate()));
                List<MaicEvent> maicEvents = std.Collections.map(events, MaicEvent::new);
                return maicEvents.toArray(new MaicEvent[maicEvents.size()]);
            } else {
                return new MaicEvent[0];
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Throwable t) {
            // Every other failure reaches the caller as a MaicException.
            throw new MaicException(t);
        } finally {
            trace.stop();
        }
    }

    /**
     * Create easy format-able names for a given event.<br>
     * Caching sensible implementations may be required. Synchronize onto MaicService when accessing non-static
     * methods.
     */
    public String name(MaicEvent maicEvent) {
        // check cache
        String cached;
        synchronized (mEventNames) {
            cached = mEventNames.get(maicEvent.getId());
        }
        if (cached != null) {
            return cached;
        }
        // do not cache fallback name
        EventNamingResult result = mEventNaming.name(maicEvent.getEvent(), null);
        if (result.getResult() != null) {
            if (!result.getFallback()) {
                synchronized (mEventNames) {
                    mEventNames.put(maicEvent.getId(), result.getResult());
                }
            }
            return result.getResult();
        }
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(maicEvent.getStartDate());
    }

    /**
     * Create easy format-able names for a given event.<br>
     * Caching sensible implementations may be required. Synchronize onto MaicService when accessing non-static
     * methods.
     */
    public EventNamingResult eventNaming(MaicEvent maicEvent) {
        // not needed to check cache again. Assume name() has just been called
        return mEventNaming.name(maicEvent.getEvent(), null);
    }

    /**
     * Adds heuristics to events<br>
     * Heuristics are saved directly to the event, so handling of actual object is NOT needed
     *
     * @param event single event to process
     */
    public synchronized void evaluate(final MaicEvent event, final Runnable fin) {
        // An already scored event is not evaluated again. The callback runs at once on the calling
        // thread.
        if (event.isScored()) {
            fin.run();
            return;
        }

        mImageReductionThread = ThreadUtils.switchThread(mThreads, mImageReductionThread, () -> {
            try {
                Trace trace = FirebasePerformance.getInstance().newTrace("MaicService.evaluate()");
                trace.start();
                EventEvaluator eventEvaluator = createEvaluator();
                event.setEvent(eventEvaluator.evaluate(event.getEvent()));
                trace.stop();
            } catch (Throwable t) {
                Log.e(MaicService.class, t);
            } finally {
                // Runs in finally, so the callback fires even when the evaluation fails.
                fin.run();
            }
        });
    }

    private void setEvents(MaicEvent[] maicEvents, MaicException e) {
        // Uses the same monitor that getEvents waits on.
        synchronized (mEvents) {
            mEvents.reset();
            mEvents.set(maicEvents == null && e != null ? new MaicEvent[0] : maicEvents);
        }
    }

    /**
     * This method is threadsafe, but might take long to execute. Synchronize when setting
     * new clusterSources! Get available MaicEvents or block until everything is ready.
     *
     * @return All clustered but not scored events.
     */
    public MaicEvent[] getEvents() throws InterruptedException {
        synchronized (mEvents) {
            // Loops so that a wakeup while the value is still null keeps waiting.
            while (mEvents.get() == null) {
                mEvents.wait();
            }
            return mEvents.get();
        }
    }

    /**
     * Kill this Maic instance at any time.<br>
     * After invoking this MaicService can not be resumed without reinitializing
     */
    public void destroy() {
        setEvents(null, new MaicException(new InterruptedException()));
        // Interrupts every thread in the group, both the clustering and the evaluation threads.
        mThreads.interrupt();
    }

    /**
     * Guesses the most probable location of home.<br>
     * If no location can be estimated, then the guess is null.
     */
    public synchronized Coordinate getGuessHomeLatLng() {
        return mGuessHomeLocation;
    }

    /**
     * The preferences file is named after the class and is private to the app.
     */
    private SharedPreferences getSharedPrefs() {
        return mContext.getApplicationContext()
                .getSharedPreferences(MaicService.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Home location was entered by the user and is <u>invariant</u> to recluster() operations<br>
     * Get the current home location, null means not set.
     */
    public synchronized Coordinate getHomeLocation() {
        SharedPreferences sharedPrefs = getSharedPrefs();

        // Only both keys together count as a home location, so the 0 defaults are never returned.
        if (sharedPrefs.contains(PREF_HOME_LAT) && sharedPrefs.contains(PREF_HOME_LNG)) {
            double lat = sharedPrefs.getFloat(PREF_HOME_LAT, 0L);
            double lng = sharedPrefs.getFloat(PREF_HOME_LNG, 0L);

            return new Coordinate(lat, lng);
        }
        return null;
    }

    /**
     * The name
     *
     * @return the user-specified name or null if not existent
     */
    public synchronized String getHomeLocationName() {
        return getSharedPrefs().getString(PREF_HOME_NAME, null);
    }

    /**
     * Set the most prominent location of home or reset. Use both parameter null to reset.
     *
     * @param name        a user friendly String to refer to home
     * @param maicLatLong might be null, then the stored coordinates are removed
     */
    public synchronized void setHomeLocation(String name,
                                             LatLng maicLatLong) {
        SharedPreferences sharedPreferences = getSharedPrefs();

        // Both null clears everything. Otherwise each part is written or removed on its own, so a
        // null name with coordinates removes only the name.
        if (name == null && maicLatLong == null) {
            // reset home location
            sharedPreferences.edit()
                    .remove(PREF_HOME_NAME)
                    .remove(PREF_HOME_LAT)
                    .remove(PREF_HOME_LNG)
                    .commit();
        } else {
            // only update set params
            if (name != null) {
                sharedPreferences.edit().putString(PREF_HOME_NAME, name).commit();
            } else {
                sharedPreferences.edit().remove(PREF_HOME_NAME).commit();
            }

            if (maicLatLong != null) {
                // Stored as float because preferences hold no doubles. This keeps about seven
                // significant digits, e.g. 52.123456789 is read back as roughly 52.12346.
                sharedPreferences.edit()
                        .putFloat(PREF_HOME_LAT, (float) maicLatLong.latitude)
                        .putFloat(PREF_HOME_LNG, (float) maicLatLong.longitude)
                        .commit();
            } else {
                sharedPreferences.edit()
                        .remove(PREF_HOME_LAT)
                        .remove(PREF_HOME_LNG)
                        .commit();
            }
        }


        // reset name cache either way
        recluster(true);
    }
}
