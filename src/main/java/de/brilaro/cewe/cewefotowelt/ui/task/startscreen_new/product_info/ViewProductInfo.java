package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.databinding.ViewProductInfoBinding;
import de.brilaro.cewe.cewefotowelt.databinding.ViewSubproductInfoBinding;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.core.concurrent.SimpleCondition;

import org.slf4j.LoggerFactory;

/**
 * The information about a product: title, subtitle, text, sizes, price, delivery time and the
 * price disclaimer, shown as a dialog. The setters may be called from any thread; a text that is
 * null or empty hides its place. Subclasses fill it from their product; the method they register
 * with {@link #setReconstructionMethod} fills it again from the product's config.
 */
public class ViewProductInfo extends FrameLayout {

    /**
     * Fills the view from a product's config.
     */
    public interface ReconstructionMethod<C> {
        void reconstruct(ViewContext viewContext, C config);
    }

    /** Signalled once the layout is there. */
    protected final SimpleCondition mLoaded = new SimpleCondition();
    private final ViewProductInfoBinding mBinding;
    private ReconstructionMethod<Object> mReconstructionMethod;
    private Object mReconstructionConfig;

    public ViewProductInfo(Context context) {
        this(context, null);
    }

    public ViewProductInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewProductInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBinding = ViewProductInfoBinding.inflate(LayoutInflater.from(context), this, false);
        addView(mBinding.getRoot());
        mBinding.priceDisclaimer.getRoot().setVisibility(GONE);
        mLoaded.signal();
    }

    /**
     * Registers how the view is filled again, and from which config.
     */
    @SuppressWarnings("unchecked")
    public <C> void setReconstructionMethod(ReconstructionMethod<C> method, C config) {
        mReconstructionMethod = (ReconstructionMethod<Object>) method;
        mReconstructionConfig = config;
    }

    /**
     * Fills the view again from the registered config; without a config nothing is filled.
     */
    public void reconstruct(ViewContext viewContext) {
        if (mReconstructionMethod != null && mReconstructionConfig != null) {
            mReconstructionMethod.reconstruct(viewContext, mReconstructionConfig);
        }
    }

    private void setText(TextView view, View frame, CharSequence text) {
        main.run(() -> {
            view.setText(text);
            frame.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        });
    }

    public void setTitle(String title) {
        setText(mBinding.title, mBinding.title, title);
    }

    public void setSubtitle(String subtitle) {
        setText(mBinding.subtitle, mBinding.subtitle, subtitle);
    }

    public void setTeaser(String teaser) {
        setText(mBinding.teaser, mBinding.teaserFrame, teaser);
    }

    public void setMainText(String text) {
        setText(mBinding.mainText, mBinding.mainTextFrame, text);
    }

    public void setCategoriesText(String text) {
        setText(mBinding.categoriesText, mBinding.categoriesTextFrame, text);
    }

    public void setPrice(String price) {
        setText(mBinding.price, mBinding.price, price);
    }

    public void setDeliveryText(String text) {
        setText(mBinding.deliveryText, mBinding.deliveryTextFrame, text);
    }

    /**
     * Adds a line for a product of several, e.g. each calendar size with its price.
     */
    public void addSubProductInfo(SubProductInfo info) {
        main.run(() -> {
            final ViewSubproductInfoBinding line = ViewSubproductInfoBinding.inflate(LayoutInflater.from(getContext()), mBinding.subproductInfos, false);
            line.subproductTitle.setText(info.getTitle());
            line.subproductInfotext.setText(info.getSubTitle());
            line.subproductPrice.setText(info.getPrice());
            mBinding.subproductInfos.addView(line.getRoot());
        });
    }

    /**
     * Shows the price disclaimer of the config; a click on it opens the price list.
     */
    public void setDisclaimerConfig(DisclaimerConfig config) {
        final TextView disclaimer = mBinding.priceDisclaimer.disclaimer;
        if (config == null || !config.isShown()) {
            main.run(() -> mBinding.priceDisclaimer.getRoot().setVisibility(GONE));
            return;
        }
        String text;
        try {
            text = PriceDisclaimer.getPriceDisclaimer(getContext(), config.getType(), true);
        } catch (Exception e) {
            LoggerFactory.getLogger(ViewProductInfo.class).warn("no price disclaimer", e);
            text = null;
        }
        final String shown = text;
        main.run(() -> {
            disclaimer.setText(shown);
            mBinding.priceDisclaimer.getRoot().setVisibility(shown == null ? GONE : VISIBLE);
            if (config.getPriceListCategories() != null) {
                disclaimer.setOnClickListener(v -> ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
                        UIController.getInstance(getContext()), "product info", config.getPriceListCategories(), config.getCategory(), null));
            }
        });
    }

    /**
     * @return the frame below the information, for a button of the product
     */
    public FrameLayout getFooterFrame() {
        return mBinding.footerFrame;
    }

    /**
     * Shows the information in a dialog; may be called from any thread.
     */
    public void showAsDialog() {
        main.run(() -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            new AlertDialog.Builder(getContext())
                    .setView(this)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }
}
