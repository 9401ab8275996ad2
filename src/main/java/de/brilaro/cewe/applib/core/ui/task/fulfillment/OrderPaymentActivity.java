/*
 * Runs the form-based payment step of an order's fulfillment. The fulfillment processor calls
 * executeFormbasedPayment, which posts handlePayment to build or reuse a ViewPurchase and then
 * blocks, polling a SettableFuture every 50 ms until the view completes it or an exit is
 * signalled. The purchase view outlives activity recreation through the static PURCHASE_VIEW:
 * onSaveInstanceState stores it and the next instance's handlePaymentFormDialog takes it back. SSL
 * certificate details arrive through mSslInformation and are wired to a menu item under menuLock,
 * because the menu and the certificate can arrive in either order. Progress and producer callbacks
 * hand control to the transfer screen.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

public class OrderPaymentActivity extends OrderBaseActivity {

    /**
     * Carries the live purchase view from one instance to the next. It is set in
     * onSaveInstanceState, taken and cleared in handlePaymentFormDialog, and dropped by
     * setRepeat(false) and goBackToConfirmation.
     */
    public static ViewPurchase PURCHASE_VIEW;

    private static final String EXTRA_PURCHASE_ID = "extra_purchase_id";
    /**
     * Signalled by cancelSyncLocks and onDestroy; this is the only way the polling loop in
     * executeFormbasedPayment ends without a response.
     */
    private SimpleCondition mExitRequested = new SimpleCondition();
    /**
     * Handed to each new ViewPurchase. Once a certificate is set on it, its callback builds the
     * SSL info click listener.
     */
    private SettableFuture<SslCertificate> mSslInformation;
    /**
     * Built only after a certificate arrives. It is kept so that onCreateOptionsMenu can attach it
     * if the menu is inflated later.
     */
    private MenuItem.OnMenuItemClickListener mOnSslInfo;
    private Bundle mSavedState = null;
    private ViewPurchase mCurrentPurchaseView;
    private Menu mActionMenu;
    /**
     * Guards mActionMenu and mOnSslInfo between menu creation and the certificate callback.
     */
    private final Object menuLock = new Object();
    /**
     * Replaced for each payment request, so an earlier request's result is never returned again.
     */
    private SettableFuture<ProviderResponse> mSyncLock = SettableFuture.create();
    /**
     * Stays true until cancelSyncLocks. It decides whether an exit also clears the repeat state.
     */
    private AtomicBoolean mRepeatEvent = new AtomicBoolean(true);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the certificate callback already ran, the listener is attached here. Otherwise the
        // callback attaches it later through mActionMenu.
        synchronized (menuLock) {
            getMenuInflater().inflate(R.menu.topbar_website_payment_menu, menu);
            mActionMenu = menu;
            if (mOnSslInfo != null) {
                MenuItem item = menu.findItem(R.id.ssl_information);
                item.setOnMenuItemClickListener(mOnSslInfo);
            }
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSslInformation = SettableFuture.create();
        String purchaseId = (String) getIntent().getSerializableExtra(EXTRA_PURCHASE_ID);
        if (purchaseId != null) {
            setActivePurchaseId(purchaseId);
        }
        // Kept so that a freshly constructed ViewPurchase can restore its state from it.
        if (savedInstanceState != null) {
            mSavedState = savedInstanceState;
        }
        super.init();
    }

    @Override
    String getActionbarTitle() {
        return getResources().getString(R.string.payment);
    }

    @Override
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
        // skip status bar, forward to orderTransfer Activity
        forwardToUpload();
    }

    @Override
    public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress progress) {
        // skip status bar, forward to orderTransfer Activity
        forwardToUpload();
    }

    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress) {
        LoggerFactory.getLogger("PAYMENT").info("Progress with area");
    }

    @Override
    public void notifyOrders(List<String> orderIds) {
        LoggerFactory.getLogger("PAYMENT").info("Notified orders");
    }

    @Override
    protected void cancelSyncLocks() {
        // The flag is cleared before the signal, so the loop sees false when it reads mRepeatEvent
        // after waking.
        super.cancelSyncLocks();
        mRepeatEvent.set(false);
        mExitRequested.signal();
    }

    /**
     * Tells the event queue whether the current event should be repeated. Passing false also drops
     * any stored purchase view, so a finished or cancelled payment is not shown again. On
     * interruption the thread's interrupt flag is restored and the method continues.
     */
    protected void setRepeat(boolean repeat) {
        try {
            getEventQueue().repeatCurrentEvent(repeat);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        if (!repeat) {
            PURCHASE_VIEW = null;
        }
    }

    @Override
    public ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        // The event is marked for repeat while the form is open. Only a response or a cancellation
        // clears this mark.
        setRepeat(true);

        mSyncLock = SettableFuture.create();

        // Builds the payment UI on the activity's thread while this method keeps blocking below.
        post(() -> handlePayment(mSyncLock, paymentContext));

        // The 50 ms timeout exists only so the exit condition is checked again on each pass. For
        // example, after onDestroy signals, the loop ends within about one 50 ms wait. An
        // interrupt is logged and polling continues. A failed future becomes a RuntimeException.
        while (!mExitRequested.isSignaled()) {
            try {
                ProviderResponse response = mSyncLock.get(50, TimeUnit.MILLISECONDS);
                setRepeat(false);
                Log.d(getClass(), "got Payment response");
                return response;
            } catch (TimeoutException e) {
                // nop
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                throw new RuntimeException(e); // unrecoverable state
            }
        }
        // Both exit paths return null. After a cancellation the repeat mark and stored view are
        // cleared. When only onDestroy signalled, they are kept, so the stored PURCHASE_VIEW and
        // the repeated event stay available.
        boolean repeatEvent = mRepeatEvent.get();
        Log.d(OrderPaymentActivity.class, "exit requested. repeat=" + repeatEvent);
        if (!mRepeatEvent.get()) {
            setRepeat(false);
            return null;
        }
        return null;
    }

    private void handlePayment(SettableFuture<ProviderResponse> syncLock, XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        LoggerFactory.getLogger(OrderPaymentActivity.class).info("requesting payment for {}", paymentContext.getOrderId());
        if (paymentContext.getProjectIds() != null) {
            LoggerFactory.getLogger(OrderPaymentActivity.class).info("contains projects {}", Collections.toString(paymentContext.getProjectIds()));
        }
        if (paymentContext.getMoney() != null) {
            LoggerFactory.getLogger(OrderPaymentActivity.class).info("price to pay {}", paymentContext.getMoney());
        }
        handlePaymentFormDialog(syncLock, paymentContext);

    }

    private void handlePaymentFormDialog(SettableFuture<ProviderResponse> syncLock, XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        ActionBar actionBar = getSupportActionBar();
        // The title shows the declaration number plus one. For example, declarationNo 0 with
        // maxDeclarations 2 gives the payment string followed by "1 / 2". When an amount is
        // present, the formatted resource title replaces it.
        String title = getResources().getString(R.string.payment) + " " + (paymentContext.getDeclarationNo() + 1) + " / " + paymentContext.getMaxDeclarations();
        if (paymentContext.getMoney() != null) {
            title = getResources().getString(R.string.title_payment_order, "" + paymentContext.getDeclarationNo(), "" + paymentContext.getMaxDeclarations(), Formatter.formatMoney(this, paymentContext.getMoney()));
        }
        actionBar.setTitle(title);

        mSslInformation.addCallback(new PostFutureCallback<SslCertificate>() {
            @Override
            protected void onCompleted(final SslCertificate result) {
                // A null certificate is treated as unrecoverable here.
                if (result == null) {
                    throw new RuntimeException("TODO: Unsecure connection");
                }
                mOnSslInfo = item -> {
                    ViewSSLInformation sslInformation = new ViewSSLInformation(OrderPaymentActivity.this);
                    if (result.getIssuedTo() != null) {
                        sslInformation.setIssuedToCommonName(result.getIssuedTo().getCName());
                        sslInformation.setIssuedToOrganizationName(result.getIssuedTo().getOName());
                        sslInformation.setIssuedToOrganizationalUnitName(result.getIssuedTo().getUName());
                    }
                    if (result.getIssuedBy() != null) {
                        sslInformation.setIssuedByCommonName(result.getIssuedBy().getCName());
                        sslInformation.setIssuedByOrganizationName(result.getIssuedBy().getOName());
                        sslInformation.setIssuedByOrganizationalUnitName(result.getIssuedBy().getUName());
                    }
                    if (result.getValidNotAfterDate() != null) {
                        sslInformation.setValidNotAfterDate(result.getValidNotAfterDate());
                    }
                    if (result.getValidNotBeforeDate() != null) {
                        sslInformation.setValidNotBeforeDate(result.getValidNotBeforeDate());
                    }
                    Dlg.buildContent(OrderPaymentActivity.this).setContent(sslInformation, Gravity.CENTER)
                            .addButtonOk(Dialog::dismiss)
                            .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
                            .create().show();
                    return true;
                };
                // If the menu does not exist yet, only mOnSslInfo is set, and onCreateOptionsMenu
                // attaches it later.
                synchronized (menuLock) {
                    if (mActionMenu != null) {
                        MenuItem item = mActionMenu.findItem(R.id.ssl_information);
                        item.setOnMenuItemClickListener(mOnSslInfo);
                    }
                }
            }
        });


        HandlerFactory.getInstance().getDefaultHandler().post(new Runnable() {
            @Override
            public void run() {
                syncLock.addCallback(new PostFutureCallback<ProviderResponse>() {

                    @Override
                    protected void onFailed(Throwable t) {
                        super.onFailed(t);
                    }

                    @Override
                    protected void onCompleted(ProviderResponse result) {

                    }
                });
                // With no stored view, a new one is built from the saved state. A stored view is
                // reused and gets the new future, so its eventual result completes the current
                // request. In both cases the current view is removed first, so only one purchase
                // view is attached.
                if (PURCHASE_VIEW == null) {
                    if (mCurrentPurchaseView != null) {
                        mContent.removeView(mCurrentPurchaseView);
                    }
                    mCurrentPurchaseView = new ViewPurchase(OrderPaymentActivity.this, paymentContext, syncLock, mSslInformation, mSavedState);
                } else {
                    if (mCurrentPurchaseView != null) {
                        mContent.removeView(mCurrentPurchaseView);
                    }
                    mCurrentPurchaseView = PURCHASE_VIEW;
                    PURCHASE_VIEW = null;
                    mCurrentPurchaseView.setNewProviderResponse(syncLock);
                }


                addView(mCurrentPurchaseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    @Override
    public void signalCancellationNoLongerPossible() {

    }

    /**
     * Proceeds only when mChangeActivity yields true. The event queue's frontend is cleared and
     * its current event is repeated before the transfer screen starts and this one finishes. An
     * interrupt while doing so becomes a RuntimeException.
     */
    public void forwardToUpload() {
        if (mChangeActivity.getUninterruptibly()) {
            LoggerFactory.getLogger("PAYMENT").info("Forward onto transfer");
            try {
                getEventQueue().setFrontend(null);
                getEventQueue().repeatCurrentEvent();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            OrderTransferActivity.launch(this);
            finish();
        }
    }

    public static Intent getLaunchIntent(Context context, String purchaseId) {
        Intent intent = new Intent(context, OrderPaymentActivity.class);
        intent.putExtra(EXTRA_PURCHASE_ID, purchaseId);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerFactory.getLogger(OrderPaymentActivity.class).debug("onResume");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LoggerFactory.getLogger(OrderPaymentActivity.class).debug("onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LoggerFactory.getLogger(OrderPaymentActivity.class).debug("onSaveInstanceState");
        // Stashes the view so the recreated instance can reattach it instead of building a new
        // form.
        if (mCurrentPurchaseView != null) {
            PURCHASE_VIEW = mCurrentPurchaseView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(OrderPaymentActivity.class, "onDestroy");
        // Releases a thread blocked in executeFormbasedPayment, which then returns null. Removing
        // all views detaches the stashed view, so the next instance can add it to its own layout.
        mExitRequested.signal();
        removeAllViews();
    }

    @Override
    protected void goBackToConfirmation() {
        // Leaving for the confirmation screen discards the stored form, so it is not reused later.
        PURCHASE_VIEW = null;
        super.goBackToConfirmation();
    }
}
