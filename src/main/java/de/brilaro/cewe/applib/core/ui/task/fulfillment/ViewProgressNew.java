package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;

/**
 * Progress of an order on its way: a bar with the percentage done and the product that is being
 * prepared. Preparing the products fills the first half of the bar, sending them the second.
 */
public class ViewProgressNew extends LinearLayout {

    private final ProgressBar mBar;
    private final TextView mPercent;
    private final TextView mProduct;

    public ViewProgressNew(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = UIProperties.dipToPix(16);
        setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(R.string.notification_order_is_processing);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBar.setMax(100);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.topMargin = padding;
        addView(mBar, barParams);

        mPercent = new TextView(context);
        mPercent.setGravity(Gravity.CENTER);
        addView(mPercent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mProduct = new TextView(context);
        mProduct.setGravity(Gravity.CENTER);
        addView(mProduct, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setProgress(0f);
    }

    /**
     * @param percent 0..100 of the whole order
     */
    public void setProgress(float percent) {
        int p = Math.round(Math.max(0f, Math.min(100f, percent)));
        mBar.setProgress(p);
        mPercent.setText(p + " %");
    }

    /**
     * Places a step's progress (its share done, 0..1) on the bar of the whole order. The progress
     * of a single product comes with {@link #setNextProduct} and leaves the bar as it is.
     */
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
        if (progress instanceof XTCIFulfillmentProcessor.ProducerProgress) {
            return;
        }
        float share = Math.max(0f, Math.min(1f, progress.getProgress()));
        switch (progress.getCurrentStage()) {
            case PREPARE:
                setProgress(50f * share);
                break;
            case DECLARE:
            case PAYMENT:
                setProgress(50f);
                break;
            case UPLOAD:
                setProgress(50f + 50f * share);
                break;
            default:
                setProgress(100f);
                break;
        }
    }

    /**
     * Shows the product that is being prepared or sent now; called from any thread.
     */
    public void setNextProduct(final String productName) {
        post(() -> mProduct.setText(productName != null ? productName : ""));
    }
}
