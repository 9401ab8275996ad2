/*
 * Hosts a full-size ViewMaicEvents and ties it to the surrounding navigation. A tapped event opens
 * a ViewMaicExperienceVert, two menu items switch between all and top events, and the title and
 * menu visibility follow the list's mode. Menu and title updates wait on mFrameAvailable, which
 * setNavigation signals once it receives an IFileSelectionFrame. A home location can be picked
 * through MapActivity; the launch tag travels with the instance state so the result listener can
 * be bound again, and a confirmed location reloads the events.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.model.LatLng;

import de.obberix.maic.data.Coordinate;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.MapActivity;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.cewe.applib.core.ui.views.filepicker.IFileSelectionFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.MenuManager;
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.log.Log;
import de.brilaro.view_navigation.INavigatingContent;
import de.brilaro.view_navigation.INavigation;
import de.brilaro.view_navigation.NavigableFrame;

import java.lang.ref.WeakReference;

public class ViewMaicEventsOverview extends CoordinatorLayout implements ViewMaicEvents.OnEventSelected, ViewMaicEvents.OnSetupFinishedListener, INavigatingContent
{

    private ViewMaicEvents mContent;

    /**
     * Frame that takes titles and menus; null until setNavigation receives an IFileSelectionFrame.
     */
    private IFileSelectionFrame mFrame;

    /**
     * Gate for the work in handleMenu, signalled in setNavigation once mFrame is set.
     */
    private TriggerCondition mFrameAvailable = new TriggerCondition(Forked::forkRun);

    /**
     * Tag of a pending home-location launch; null when none is pending.
     */
    private String mHomeSelectionTag;

    private MenuManager.MenuParams mMenuItemShowAll;
    private MenuManager.MenuParams mMenuItemShowTop;

    private MaicEvent mEvent;

    /**
     * Kept in a field because setNavigation gives the navigation only a WeakReference, and without
     * a strong reference the listener could be garbage-collected.
     */
    private INavigation.INavigationTransitionListener mNavigationTransitionListener;

    public ViewMaicEventsOverview(Context context)
    {
        this(context, null);
    }

    public ViewMaicEventsOverview(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ViewMaicEventsOverview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackground(getResources().getDrawable(R.drawable.default_structured_background));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContent = new ViewMaicEvents(getContext());
        addView(mContent, layoutParams);

        // Each menu item switches the list's mode, then registers onSetupFinished again so
        // handleMenu runs after the new adapter is in place and swaps which item is visible.
        mMenuItemShowAll = new MenuManager.MenuParams(R.menu.filepicker_events_show_all)
                .addMenuItemListener(R.id.menuitem_show_all,item->{
                    mContent.showAllEvents();
                    mContent.onSetupFinished(this);
                    return true;
                });

        mMenuItemShowTop = new MenuManager.MenuParams(R.menu.filepicker_events_show_top)
                .addMenuItemListener(R.id.menuitem_show_top, item->
                {
                    mContent.showOnlyTopEvents();
                    mContent.onSetupFinished(this);
                    return true;
                });

        mNavigationTransitionListener = MenuManager.createTransitionListener(this, mMenuItemShowAll, mMenuItemShowTop);

        reloadEvents();
    }

    /**
     * The listener and the setup callback are registered before setupEvents so that the load
     * reports to this view.
     */
    private void reloadEvents(){

        mContent.setOnEventSelected(this);
        mContent.onSetupFinished(this);
        mContent.setupEvents();
    }

    @Override
    public void onEventSelected(MaicEvent event)
    {
        mEvent = event;

        ViewMaicExperienceVert experienceView = new ViewMaicExperienceVert(getContext());
        experienceView.init(mEvent);
        // A generated id lets the new view take part in Android's state saving, which skips views
        // without an id.
        experienceView.setId(View.generateViewId());

        INavigation navigation = NavigableFrame.findNavigation(this);
        navigation.forwardTo(experienceView);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // Keys super, content and homeLocationTag are read back by onRestoreInstanceState.
        UtilBundle.BundleBuilder bundleBuilder = new UtilBundle.BundleBuilder(null);
        bundleBuilder.putParcelable("super", super.onSaveInstanceState());
        bundleBuilder.putParcelable("content", mContent.onSaveInstanceState());
        bundleBuilder.putString("homeLocationTag", mHomeSelectionTag);

        return bundleBuilder.getBundle();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        mContent.onRestoreInstanceState(bundle.getBundle("content"));

        // A non-null tag means a map selection was still pending; the listener is attached to the
        // activity again under that tag so the result still reaches onHomeLocationSelected.
        final String asyncResultTag = bundle.getString("homeLocationTag");
        if(asyncResultTag != null)
        {
            ActivityLauncherFragment
                    .setListenerOf(UtilsAndroid.contextToActivity(getContext()), asyncResultTag,
                            (res, content) ->
                            {
                                onHomeLocationSelected(res, content);
                                return null;
                            });
        }
    }

    @Override
    public void onSetupFinished(boolean showAll)
    {
        handleMenu();
    }

    /**
     * Opens MapActivity preset with the stored home name and, when a coordinate is stored, its
     * position; a null coordinate passes no location. The returned tag is kept for state saving.
     */
    private void selectHomeLocation()
    {
        try
        {
            MaicService maicService = ((MaicApplication)getContext().getApplicationContext()).getMaicService();
            Coordinate coordinate = maicService.getHomeLocation();
            LatLng location = coordinate != null ? new LatLng(coordinate.getLat(), coordinate.getLon()) : null;
            Intent selectIntent = MapActivity.createIntent(
                    getContext(),
                    maicService.getHomeLocationName(),
                    location);
            mHomeSelectionTag = ActivityLauncherFragment.launchIntent(
                    UtilsAndroid.contextToActivity(getContext()), selectIntent, (res, content) ->
                    {
                        onHomeLocationSelected(res, content);
                        return null;
                    });
        }
        catch(InterruptedException e)
        {
            Log.e(ViewMaicEventsOverview.class, e.getMessage());
        }
    }

    protected void onHomeLocationSelected(Integer resultCode, Intent content)
    {
        // The pending tag is cleared whatever the result.
        mHomeSelectionTag = null;
        Bundle extras;
        // Any other result leaves the home location unchanged.
        if(Activity.RESULT_OK == resultCode){
            try
            {
                extras = content.getExtras();
                String locationName = MapActivity.getLocationName(extras);
                LatLng location = MapActivity.getLocation(extras);
                MaicService maicService = ((MaicApplication)getContext().getApplicationContext()).getMaicService();
                maicService.setHomeLocation(locationName, location);
                // The list is set up again after the new location is stored.
                reloadEvents();
            }
            catch(InterruptedException e)
            {
                Log.e(ViewMaicEventsOverview.class, e.getMessage());
            }
        }
    }


    /**
     * Runs once mFrameAvailable is signalled. With top events, only the item leading to the other
     * mode is visible: in all-events mode show_top is shown, show_all hidden and the title is the
     * all-events headline, and in top mode the reverse. Without top events both items are hidden
     * and the title is left as is.
     */
    private void handleMenu(){
        mFrameAvailable.then(()->{
            if(mContent.hasTopEvents()){
                MenuManager.setMenuItemVisibility(getContext(), mMenuItemShowTop, R.id.menuitem_show_top, mContent.isShowAllEvents());
                MenuManager.setMenuItemVisibility(getContext(), mMenuItemShowAll, R.id.menuitem_show_all, !mContent.isShowAllEvents());

                if(mContent.isShowAllEvents()){
                    mFrame.setRequestedTitle(getContext().getResources().getString(R.string.all_events_headline), true);
                }else{
                    mFrame.setRequestedTitle(getContext().getResources().getString(R.string.top_events_headline), true);
                }
            }else{
                MenuManager.setMenuItemVisibility(getContext(), mMenuItemShowTop, R.id.menuitem_show_top, false);
                MenuManager.setMenuItemVisibility(getContext(), mMenuItemShowAll, R.id.menuitem_show_all, false);
            }
        });

    }

    @Override
    public boolean isEnabled()
    {
        if(!MaicService.isMaicEnabled()){
            return false;
        }
        try
        {
            MaicService maicService = ((MaicApplication)getContext().getApplicationContext()).getMaicService();
            MaicEvent[] events = maicService.getEvents();
            return events.length > 0;
        }
        catch(InterruptedException e)
        {
            Log.e(ViewMaicEventsOverview.class, e.getMessage());
            return false;
        }
    }

    public INavigation getNavigation()
    {
        return NavigableFrame.findNavigation(this);
    }

    @Override
    public void setNavigation(INavigation navigation)
    {
        // Registered on each setNavigation call, each time wrapped in a new WeakReference.
        navigation.addNavigationTransitionListener(new WeakReference<>(mNavigationTransitionListener));
        if(navigation instanceof IFileSelectionFrame){
            mFrame = (IFileSelectionFrame)navigation;
            mFrameAvailable.signal();
        }
        // shown again (back from an event): its menus are added anew, with all their items
        handleMenu();
    }
}
