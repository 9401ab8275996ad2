/*
 * Builds the shopping cart screen: a cart list view above a bottom bar, placed in a frame that
 * fills the screen. The constructor sets up the action bar, looks up the workspace and resources,
 * creates a project checker and connects the list's action and cart-state callbacks back to this
 * screen, so that cart changes rebuild the list through update(). Checkout can start from the
 * bottom bar's Next button, the list's checkout callback or the navigation listener. It runs the
 * project check under a waiting dialog, and only when the check passes does it commit the cart,
 * log the start of the order in the background and move on to express checkout. Back always
 * returns to the previous screen.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Führt die Shoppingcart-Anzeige auf, die im View {@link ViewShoppingCartNew} realisiert ist
 * @param <UICtrl> der UIController, in welchem das dargestellt werden soll
 * @param <Act> der jeweilige Actvitytyp
 */
public class UIS_Shoppingcart<UICtrl extends UIController<?>, Act extends AbsActivityCewe<? extends AbsApplicationCewe>> extends AbsUIS<UICtrl, Act> {
    /**
     * Also supplies the width, height and default orientation used in layout.
     */
    private UICtrl mController;
    private ViewRaisedButtonBottomBar mViewBottomActionBar;
    private LayoutFrame mViewContent;
    /**
     * Re-initialised with the current cart on every call to update().
     */
    private ViewShoppingCartNew mViewShoppingCart;
    /**
     * Kept so that onLayout can set the bottom margin after the view has been attached.
     */
    private RelativeLayout.LayoutParams mShoppingCartLayoutParams;
    private CWWorkspace mWorkspace;
    private CWResources mResources;
    /**
     * Created lazily; see getCartNavigationListener.
     */
    private CartNavigationListener mCartNavigationListener;
    private ShoppingCartProjectChecker mShoppingCartProjectChecker;

    /**
     * simplest c'tor
     * @param c ein Cross-Activity-Controller
     */
    public UIS_Shoppingcart(UICtrl c) throws SwitchingException {
        super(c, "startscreen");
        setBackgroundColor(c.getDefaultColorBackground(),false);

        String title = getRString(R.string.nav_shoppingcart);
        Log.w(UIS_Shoppingcart.class, "Setting ActionBarCustomViewTitle from AbsUISShoppingcart! (Title: "+title+")");
        UIController.CWActionbarConfigurator actionbar = getActionbarConfigurator();
        // the bar shows the cart's own title and side menu, none of the screen before (an editor's next)
        actionbar.clear();
        actionbar.setTitle(R.string.nav_shoppingcart);
        actionbar.setRespectInLayout(true);
        enableSideMenu(actionbar);
        actionbar.apply();

        mViewContent = new LayoutFrame(getContext());
        // All content goes into this frame, and setContentView replaces the frame's child.
        addView(mViewContent);
        c.getCEWE().getModule(CWMAnalytics.class).getAnalytics().setActiveScreen(UIS_Shoppingcart.class.getSimpleName(), c.getActivity());

        mWorkspace = c.getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace();
        mResources = c.getCEWE().getModule(CWMResources.class).getFactory();
        mController = c;
        // The checker's abstract hooks simply forward to this screen's own methods.
        mShoppingCartProjectChecker = new ShoppingCartProjectChecker() {
            @Override
            protected void onFailure() {
                goBackToPriorUIState();
            }

            @Override
            protected void updateView() {
                UIS_Shoppingcart.this.update();
            }

            @Override
            protected Map<String, Object> getTransientStorage() {
                return UIS_Shoppingcart.this.getTransientStorage();
            }

            @Override
            protected void openWorkspaceProject(CWWorkspace workspace, String contentId) {
                UIS_Shoppingcart.this.openWorkspaceProject(workspace, contentId);
            }
        };
        // setupCartView must run before update(), which calls init on the list view that
        // setupCartView creates.
        setupCartView();
        update();

        // The analytics event is sent on a forked thread so the constructor does not wait for it,
        // and interrupts on that thread are ignored.
        Forked.forkRunIgnoreInterrupt(()->{AbsApplicationCewe.getAnalytics(mContext).eventOnShoppingCartEntered();});

    }

