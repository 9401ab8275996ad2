/*
 * Starts or resumes a purchase and shows its production progress until payment is needed. onCreate
 * looks up the fulfillment processor on a forked thread, then switches to the main thread to add
 * the progress view, run init and start the foreground transfer service. It submits
 * startOrResumePurchase only when the processor reports no active purchases. Progress callbacks
 * update the view. A form-based payment request hands the event over to OrderPaymentActivity and
 * finishes this screen.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.future.CustomActionFutureManager;
import de.brilaro.cewe.applib.core.utils.ArticleNameUtil;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.util.LinkedList;
import java.util.List;

public class OrderPreparationActivity extends OrderBaseActivity {
    /**
     * Holds the id of an interrupted purchase. When it is null, a new purchase is started.
     */
    private static final String EXTRA_RESUME_ORDER = "resume_order_extra";
    private static final String EXTRA_CART_CALCULATIONS = "cart_calc_extra";

    private ViewProgressNew mProgress;
    private XTCIFulfillmentProcessor mFulfillmentProcessor;

    private ArticleNameUtil mArticleNameUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mArticleNameUtil = new ArticleNameUtil(OrderPreparationActivity.this);

        // Keeps the processor lookup off the main thread. All view work happens afterwards inside
        // main.runNow.
        Forked.forkRunIgnoreInterrupt(() -> {
            mFulfillmentProcessor = AbsApplicationCewe.getInstance(OrderPreparationActivity.this).getMFulfillment().getFulfillmentProcessor();

            main.runNow(() -> {
                Intent intent = getIntent();
                String resumeOrder = null;
                CartOrderpartsCalculations cartOrderCalc = null;
                if (intent != null) {
                    resumeOrder = intent.getStringExtra(EXTRA_RESUME_ORDER);
                    cartOrderCalc = (CartOrderpartsCalculations) intent.getSerializableExtra(EXTRA_CART_CALCULATIONS);
                }
                mProgress = new ViewProgressNew(OrderPreparationActivity.this);
                addView(mProgress);

                super.init();

                OrderTransferForegroundService.startForegroundService(OrderPreparationActivity.this);

                // only start a purchase when none is active yet
                if (mFulfillmentProcessor.getActivePurchases().size() <= 0) {
                    if (cartOrderCalc != null) {
                        startOrResumePurchase(resumeOrder, cartOrderCalc);
                    } else {
                        // Without cart calculations there is nothing to purchase, so only a
                        // message is shown.
                        DialogBuilderFactory.showMessageDialog(OrderPreparationActivity.this, null, TextRes.from("No Cart availabe"));
                    }
                }
            });
        });

    }

    @Override
    String getActionbarTitle() {
        return getResources().getString(R.string.nav_transfer);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the key written in onSaveInstanceState. If that key was never stored, this yields
        // null.
        String activePurchaseId = savedInstanceState.getString("activePurchaseId");
        setActivePurchaseId(activePurchaseId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putCharSequence("activePurchaseId", getActivePurchaseId());
    }

    /**
     * Runs on the "purchase" queue. On resume, the id is made active before processing restarts.
     * Otherwise the content ids of every cart order are recorded as unconfirmed under "unfinished"
     * before the purchase begins, and the returned order id becomes the active purchase.
     */
    private void startOrResumePurchase(final String resumeOrder, CartOrderpartsCalculations cartOrderCalc) {
        getFutureManager().prepare(GCD.submit("purchase", () -> {
            String orderId;
            if (resumeOrder != null) {
                setActivePurchaseId(resumeOrder);
                mFulfillmentProcessor.resumeInterruptedPurchase(resumeOrder);
            } else {
                List<String> openOrders = new LinkedList<>();
                for (Order order : AbsApplicationCewe.getMCart(OrderPreparationActivity.this).getCartmanager().getCart().getOrders()) {
                    openOrders.add(order.getContentId());
                }
                UnconfirmedOrdersToken.putUnconfirmed("unfinished", openOrders);
                orderId = mFulfillmentProcessor.purchase(cartOrderCalc,
                        AbsApplicationCewe.getInstance(OrderPreparationActivity.this).getMXtciService().getXTCI(), true);
                setActivePurchaseId(orderId);
            }
            return null;
        })).attach();
    }

    @Override
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
        // Progress may arrive on another thread, so the view update is moved onto the main thread.
        // The two produced-notification methods below call the view directly.
        main.runNow(() -> mProgress.onProgress(progress));
    }

    @Override
    public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress progress) {
        mProgress.setNextProduct(mArticleNameUtil.getArticleName(progress.getPrjId()));
    }

    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress) {
        mProgress.setNextProduct(mArticleNameUtil.getArticleName(progress.getPrjId()));
    }

    @Override
    public void notifyOrders(List<String> orderIds) {
    }

    @Override
    public ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext paymentContext) {
        // Proceeds only when mChangeActivity yields true. The current event is marked for repeat
        // before the payment screen is launched with the active purchase id. This method always
        // returns null itself.
        if (mChangeActivity.getUninterruptibly()) {
            //go on activity
            try {
                getEventQueue().setFrontend(null);
                getEventQueue().repeatCurrentEvent();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            startActivity(OrderPaymentActivity.getLaunchIntent(this, peekAndGetActivePurchaseId()));
            finish();
        }
        return null;
    }

    @Override
    public void signalCancellationNoLongerPossible() {
    }

    /**
     * Builds a new manager on each call. Nothing is cached between calls.
     */
    public FutureManager getFutureManager() {
        return new CustomActionFutureManager(OrderPreparationActivity.this, null);
    }

    public static void launch(Context context, CartOrderpartsCalculations cartOrderCalc, String resumeOrder) {
        context.startActivity(getLaunchIntent(context, cartOrderCalc, resumeOrder));
    }

    /**
     * purchaseId is stored under the resume extra, so passing null starts a new purchase.
     */
    public static Intent getLaunchIntent(Context context, CartOrderpartsCalculations cartOrderCalc, String purchaseId) {
        Intent intent = new Intent(context, OrderPreparationActivity.class);
        intent.putExtra(EXTRA_RESUME_ORDER, purchaseId);
        intent.putExtra(EXTRA_CART_CALCULATIONS, cartOrderCalc);
        return intent;
    }
}
