package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.appsetup.SetupProgress;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;

import std.services.Services;

/**
 * The start screen: the pages of the products, opened at the page the user saw last. Choosing a
 * tile shows the chosen state in place of the pages; the back key goes back through the chosen
 * states to the pages, and from there leaves the screen.
 */
public class UIS_MainStart extends AbsUIS<UIController, ActivityCeweFotowelt> {

    private static volatile UIS_MainStart sInstance;

    private ViewContext mViewContext;
    private View mShown;

    public UIS_MainStart(UIController controller) {
        super(controller, UIS_MainStart.class.getName());
        sInstance = this;
        SetupProgress.stopOperation();
        // the products are known once the article data is up to date
        Services.runOnce(controller.getActivity(), ServiceStartScreenCategories.class, categories -> {
            mViewContext = new ViewContext(controller, this, categories.getProducts());
            UtilActionbar.setMain(mViewContext, true);
            final ISelectionState state = UtilSelectionState.loadSelectionState(mViewContext);
            if (state != null) {
                show(new ViewFull_Products(mViewContext, state));
            }
        });
    }

    /**
     * Made again from the back stack, when the user goes back to the start screen; it keeps no
     * state of its own.
     */
    public UIS_MainStart(UIController controller, Bundle state) {
        this(controller);
    }

    /**
     * @return the start screen shown last, null before there was one
     */
    public static UIS_MainStart getInstance() {
        return sInstance;
    }

    /**
     * @return the view context of the start screen, null until its products are known
     */
    public ViewContext getViewContext() {
        return mViewContext;
    }

    /**
     * Shows the chosen state's full view in place of what is shown.
     */
    public void showState(ISelectionState state) {
        main.run(() -> show(state.createFullView(mViewContext)));
    }

    private void show(View view) {
        mShown = view;
        setContentView(view);
    }

    /**
     * The shown view handles the key first (going back to the state before); a product page
     * leaves it to the screen, which goes back to the screen before.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        final View shown = mShown;
        if (shown instanceof BackbuttonListener && ((BackbuttonListener) shown).onClickBackButton()) {
            return true;
        }
        return super.dispatchBackButtonClick();
    }

    @Override
    protected void release() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.release();
    }
}