    /**
     * C'tor that takes a project as well
     * @param c the uicontroller
     * @param project the project, it is not used
     */
    public UIS_Shoppingcart(UICtrl c ,  Project project) throws SwitchingException {
        // The project is not used, and the screen always shows the whole cart.
        this(c);

    }

    /**
     * C'tor with which the cart is made again from the back stack (e.g. back from the projects)
     * @param c the uicontroller
     * @param state the saved state, it is not used
     */
    public UIS_Shoppingcart(UICtrl c, Bundle state) throws SwitchingException {
        // The state is not used, and the screen rebuilds itself from the current cart.
        this(c);
    }

    @Override
    public boolean dispatchBackButtonClick() {
        Log.d(UIS_Shoppingcart.class, "### dispatchBackButtonClick(): ");
        goBackToPriorUIState();
        // Returning true marks the back press as handled here.
        return true;
    }

    /**
     * Initializes the cart view with the current cart
     */
    public void update(){
        // The cart is read fresh on every call and passed in together with the shared navigation
        // listener.
        mViewShoppingCart.init(this.mController, mWorkspace, this.mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart(), getCartNavigationListener());
    }

    /**
     * Setting up the viewShoppingCart ad the viewRaisedButtonBottomBar
     */
    private void setupCartView() {
        mViewShoppingCart = new ViewShoppingCartNew(getContext());
        mViewShoppingCart.setProjectActionCallback(new ShoppingCartProjectActionCallback(mController, mWorkspace) {
            @Override
            protected void update() {
                UIS_Shoppingcart.this.update();
            }

            @Override
            protected boolean isDisappearingOrDisappeared() {
                return UIS_Shoppingcart.this.isDisappearingOrDisappeared();
            }

            @Override
            protected void openWorkspaceProject(CWWorkspace workspace, String contentId) {
                UIS_Shoppingcart.this.openWorkspaceProject(workspace, contentId);
            }
        });
        mViewShoppingCart.setCartStateCallback(new CartStateCallback()
        {
            @Override
            public void onCartEmpty()
            {
                // When the cart is empty, the list is cleared and a message is shown. Any
                // dismissal of that message, including its single button, switches back to the
                // start screen.
                mViewShoppingCart.removeAllViews();
                DialogBuilderFactory.getInstance()
                        .newDialogBuilderMessage(getContext())
                        .setMessage(R.string.sc_cartisempty)
                        .addButton(R.string.tostartscreen, new OnClickListener()
                        {
                            @Override
                            public void onClick(Dialog dialog)
                            {
                                dialog.dismiss();
                            }
                        }).setOnDismissListener(new Dialog.ListenerOnDismiss<DialogMessage>() {
                    @Override
                    public void onDismiss(DialogMessage dialog, boolean cancel) {
                        ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, getController());
                    }
                }).create().show();

            }

            @Override
            public void onCheckout() {
                // the total's Checkout goes the way of the bottom bar's Next
                checkout();
            }
        });



        mViewBottomActionBar = new ViewRaisedButtonBottomBar(getContext());

        // The Next button and the price area do the same as the listener: start checkout and add a
        // product.
        mViewBottomActionBar.setNextButtonClickListener(v -> checkout());
        mViewBottomActionBar.setPriceViewClickListener(v -> getCartNavigationListener().onAddProduct());
        // The price area shows a link text for adding products instead of a price.
        mViewBottomActionBar.setPriceText(getContext().getString(R.string.ec_basket_add_products));
        mViewBottomActionBar.setPriceViewTextColor(R.color.href);

