package de.brilaro.cewe.applib.core.ui.task.editor.configuration;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.i18n.Money;

/**
 * The configuration of the product in the editor: the product's name and its price on top, then
 * the views of the product's own settings, which the editor adds ({@link #addView(View)}). When a
 * setting would change the article, the price of that article is shown
 * ({@link #calculatePriceWithDifferentArtId(int)}).
 */
public class ViewConfiguration extends LinearLayout {

    private final ArticleProvider mArticleProvider;
    private final TextView mProductName;
    private final TextView mPrice;
    private final AtomicInteger mPriceRequest = new AtomicInteger();
    private volatile boolean mDestroyed;

    /**
     * @param articleId the article of the project
     */
    public ViewConfiguration(Context context, ArticleProvider articleProvider, int articleId) {
        super(context);
        mArticleProvider = articleProvider;
        setOrientation(VERTICAL);
        final int padding = UIProperties.GetPadding();
        setPadding(padding, padding, padding, padding);
        mProductName = new TextView(context);
        mProductName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        super.addView(mProductName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPrice = new TextView(context);
        super.addView(mPrice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateProductName(articleId);
        calculatePriceWithDifferentArtId(articleId);
    }

    /**
     * Adds a view of the product's settings below the ones there, filling the width.
     */
    @Override
    public void addView(View child) {
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = UIProperties.GetMargin();
        super.addView(child, params);
    }

    /**
     * Shows the name of the article as the product's name.
     */
    public void updateProductName(int articleId) {
        mProductName.setText(mArticleProvider.getName(articleId));
    }

    /**
     * Shows the name as the product's name, for products whose articles' names tell only a
     * variant (e.g. a poster's size); an undo or redo shows the article's name again
     * ({@link #updateProductName(int)}).
     */
    public void setProductName(String name) {
        mProductName.setText(name);
    }

    /**
     * Looks the base price of the article up in the background and shows it; an article that
     * has no price (e.g. -1, no article for the settings) hides the price. Only the last request
     * is shown.
     */
    public void calculatePriceWithDifferentArtId(int articleId) {
        final int request = mPriceRequest.incrementAndGet();
        mPrice.setText(R.string.ph_calculate_price);
        mPrice.setVisibility(View.VISIBLE);
        Forked.fork(() -> {
            String text = null;
            if (articleId >= 0) {
                try {
                    text = format(mArticleProvider.getArticleBasePrice(articleId));
                } catch (Exception e) {
                    LoggerFactory.getLogger(ViewConfiguration.class).warn("no price of the article " + articleId, e);
                }
            }
            final String shown = text;
            main.runLater(() -> {
                if (mDestroyed || request != mPriceRequest.get()) {
                    return;
                }
                if (shown == null) {
                    mPrice.setVisibility(View.GONE);
                } else {
                    mPrice.setText(shown);
                }
            });
        });
    }

    private String format(Money money) {
        final NumberFormat format = NumberFormat.getCurrencyInstance(getResources().getConfiguration().getLocales().get(0));
        final Currency currency = Currency.getInstance(money.getCurrency().getISOCode());
        format.setCurrency(currency);
        return format.format(money.getValue() / Math.pow(10, currency.getDefaultFractionDigits()));
    }

    /**
     * Ends the view: prices still being looked up are no longer shown.
     */
    public void destroy() {
        mDestroyed = true;
        mPriceRequest.incrementAndGet();
    }
}
