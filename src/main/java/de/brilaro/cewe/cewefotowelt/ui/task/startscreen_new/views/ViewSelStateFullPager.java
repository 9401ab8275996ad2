/*
 * Shows the sibling selection states of the current state as swipeable pages under a navbar.
 * init() forks a thread that first stops any previous init thread, then loads the siblings. On the
 * main thread it then attaches a page listener and an adapter, and jumps to the current state's
 * index. Each page view is tagged with its index, which the listener and back handling use to find
 * it. Selecting a page updates and persists the state, notifies a ViewSelStateChoicePage, clears
 * the saved hierarchy state and tracks the product page type. A static field exposes one
 * registered pager, which is cleared when that instance detaches.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewNavbarAndPager;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewPager2;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;

import java.util.List;

import org.slf4j.LoggerFactory;

public class ViewSelStateFullPager extends AbsViewSelState<ISelectionState>{

    private ViewNavbarAndPager mContent;
    private List<ISelectionState> mStates;
    /**
     * Set by the first instance created while it is null; a later pager does not replace it until
     * the registered one detaches.
     */
    private static ViewSelStateFullPager sCurrentPager;
    SparseArray<Parcelable> mSavedState;
    /**
     * Thread started by the latest init(); the next init() kills it before doing its own work.
     */
    Thread mInitThread;

    public ViewSelStateFullPager(ViewContext context, ISelectionState state) {
        super(context, state);
        init();
    }

    private void init() {

        if (sCurrentPager == null)
        {
            sCurrentPager = this;
        }

        mContent = new ViewNavbarAndPager(getContext());

        setBackground(getContext().getResources().getDrawable(R.drawable.default_structured_background));
        mContent.getNavbar().setSmoothScroll(false);
        mContent.getPager().setOffscreenPageLimit(1);

        addView(mContent);

        // stop a previous init thread before starting a new one
        final Thread previousInitThread = mInitThread;
        mInitThread = Forked.fork(() -> {

            try {
                // If interrupted while stopping the previous thread, this init gives up without
                // attaching anything.
                Interrupt.killThread(previousInitThread);
            } catch (InterruptedException e) {
                return;
            }

            // States load on the init thread; the listener and adapter are attached on the main
            // thread. The post is made there too: one made here, while the main thread attaches
            // the view, can fall between the view's queues and never run.
            final List<ISelectionState> states = getStates();
            main.run(() -> post(() -> {

                mContent.getPager().addOnPageChangeListener(new ViewPager2.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        // The position indexes the same states list the adapter uses, so page i is
                        // always states.get(i).
                        final ISelectionState selected = states.get(position);
                        setState(selected);
                        UtilSelectionState.saveSelectionState(ViewSelStateFullPager.this.getContext(), selected);

                        // Pages are tagged with their index in getView, which lets the selected
                        // page's view be found among this view's descendants.
                        final View v = findViewWithTag(position);
                        if (v instanceof ViewSelStateChoicePage)
                        {
                            ((ViewSelStateChoicePage) v).onSelected();
                        }

                        // A page change discards any saved hierarchy state, so a later popState()
                        // returns null.
                        setSavedState(null);
                        CampaignManager campaignManager = CampaignManager.getInstance(ViewSelStateFullPager.this.getContext());
                        campaignManager.track().showProducts(selected.getProduct().getPageType());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                mContent.setAdapter(new AbstractContentPageFactory() {

                    @Override
                    protected View getView(int i) {

                        final ISelectionState sel = states.get(i);
                        View pageView = initPageView(sel);
                        pageView.setTag(i);

                        return pageView;
                    }

                    @Override
                    public String getTitle(int i) {

                        return initPageTitle(states.get(i));
                    }

                    @Override
                    public int getCount() {

                        return states.size();
                    }
                });

                try
                {
                    // indexOf gives -1 when the current state is not among its siblings; a
                    // NullPointerException here is logged rather than thrown.
                    mContent.getPager().setCurrentItem(states.indexOf(getState()), false);
                }
                catch (java.lang.NullPointerException e)
                {
                    LoggerFactory.getLogger(getClass()).error("Setup actionbar failed", e);
                }

            }));
        });

    }

    public void switchToPage(int pageIndex) {
        mContent.getPager().setCurrentItem(pageIndex);
    }

    /**
     * Captures this view hierarchy into a new array and keeps it until popState() or
     * setSavedState() replaces it.
     */
    public SparseArray<Parcelable> saveState() {
        mSavedState = new SparseArray<>();
        saveHierarchyState(mSavedState);
        return mSavedState;
    }

    public void setSavedState(SparseArray<Parcelable> savedState) {
        mSavedState = savedState;
    }

    /**
     * Hands the saved state out once; a second call returns null.
     */
    public SparseArray<Parcelable> popState() {
        SparseArray<Parcelable> result = mSavedState;
        mSavedState = null;
        return result;
    }

    protected View initPageView(ISelectionState s) {

        return s.createChoiceView(getViewContext());
    }

    protected String initPageTitle(ISelectionState s) {

        return s.getPageTitle(getViewContext());
    }

    public final ViewNavbarAndPager getContent() {

        return mContent;
    }


    public final List<ISelectionState> getStates() {

        if (mStates == null) {
            mStates = initStates();
        }
        return mStates;
    }

    protected List<ISelectionState> initStates() {

        return UtilSelectionState.getSiblings(getViewContext(), getState());
    }

    @Override
    public boolean onClickBackButton() {

        // The current page is found through its index tag; back counts as consumed only if that
        // page implements BackbuttonListener and returns true, and otherwise the superclass
        // handles it.
        final View v = mContent.getPager().findViewWithTag(mContent.getPager().getCurrentItem());
        boolean consumed = false;
        if (v instanceof BackbuttonListener)
        {
            consumed = ((BackbuttonListener) v).onClickBackButton();
        }

        return consumed ? true : super.onClickBackButton();
    }

    @Override
    public void setup() {

        // Rebuilds the pager; the new init thread kills the one stored in mInitThread, while the
        // cached mStates list is reused.
        removeAllViews();
        init();
    }

    @Override
    protected void onApplyState() {

        super.onApplyState();
        onConfigureActionbar();
    }

    public static ViewSelStateFullPager getCurrentPager() {

        return sCurrentPager;
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Clears the static reference only if this instance is the registered one.
        if (sCurrentPager == this) {
            sCurrentPager = null;
        }
    }

    public void onConfigureActionbar() {

        // The action bar's back action is bound to onClickBackButton, so the current page sees it
        // first.
        UtilActionbar.configureWithState(getViewContext(), getState(), this::onClickBackButton);
    }
}
