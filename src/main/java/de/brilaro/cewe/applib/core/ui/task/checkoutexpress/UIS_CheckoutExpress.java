/*
 * Runs the express checkout screen as a UI state. The constructor resets calculation caches and
 * the saved start screen selection, then builds a fresh ExpressCheckout and its parent view. It
 * wires the buy-now, view and checkout listeners, sets the content view and only then starts the
 * first update, so the first results find the listeners in place. ExpressCheckout reports
 * progress, new models, failures and login needs back through its listener. A buy press may first
 * check the upload size on mobile data, then ends in orderNow, which sends analytics and launches
 * order preparation. The unverified-data hints flag survives recreation through the instance state
 * Bundle.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.os.Bundle;
import android.view.MenuItem;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.OrderAction;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.UtilUpload;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.LoginController;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderPreparationActivity;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.slf4j.LoggerFactory;

import std.Result;

public class UIS_CheckoutExpress<
        UICtrl extends UIController<?>,
        Act extends AbsActivityCewe<? extends AbsApplicationCewe>
        >
        extends AbsUISCheckoutExpress<UICtrl, Act> {

    /**
     * Created anew for each instance of this state and destroyed in release, so a re-entered
     * checkout never shares calculation state with the one before it.
     */
    private ExpressCheckout mExpressCheckout;

    /**
     * Passed to the parent view, and saved and restored under the Bundle key
     * "showUnverifiedDataHints". A re-entered checkout always sets it to true.
     */
    private boolean mShowUnverifiedDataHints;
    private ViewExpressCheckoutParent mViewExpressCheckoutParent;

    public UIS_CheckoutExpress(UICtrl controller, boolean showUnverifiedDataHints) throws SwitchingException {
        super(controller);


        controller.getCEWE().getModule(CWMAnalytics.class).getAnalytics().setActiveScreen(UIS_CheckoutExpress.class.getSimpleName(), controller.getActivity());

        // Clears cached calculation data before the new ExpressCheckout is created below, so its
        // first update does not reuse earlier calculation results.
        controller.getCEWE().getModule(CWMXTCIService.class).getXTCI().clearCalculationRelevantCaches();
        UtilStartscreenNew.clearSavedStartScreenSelectionState(getContext());

        // Also called again later from onActionBarNeedsReset, so the title and up action can be
        // reapplied whenever the view asks.
        restoreActionBar();

        // Create a new express checkout object to start with new calculation etc.
        mExpressCheckout = new ExpressCheckout(controller, getCEWE());
        mShowUnverifiedDataHints = showUnverifiedDataHints;
        mViewExpressCheckoutParent = new ViewExpressCheckoutParent(controller, mExpressCheckout, showUnverifiedDataHints);

        //noinspection ConstantConditions
        mViewExpressCheckoutParent.getViewExpressCheckout().setOnBuyNowClickListener(new ViewExpressCheckout.BuyListener() {
            @Override
            public void onBuyNow(CartOrderpartsCalculations calculatedCart) {
                // The upload size is only checked on a mobile connection. Any other connection
                // orders at once. The size is computed as a future with a progress message
                // attached.
                if (UtilsAndroid.isConnectedMobile(mContext)) {
                    getController().getFutureManager()
                            .prepare(mExpressCheckout.getMegaBytesToUpload(calculatedCart.getOriginalCart()))
                            .setMessageObject(getRString(R.string.checkout_calculate_upload))
                            .attach()
                            .addCallback(new PostFutureCallback<UtilUpload.FileSizeUploadInfo>() {
                                @Override
                                protected void onCompleted(UtilUpload.FileSizeUploadInfo fileSizeUploadInfo) {
                                    // A null info or a total size not above 10 proceeds straight
                                    // to the order. For example, totalSize 25 shows the warning
                                    // dialog, while 8 orders without asking.
                                    if (fileSizeUploadInfo != null && fileSizeUploadInfo.totalSize > 10) {

                                        //show dialog that big cart was detected and they shd change network to do upload via wifi
                                            Dlg.buildMessage(UIS_CheckoutExpress.this.getContext())
                                                .setTitle(R.string.message_title_hint)
                                                .setMessage(getRString(R.string.error_only_mobile))
                                                .addButton(R.string.dialog_result_btn, new OnClickListener() {
                                                    @Override
                                                    public void onClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                        // Confirming proceeds with the order anyway over the
                                                        // current connection.
                                                        orderNow(calculatedCart);
                                                    }
                                                })
                                                .addButtonCancel(new OnClickListener() {
                                                    @Override
                                                    public void onClick(Dialog dialog) {
                                                        // Cancelling re-enables the buy button so the user
                                                        // can retry later, for example after switching
                                                        // networks.
                                                        mViewExpressCheckoutParent.enableBtnBuy();
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .create().show();
                                    } else {
                                        orderNow(calculatedCart);
                                    }
                                }
                            });
                } else {
                    orderNow(calculatedCart);
                }
                // Fired on every press, whichever path was taken. It runs in a forked task and
                // right away, even while the size check or the dialog is still pending.
                Forked.forkRunIgnoreInterrupt(() -> AbsApplicationCewe.getAnalytics(mContext).eventOnBuyButtonPressed());
            }
        });

        mViewExpressCheckoutParent.getViewExpressCheckout().setListener(new ViewExpressCheckout.ViewExpressCheckoutListener() {
            @Override
            public void onActionBarNeedsReset() {
                restoreActionBar();
            }

            @Override
            public void onUpdate() {
                mExpressCheckout.update();
            }

            @Override
            public void onCancelLogin() {
                dispatchBackButtonClick();
            }

            @Override
            public void reenterExpressCheckout() {

                // Switches forward to a brand-new checkout state with hints enabled. That state
                // builds its own ExpressCheckout and recalculates from scratch.
                setGoingForward(new OnSwitchState() {
                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        return new UIS_CheckoutExpress<>(getController(), true);
                    }
                });
            }
        });

        mExpressCheckout.setExpressCheckoutListener(new ExpressCheckoutListener() {
            // Shared by the callbacks below: cleared when a background task starts, set in
            // onFailed, and read in onStopBackgroundTask.
            private Throwable mLastFailure;

            @Override
            public void onCriticalFail(Throwable e) {
                Log.e(getClass(), e);
                goBackToPriorUIState();
            }

            @Override
            public void onStartBackgroundTask() {
                mLastFailure = null;
                mViewExpressCheckoutParent.showWait();
            }

            @Override
            public void onCheckoutChanged(ModelExpressCheckout model) {
                mViewExpressCheckoutParent.getViewExpressCheckout().setModel(model);
            }

            @Override
            public void onStopBackgroundTask() {
                // keep the wait state when the task failed
                if (mLastFailure == null) {
                    // Even without a failure, the view can keep the wait indicator by returning
                    // false from canHideWait.
                    if (mViewExpressCheckoutParent.getViewExpressCheckout().canHideWait()) {
                        mViewExpressCheckoutParent.hideWait();
                    }
                }
            }

            @Override
            public void onFailed(Throwable failure) {
                mLastFailure = failure;
                mViewExpressCheckoutParent.hideWait();
                LoggerFactory.getLogger(getClass()).error("failed in expresscheckout", failure);
                // The first runnable retries by running update again. The second abandons the
                // checkout and returns to the prior UI state.
                DefaultFutureManager.showExceptionDialog(mContext, failure, new Runnable() {
                    @Override
                    public void run() {
                        mExpressCheckout.update();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        goBackToPriorUIState();
                    }
                }, null);
            }

            @Override
            public void onNeedLogin(Runnable runnable) {

                // Each outcome is handled differently. Canceled goes back. LoggedIn runs the
                // pending runnable, logs login success and refreshes. LoggedOut runs the runnable
                // and then goes back. RegisteredAndLoggedIn runs the runnable and refreshes, but
                // logs no success event. The lambda returns Unit.INSTANCE because the listener is
                // a Kotlin function type.
                LoginController.launchOrAttachListener(getContext(), state -> {
                    switch (state) {
                        case Canceled:
                            dispatchBackButtonClick();
                            break;
                        case LoggedIn:
                            if (runnable != null) {
                                runnable.run();
                            }

                            getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventOrder(OrderAction.LOGIN_SUCCESSFUL);
                            // The refresh goes through main.runNow rather than calling update
                            // directly from inside the login callback.
                            main.runNow(() -> mExpressCheckout.update());
                            break;
                        case LoggedOut:
                            if (runnable != null) {
                                runnable.run();
                            }

                            dispatchBackButtonClick();
                            break;
                        case RegisteredAndLoggedIn:
                            if (runnable != null) {
                                runnable.run();
                            }
                            main.runNow(() -> mExpressCheckout.update());
                            break;
                        default:
                            break;
                    }

                    return Unit.INSTANCE;
                });

                // Sent as soon as the login is launched or attached, before any login outcome
                // arrives.
                getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventOrder(OrderAction.LOGIN_STARTED);
            }
        });

        // The view is set and the started event sent only after all listeners are wired. The
        // closing update then delivers its first callbacks to a complete setup.
        setContentView(mViewExpressCheckoutParent);
        getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventOrder(OrderAction.STARTED);

        mExpressCheckout.update();
    }

    public UIS_CheckoutExpress(final UICtrl controller, Bundle savedInstanceState) throws SwitchingException {
        // Restores from the saved Bundle, which must not be null. If the key is missing,
        // getBoolean yields false and hints stay off.
        this(controller, savedInstanceState.getBoolean("showUnverifiedDataHints"));
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Extends the superclass Bundle instead of starting a new one, so the base state's saved
        // values are kept alongside the flag.
        Bundle consumeInstanceState = super.onSaveInstanceState();
        consumeInstanceState.putBoolean("showUnverifiedDataHints", mShowUnverifiedDataHints);
        return consumeInstanceState;
    }


    private void restoreActionBar() {
        String title = getRString(R.string.nav_checkout);
        Log.w(UIS_CheckoutExpress.class, "Setting ActionBarCustomViewTitle from UIS_CheckoutExpress! (Title: " + title + ")");

        // Clears and applies first, so nothing from a previous action bar setup carries over
        // before the up action is configured.
        getActionbarConfigurator().clear().apply();

        getActionbarConfigurator().setHierarchyUpAction(R.string.nav_checkout, new StandardActionbarConfigurator.OnMenuItemClicked() {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                goBackUpAction();
            }
        }).apply();
    }

    private void orderNow(CartOrderpartsCalculations calculations) {
        List<CWProject> projects = new ArrayList<>();
        // Loads each order's project from the workspace by content ID. Loads that fail are skipped
        // through ifOk, so the project list can be shorter than the order list.
        for (Order order : calculations.getOriginalCart().getOrders()) {
            String contentId = order.getContentId();
            getController().getWorkspace().load(contentId).ifOk(p -> {
                projects.add(p);
                return Result.none();
            });
        }

        getController().getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventOrderProject(getController().getCEWE().getModule(CWMResources.class).getFactory(), projects);

        // Article categories derived from the loaded projects feed the campaign tracker's
        // order-done event. A skipped project therefore contributes no categories.
        ArrayList<String> categories = new ArrayList<>(UtilArticles.getArticleCategoriesFromCWProjects(getContext(), projects));
        CampaignManager.getInstance(getContext()).track().orderprocess_done(categories);

        AbsActivityCewe activity = (AbsActivityCewe) getController().getActivity();
        // Hands the calculated cart to the order preparation screen, which continues the order
        // from there.
        OrderPreparationActivity.launch(getContext(), calculations, null);
    }

    @Override
    protected void onAppear() {
        super.onAppear();
    }

    @Override
    protected void release() {
        // Destroys the checkout engine before the base release, so it stops before the state is
        // torn down.
        mExpressCheckout.destroy();
        super.release();
    }

    @Override
    protected boolean releasePriorStateChange(Runnable goingBackValue) {
        // going back to a prior state is not supported here
        return false;
    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
        // Guarded because the parent view is only assigned partway through the constructor.
        if (mViewExpressCheckoutParent != null) {
            mViewExpressCheckoutParent.onPause();
        }
    }

    @Override
    public String getName() {
        // This fixed name identifies the state and does not depend on the class name.
        return "ExpressCheckout";
    }
}