       mViewBottomActionBar.show();
        mShoppingCartLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewShoppingCart.setLayoutParams(mShoppingCartLayoutParams);

        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams actionBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar is anchored to the bottom of the layout on top of the list, which fills the
        // parent.
        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(mViewShoppingCart);
        layout.addView(mViewBottomActionBar, actionBarParams);
        setContentView(layout);
    }

    protected void enableSideMenu(UIController.CWActionbarConfigurator ab) {
        // Subclasses can override this to install a different side menu.
        ab.enableSideMenu(getStandardSideMenu(true));
    }

    public interface CartNavigationListener {
        /**
         * navigates to checkout
         */
        void onGoToCheckout();

        /**
         * navigates to start menu
         */
        void onAddProduct();

    }

    /**
     * Builds the CartNavigationListener and returns it
     * @return the CartNavigationListener
     */
    public CartNavigationListener getCartNavigationListener() {
        // Built on the first request and then reused by update() and the bottom bar.
        if (mCartNavigationListener == null) {
            mCartNavigationListener = new CartNavigationListener() {
                @Override
                public void onGoToCheckout() {
                    checkout();
                }

                @Override
                public void onAddProduct() {
                    ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, getController());
                }
            };
        }
        return mCartNavigationListener;
    }

    /**
     * Führt auf, was beim Klick auf den "Weiter"-Button benötigt wird
     */
    private void checkout() {
        // The check runs as the waiting dialog's progress runnable, which also feeds the progress
        // callback.
        WaitingDialog.forProgressRunnable(getContext(), true, getContext().getString(R.string.check_project), progressCallback -> {
            try {
                LoggerFactory.getLogger("TESTING").info("GOING TO CHECKOUT");
                if (mShoppingCartProjectChecker.checkProjects(getContext(), progressCallback)) {
                    // If the check returns false, checkout ends and the cart screen stays.
                    main.runNow(this::goToCheckOut);
                }
            } catch (InterruptedException e) {

            }
        });
    }

    private void goToCheckOut() {
        logToFirebaseOrderProcessStart();
        // The cart is committed before the express checkout screen is set as the next state.
        getCEWE().getModule(CWMCart.class).commit();
        setGoingForward(() -> new UIS_CheckoutExpress<>(getController(), true));
    }

    private void logToFirebaseOrderProcessStart() {
        // Runs on a forked thread, and any exception raised while building the models or tracking
        // the event is only logged there, so it does not reach checkout.
        Forked.fork( () -> {
            PricelistPriceProvider priceProvider = new PricelistPriceProvider(getContext(), mWorkspace);
            try {
                LoggerFactory.getLogger("TESTING").info("Starting the try to log to firebase");
                // The price provider is used here only to turn the cart into project models, from
                // which the article categories for the event are derived.
                List updateprojectModels = new ArrayList<>(priceProvider.createProjectModels(
                        getCEWE().getModule(CWMCart.class).getCartmanager().getCart()));

                List<String> articlecategories = new ArrayList<>(UtilArticles.getArticleCategories(getContext(), updateprojectModels));
                LoggerFactory.getLogger("TESTING").info("articlecategoreis.size: "+articlecategories.size());
                CampaignManager.getInstance(getContext()).track().orderprocess_begin(articlecategories);
            } catch (Exception e) {
                LoggerFactory.getLogger(UIS_Shoppingcart.class).info("Could not log Firebase-Event", e);

            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l and r arguments are ignored: the frame spans the controller's full width and runs
        // from t down to the controller's height.
        int right = mController.getWidth();
        int bottom = mController.getHeight();
        int bottomBarHeight = mViewBottomActionBar.getHeight();
        // The margin keeps the list clear of the bottom bar. Before the bar has been measured its
        // height is 0, so no margin is applied.
        mShoppingCartLayoutParams.setMargins(0, 0, 0, bottomBarHeight);
        mViewContent.layout(0, t, right, bottom);
    }

    @Override
    public void onMeasure(int wspec, int hspec) {
        // Only the frame is measured, with the given specs passed on unchanged.
        mViewContent.measure(wspec, hspec);
    }

    public void setContentView(View v) {
        // Replaces whatever the frame held with v at full size.
        mViewContent.switchView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), false);
    }

    @Override
    protected void release() {
        super.release();
    }

    @Override
    public int getScreenOrientation() {
        // The screen keeps the controller's default orientation.
        return mController.getScreenOrientationDefault();
    }

    @Override
    public String getName() {
        return "shoppingcart";
    }

    @Override
    protected boolean releasePriorStateChange(Runnable onFinished) {
        return false;
    }
}
