/*
 * Shows the progress of an order transfer while the fulfillment processor reports back through the
 * callbacks overridden here. onCreate builds a vertical layout holding a ViewProgressNew that
 * starts at 50, hands it to the base class through addView, then calls super.init(). The progress
 * and produced-article callbacks update that view on the UI thread. A form-based payment request
 * switches to the payment screen and closes this one.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.ArticleNameUtil;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;

import java.util.List;

/**
 * Shows the transfer progress of the order.
 */
public class OrderTransferActivity extends OrderBaseActivity {

    private LinearLayoutCompat mContent;
    private ViewProgressNew mProgress;
    private ArticleNameUtil mArticleNameUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContent = new LinearLayoutCompat(this);
        mContent.setOrientation(LinearLayoutCompat.VERTICAL);
        mProgress = new ViewProgressNew(this);
        // Starting value shown until the first progress callback arrives.
        mProgress.setProgress(50f);
        mContent.addView(mProgress);

        addView(mContent);

        // The produced callbacks need it to turn a project id into an article name.
        mArticleNameUtil = new ArticleNameUtil(this);
        super.init();
    }

    @Override
    String getActionbarTitle() {
        return getResources().getString(R.string.nav_transfer);
    }

    @Override
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
        // View updates belong on the UI thread, so each callback hands its update to main.runNow.
        main.runNow(() -> {
            mProgress.onProgress(progress);
        });
    }

    @Override
    public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress progress) {
        // The name is looked up on the calling thread; only setting it on the view is handed to
        // main.runNow.
        final String name = mArticleNameUtil.getArticleName(progress.getPrjId());
        main.runNow(() -> {
            mProgress.setNextProduct(name);
        });
    }

    @Override
    public void notifyOrders(List<String> orderIds) {

    }

    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress) {
        // Same handling as notifyProduced, for area progress.
        final String name = mArticleNameUtil.getArticleName(progress.getPrjId());
        main.runNow(() -> {
            mProgress.setNextProduct(name);
        });
    }

    @Override
    public ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext purchaseFormPaymentContext) {
        // Payment moves to OrderPaymentActivity with a null argument, this screen closes, and the
        // processor receives null as its response.
        startActivity(OrderPaymentActivity.getLaunchIntent(this, null));
        finish();

        return null;
    }

    @Override
    public void signalCancellationNoLongerPossible() {
        // just ignore this method
    }

    public static void launch(Context context) {
        context.startActivity(getLaunchIntent(context));
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, OrderTransferActivity.class);
    }
}
