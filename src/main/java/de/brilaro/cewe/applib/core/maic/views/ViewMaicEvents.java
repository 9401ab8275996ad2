/*
 * Shows a list of events in a loading frame, either every event the application's service returns
 * or only those whose isMeaningful is true, using two columns when the tablet check holds and one
 * otherwise. setupEvents fetches and filters on the thread returned by ThreadUtils.switchThread,
 * then picks a mode. showOnlyTopEvents and showAllEvents hand their adapter building to mLoaded,
 * which setupEvents resets first and signals last. onLayout keeps mUseTwoColumns current and
 * rebuilds the list when it flips, while the chosen mode and list position go through
 * instance-state save and restore.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.StartscreenTilesRow;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.log.Log;
import de.brilaro.view_utils.ViewState;

import java.util.ArrayList;

public class ViewMaicEvents extends LoadingFrame
{
    /**
     * Read by the adapters at click time, so it can be set or replaced after the list is built;
     * while null, taps do nothing.
     */
    protected OnEventSelected mOnEventSelected;

    /**
     * Gate for list building: work passed to then is deferred to it, and setupEvents resets it
     * before loading and signals it once maicEvents and topEvents are filled.
     */
    protected TriggerCondition mLoaded = new TriggerCondition(main::run);

    protected ListView mList;

    /**
     * Inflated in init without being attached; switchToView puts it in place of the loading view
     * once an adapter is set.
     */
    protected View mMainLayout;

    /**
     * Column mode stored by onLayout from the tablet check and read whenever an adapter is chosen.
     */
    protected ConditionalBoolean mUseTwoColumns = new ConditionalBoolean();

    /**
     * Every event from the service, fetched once and then cached; null until the first setupEvents
     * run.
     */
    private MaicEvent[] maicEvents;
    /**
     * The entries of maicEvents whose isMeaningful is true, in the same order.
     */
    private MaicEvent[] topEvents;
    /**
     * True after showAllEvents built the list, false after showOnlyTopEvents; saved under showAll
     * and reported to OnSetupFinishedListener.
     */
    private boolean mShowAllEvents = false;

    public ViewMaicEvents(Context context)
    {
        this(context, null);
    }

    public ViewMaicEvents(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ViewMaicEvents(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the events layout without attaching it to this frame and keeps its ListView for the
     * adapters.
     */
    private void init()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        mMainLayout = layoutInflater.inflate(R.layout.view_maic_events, this, false);
        mList = mMainLayout.findViewById(R.id.list);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        boolean useTwoColumns = UIProperties.IsScreenTablet();
        Boolean previousUseTwoColumns = null;
        // Read and reset happen under the lock on mUseTwoColumns; the new value is set after the
        // lock is released.
        synchronized(mUseTwoColumns)
        {
            if(mUseTwoColumns.isSet())
            {
                try
                {
                    previousUseTwoColumns = mUseTwoColumns.get();
                }
                catch(InterruptedException e)
                {
                    Log.e(ViewMaicEvents.class, e);
                }
            }
            mUseTwoColumns.reset();
        }
        mUseTwoColumns.set(useTwoColumns);

        // The null check guards the unboxing that comparing Boolean with boolean performs.
        if(previousUseTwoColumns != null && previousUseTwoColumns != useTwoColumns)
        {
            setupEvents();
        }
    }

    /**
     * Thread of the last setupEvents run, passed back to ThreadUtils.switchThread on the next
     * call.
     */
    private Thread mSetupEvents;

    public interface OnSetupFinishedListener{
        void onSetupFinished(boolean showAll);
    }


    /**
     * Switches to the loading view, then in the worker resets mLoaded through main.ran, loads
     * events if needed, queues the matching show method and finally signals mLoaded so the queued
     * work finds the arrays filled. Synchronized so concurrent calls update mSetupEvents one at a
     * time.
     */
    public synchronized void setupEvents()
    {
        switchToLoadingView();

        mSetupEvents = ThreadUtils.switchThread(mSetupEvents, () ->
        {
            try
            {
                main.ran(() ->
                {
                    mLoaded.reset();
                });

                // Events are fetched only while maicEvents is null; later calls, including
                // rebuilds from onLayout, reuse the cached arrays.
                if(null == maicEvents)
                {
                    maicEvents = ((MaicApplication)getContext().getApplicationContext()).getMaicService().getEvents();
                    setTopEvents();
                }

                // Top events win when any exist: with 8 events of which 3 are meaningful, the list
                // starts with those 3; with none meaningful, all 8 are shown.
                if(hasTopEventsRaw())
                {
                    showOnlyTopEvents();
                }
                else
                {
                    showAllEvents();
                }

                mLoaded.signal();
            }
            catch(InterruptedException e)
            {
                Log.e(ViewMaicEvents.class, e);
            }
        });
    }

    /**
     * Queues on mLoaded the building of an adapter over topEvents, two-column when mUseTwoColumns
     * holds true, then clears mShowAllEvents and replaces the loading view with the list.
     */
    public void showOnlyTopEvents()
    {
        mLoaded.then(() ->
        {
            try
            {
                ListAdapter listAdapter;
                if(mUseTwoColumns.get())
                {
                    listAdapter = new TwoColumnsMaicEventAdapter(topEvents, this);
                }
                else
                {
                    listAdapter = new SingleColumnMaicEventAdapter(topEvents, this);
                }

                mShowAllEvents = false;
                mList.setAdapter(listAdapter);
                switchToView(mMainLayout, null);
            }
            catch(InterruptedException e)
            {
                Log.e(ViewMaicEvents.class, e);
            }
        });
    }

    /**
     * An empty result gives a zero-length array, not null; maicEvents must already be non-null.
     */
    private void setTopEvents()
    {
        ArrayList<MaicEvent> meaningfulEvents = new ArrayList<>();
        for(MaicEvent maicEvent : this.maicEvents)
        {
            if(maicEvent.isMeaningful())
            {
                meaningfulEvents.add(maicEvent);
            }
        }
        topEvents = meaningfulEvents.toArray(new MaicEvent[0]);
    }

    /**
     * Checks the array as it stands, without waiting on mLoaded; false when topEvents is null or
     * empty.
     */
    private boolean hasTopEventsRaw(){
        return topEvents != null && topEvents.length != 0;
    }

    /**
     * Calls mLoaded.awaitUninterruptibly before reading topEvents and fills it if still null, so
     * the answer refers to loaded data.
     */
    public boolean hasTopEvents()
    {
        mLoaded.awaitUninterruptibly();
        if(topEvents == null){
            setTopEvents();
        }

        return hasTopEventsRaw();
    }

    /**
     * Like showOnlyTopEvents but over every event, and it sets mShowAllEvents to true.
     */
    public void showAllEvents()
    {
        mLoaded.then(() ->
        {
            try
            {
                ListAdapter listAdapter;
                if(mUseTwoColumns.get())
                {
                    listAdapter = new TwoColumnsMaicEventAdapter(maicEvents, this);
                }
                else
                {
                    listAdapter = new SingleColumnMaicEventAdapter(maicEvents, this);
                }

                mShowAllEvents = true;
                mList.setAdapter(listAdapter);
                switchToView(mMainLayout, null);
            }
            catch(InterruptedException e)
            {
                Log.e(ViewMaicEvents.class, e);
            }
        });
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // Keys super and showAll, and the list state stored by ViewState, are what
        // onRestoreInstanceState reads back.
        bundle.putParcelable("super", super.onSaveInstanceState());
        ViewState.save(mList, bundle);
        bundle.putBoolean("showAll", mShowAllEvents);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Expects the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        mShowAllEvents = bundle.getBoolean("showAll");
        // The mode is reapplied after loading: showAll restores the full list, otherwise the top
        // list only when top events exist; if neither applies, the list keeps what setupEvents
        // chose.
        mLoaded.then(() ->
        {
            if(mShowAllEvents){
                showAllEvents();
            }else if(hasTopEvents()){
                showOnlyTopEvents();
            }

            //we want to restore the list state *after* the list contents are displayed
            main.runLater(() ->
            {
                ViewState.restore(mList, bundle);
            });
        });
    }

    public void setOnEventSelected(OnEventSelected onEventSelected)
    {
        mOnEventSelected = onEventSelected;
    }

    /**
     * The listener call is deferred to mLoaded and reports mShowAllEvents as it stands when that
     * deferred work runs.
     */
    public void onSetupFinished(OnSetupFinishedListener setupFinishedListener)
    {
        mLoaded.then(()->{
            setupFinishedListener.onSetupFinished(mShowAllEvents);
        });
    }

    public boolean isShowAllEvents()
    {
        return mShowAllEvents;
    }

    public interface OnEventSelected
    {
        void onEventSelected(MaicEvent event);
    }

    /**
     * Wraps a single-column adapter and packs its events two per row, so row p shows event indexes
     * 2p and 2p+1.
     */
    private static class TwoColumnsMaicEventAdapter implements ListAdapter
    {
        SingleColumnMaicEventAdapter singleColumnAdapter;

        public TwoColumnsMaicEventAdapter(MaicEvent[] events, ViewMaicEvents eventsView)
        {
            singleColumnAdapter = new SingleColumnMaicEventAdapter(events, eventsView);
        }

        @Override
        public int getCount()
        {
            // Rounds up: 5 events give (5+1)/2 = 3 rows, the last with only a left tile.
            return (singleColumnAdapter.getCount() + 1) / 2;
        }

        @Override
        public boolean isEmpty()
        {
            return singleColumnAdapter.isEmpty();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns only the row's left event.
            return singleColumnAdapter.getItem(2 * position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows can be cast to StartscreenTilesRow because this adapter reports a
            // single view type.
            StartscreenTilesRow row = (StartscreenTilesRow)convertView;
            ViewMaicEvent left;
            ViewMaicEvent right;
            if(row == null)
            {
                row = new StartscreenTilesRow(parent.getContext());
                // Tile height is four thirds of the list height, and its ratio to the width sets
                // the row weights: a list 900 px tall and 1600 px wide gives 1200/1600 = 0.75 for
                // columns and 0.25 for paddings.
                float height = 4F / 3F * parent.getHeight();
                float width = parent.getWidth();
                float factor = height / width;
                row.setColumnsWeight(factor);
                row.setPaddingsWeight(1F - factor);
                left = null;
                right = null;
            }
            else
            {
                // Both tiles are taken out of the recycled row before rebinding so they can be
                // attached to it again.
                left = (ViewMaicEvent)row.getLeftSideView();
                right = (ViewMaicEvent)row.getRightSideView();
                row.setLeftSide(null, null);
                row.setRightSide(null, null);
            }
            left = singleColumnAdapter.getView(2 * position, left, row);
            row.setLeftSide(left, left.getLayoutParams());
            int rightPosition = 2 * position + 1;
            // For row 2 of 5 events, rightPosition is 5, which is not below 5, so the right side
            // stays empty.
            if(rightPosition < singleColumnAdapter.getCount())
            {

                right = singleColumnAdapter.getView(rightPosition, right, row);
                row.setRightSide(right, right.getLayoutParams());
            }
            else
            {
                row.setRightSide(null, null);
            }
            return row;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {

        }
    }

    /**
     * Binds one ViewMaicEvent per event and reuses a recycled view when one is passed in.
     */
    private static class SingleColumnMaicEventAdapter implements ListAdapter
    {
        MaicEvent[] events;
        ViewMaicEvents eventsView;

        public SingleColumnMaicEventAdapter(MaicEvent[] events, ViewMaicEvents eventsView)
        {
            this.events = events;
            this.eventsView = eventsView;
        }

        @Override
        public int getCount()
        {
            return events.length;
        }

        @Override
        public boolean isEmpty()
        {
            return (events == null) || (events.length == 0);
        }

        @Override
        public MaicEvent getItem(int position)
        {
            return events[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public ViewMaicEvent getView(int position, View convertView, ViewGroup parent)
        {
            ViewMaicEvent view = (ViewMaicEvent)convertView;
            if(view == null)
            {
                view = new ViewMaicEvent(parent.getContext());
            }

            view.setEvent(events[position]);

            // Padding and click listener are set on every bind, since a recycled view still
            // carries those of its previous position.
            int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(v ->
            {

                // The listener is looked up when the tap happens, and the captured position picks
                // the event bound in this call.
                OnEventSelected listener = eventsView.mOnEventSelected;
                if(listener != null)
                {
                    listener.onEventSelected(events[position]);
                }
            });
            return view;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {

        }
    }
}
