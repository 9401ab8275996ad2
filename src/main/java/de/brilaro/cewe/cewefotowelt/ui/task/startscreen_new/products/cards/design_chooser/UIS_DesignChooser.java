/*
 * A UI state that hosts one ViewDesignChooser for a design category and an article. It can be
 * built directly from arguments or restored from a Bundle written by onSaveInstanceState. That
 * Bundle stores the category, the article number and the format flag under the keys "category",
 * "artId" and "chooseFormat". Both constructors end in init, which records the values, sets the
 * background, tells the action bar not to count in layout and adds the chooser view.
 * releasePriorStateChange turns that action bar setting back on when the state is left. Layout,
 * measuring and back presses are passed straight to the chooser.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.UtilCard;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.dlp.DLCManager;

public class UIS_DesignChooser<UICtrl extends UIController<?>, Activity extends WDYActivity>
        extends AbsUIS<UICtrl, Activity> {

    /**
     * Null until init runs. On the restore path init runs later, so onLayout and onMeasure check
     * for null.
     */
    ViewDesignChooser mViewDesignChooser;
    DesignCategory mCategory;
    int mArticle;
    boolean mNeedToChooseFormat;

    public UIS_DesignChooser(UICtrl controller, String name, DesignCategory category, int artNr,
                             ArticleProvider artcileProvider, DLCManager dlcManager, boolean needToChooseFormat, ViewDesignChooser.IProjectDataProvider projectCreationProvider, View... views) throws SwitchingException {
        super(controller, name, views);

        init(controller, category, artNr, artcileProvider, dlcManager, needToChooseFormat, projectCreationProvider);
    }

    /**
     * Restores from a saved Bundle. Values and resources are read inside the runnable given to
     * WaitingDialog.forRunnable, and init, which creates views, is run through main.runNow.
     */
    public UIS_DesignChooser(final UICtrl controller, final Bundle savedInstanceState) throws SwitchingException {
        super(controller, UIS_DesignChooser.class.getName());

        WaitingDialog.forRunnable(getContext(), false, null, () -> {
            try {
                mCategory = UtilBundle.unmarshallFrom(savedInstanceState, "category", DesignCategory.class);
                mArticle = savedInstanceState.getInt("artId");
                mNeedToChooseFormat = savedInstanceState.getBoolean("chooseFormat");
                ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
                DLCManager dlcManager = AbsApplicationCewe.getCeweResources(getContext()).getDlcManager();
                // The controller is cast to the app's own UIController type that
                // DefaultProjectDataProvider takes, so a controller of another type fails here
                // with a ClassCastException.
                ViewDesignChooser.IProjectDataProvider projectDataProvider = new UtilCard.DefaultProjectDataProvider((de.brilaro.cewe.cewefotowelt.ui.UIController) controller, dlcManager, mArticle, controller.getContext());
                main.runNow(() -> {
                    init(controller, mCategory, mArticle, articleProvider, dlcManager, mNeedToChooseFormat, projectDataProvider);
                });
            } catch (InterruptedException e) {
                //do nothing
            }
        });
    }

    private void init(UICtrl controller, DesignCategory category, int artNr, ArticleProvider artcileProvider, DLCManager dlcManager, boolean needToChooseFormat, ViewDesignChooser.IProjectDataProvider projectCreationProvider) {
        mCategory = category;
        mArticle = artNr;
        mNeedToChooseFormat = needToChooseFormat;

        setBackgroundColor(0xFF646464, false);

        // The chooser offsets its own content by the toolbar height, so the action bar is kept out
        // of this state's layout.
        controller.getActionbarConfigurator().setRespectInLayout(false).apply();

        // The back listener goes one level up and reports the press as handled.
        addView(mViewDesignChooser = new ViewDesignChooser(controller, category, artNr, artcileProvider, dlcManager, needToChooseFormat, () -> {
            goBackUpAction();
            return true;
        }, projectCreationProvider));
    }

    /**
     * The keys and value types must match the ones the restoring constructor reads.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle b = new Bundle();
        UtilBundle.marshallInto(b, "category", mCategory);
        b.putInt("artId", mArticle);
        b.putBoolean("chooseFormat", mNeedToChooseFormat);

        return b;
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mViewDesignChooser != null) {
            mViewDesignChooser.layout(l, t, r, b);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mViewDesignChooser != null) {
            mViewDesignChooser.measure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    @Override
    protected boolean releasePriorStateChange(final Runnable onPriorStateChangeReleased) {
        UICtrl controller = getController();
        // Undoes the setting made in init, so the following state lays out around the action bar
        // again.
        controller.getActionbarConfigurator().setRespectInLayout(true).apply();

        return false;
    }

    @Override
    protected void release() {
        super.release();

    }

    @Override
    public boolean dispatchBackButtonClick() {

        // The chooser first closes an open enlarged image; otherwise it calls the goBackUpAction
        // listener set in init. The press is reported as handled in both cases.
        if (mViewDesignChooser.dispatchBackButtonClick()) {
            return true;
        }

        return true;
    }

}
