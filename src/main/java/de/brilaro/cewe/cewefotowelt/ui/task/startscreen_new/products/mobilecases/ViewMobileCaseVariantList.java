/*
 * Shows the variants of a mobile-case category as a list, showing a loading view until the layout
 * and adapter are ready. init() inflates the layout off the main thread and signals mLoaded, and
 * setCaseData() waits for that signal on a worker thread before it builds an adapter and shows the
 * layout, so setCaseData may be called before inflation has finished. A generation counter, raised
 * by each setCaseData call, lets adapter errors from replaced data be dropped. mErrorLock keeps at
 * most one error dialog open; the dialog's retry reloads the same data and its cancel navigates
 * back.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;
import de.brilaro.core.concurrent.TriggerCondition;

import org.slf4j.LoggerFactory;

import std.concurrent.FlatLock;

public class ViewMobileCaseVariantList extends LoadingFrame implements BackbuttonListener{
    CaseStateCategory mCaseData;
    View mLayout;
    RecyclerView mList;
    /**
     * Raised on every setCaseData call; each adapter compares the value it captured with this one
     * to tell whether it still belongs to the current data.
     */
    int mGeneration;
    /**
     * Signaled once the layout, list and disclaimer views exist; onMeasure and the setCaseData
     * worker both depend on it, and onConfigurationChanged resets it before inflating again.
     */
    TriggerCondition mLoaded = new TriggerCondition();
    TextView mDisclaimer;
    ViewContext mViewContext;
    ViewThreads mViewThreads = new ViewThreads(this);

    //ensure that there is only one error Dialog at the time!
    FlatLock mErrorLock = new FlatLock();

    public ViewMobileCaseVariantList(ViewContext context) {
        super(context.getContext());
        mViewContext = context;
        init();
    }


    protected void init() {
        final Context context = getContext();
        // Sends the action bar's up action to the same back handling as the back button.
        mViewContext.getActionbarConfigurator().setHierarchyUpAction(item -> ViewMobileCaseVariantList.this.onClickBackButton());
        UIController.asyncViewInitAtRuntime(this.mViewThreads.threadGroup, this, () -> {
            try {
                // attachToRoot is false, so the inflated layout is not added here; it is handed to
                // switchToView later.
                mLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_mobilecase_variant_list, ViewMobileCaseVariantList.this, false);
                mList = mLayout.findViewById(R.id.list);
                mDisclaimer = mLayout.findViewById(R.id.disclaimer);
                final String disclaimer = PriceDisclaimer.getPriceDisclaimer(context, PriceDisclaimer.DisclaimerType.NORMAL, true);
                main.runNow(() -> mDisclaimer.setText(disclaimer));
                // Signaled only after the views are looked up and the disclaimer text is handed to
                // the main thread.
                mLoaded.signal();
            } catch(InterruptedException ie) {
                //Ignore
            }
        });
    }


    public synchronized void setCaseData(CaseStateCategory data) {
        mCaseData = data;
        // Captured by the adapter below. If setCaseData is called twice, the adapters get
        // generations 1 and 2, and an error from the first one sees mGeneration 2 and is ignored.
        final int generation = ++mGeneration;

        switchToLoadingView();



        String title = getContext().getString(R.string.mc_product_variant);
        try {
            // A failure to configure the action bar is logged and does not stop the list from
            // loading.
            UtilActionbar.configureWithTitle(UIS_MainStart.getInstance().getViewContext(), true, title, null, ViewMobileCaseVariantList.this::onClickBackButton);
        } catch( NullPointerException npe) {
            LoggerFactory.getLogger(this.getClass()).error("Could not configure actionbar!", npe);
        }

        mViewThreads.switchThreadIgnoreInterrupt(() -> {


            // Blocks the worker until init has produced mList and mLayout.
            mLoaded.await();


            AdapterCaseVariants adapter = new AdapterCaseVariants(getContext(), data) {
                @Override
                protected void onError(Throwable throwable) {
                    //only report errors of the current generation
                    if (generation != mGeneration) {
                        return;
                    }
                    ViewMobileCaseVariantList.this.onError(throwable);
                }
            };

            // The adapter is set on the main thread before the layout replaces the loading view.
            mViewThreads.main(() -> {
                mList.setAdapter(adapter);
            });
            switchToView(mLayout, null);
        });
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before the signal, mList and mDisclaimer may still be null.
        if (mLoaded.isSignaled()) {
            // Sets the list's bottom padding to the disclaimer's measured height and keeps the
            // other three paddings.
            mList.setPadding(mList.getPaddingLeft(), mList.getPaddingTop(), mList.getPaddingRight(), mDisclaimer.getMeasuredHeight());
        }
    }


    @Override
    public boolean onClickBackButton() {
        // Going back builds the previous selection state from the current category data.
        SelectionStateDeinDesignCases newState = new SelectionStateDeinDesignCases(mCaseData);
        UtilSelectionState.switchToPrevChoice(mViewContext,newState);
        return true;
    }


    protected synchronized void onError(Throwable throwable) {

        // If a dialog is already open, a second error is dropped.
        if (!mErrorLock.tryLock()) {
            return;
        }
        // The first callback retries by reloading the current data, and the second navigates back;
        // both release the lock so that a later error can show a dialog again.
        Dlg.fixShowError(getContext(), true, throwable, () -> {
            setCaseData(mCaseData);
            mErrorLock.unlock();
        }, () -> {
            ViewMobileCaseVariantList.this.onClickBackButton();
            mErrorLock.unlock();
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reset before init so that onMeasure and the reload wait for the new views instead of
        // using the old ones.
        mLoaded.reset();
        switchToLoadingView();

        init();
        // Reloads the same category into the newly inflated layout.
        setCaseData(mCaseData);
    }

}
