/*
 * Offers the choices a price depends on as up to three stacked spinners (delivery, shipment,
 * quantity) and reports every change to one listener. The order of calls is: construct,
 * setListener, then initLazy. initLazy looks up articles, delivery types and shipment names on a
 * forked thread, then builds the spinners and sends the first report on the main thread. The
 * spinner positions index the lists mDeliveryTypes and mShipmentMethods, and notifyListener reads
 * the quantity straight from the quantity spinner's position.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The choices a price list's prices depend on: the way of delivery, for delivery by mail the
 * shipping, and the number of pieces. Each change tells the listener, with the choice changed
 * last (its id and kind).
 */
public class ViewPriceListSpinner extends LinearLayout {

    /**
     * The kind of the choice changed last.
     */
    public enum DeliverySpinnerType {
        DeliveryType,
        ShipmentMethod
    }

    public interface Listener {
        void onChange(ArticleCategory[] categories, int quantity, List<Integer> supportedArticles,
                      Pair<String, DeliverySpinnerType> lastSpinnerChosen);
    }

    /**
     * The quantity spinner's labels are built from this array in the same order, so position i
     * means QUANTITIES[i] pieces, e.g. position 5 means 10.
     */
    private static final int[] QUANTITIES = {1, 2, 3, 4, 5, 10, 20, 50, 100};

    private final int mSelectedProduct;
    private final ArticleCategory[] mCategories;
    private final boolean mHideUnnecessarySpinners;
    /**
     * Null until setListener is called; notifyListener then reports nothing, and changes made
     * before that are not reported later.
     */
    private Listener mListener;
    /**
     * Stays an empty list until initLazy replaces it on the main thread.
     */
    private List<Integer> mSupportedArticles = new ArrayList<>();
    /**
     * The same order as the delivery spinner's items, so an item's position indexes this list.
     */
    private final List<DeliveryType> mDeliveryTypes = new ArrayList<>();
    /**
     * Filled together with the shipment names, so the shipment spinner's position indexes this
     * list.
     */
    private final List<ShipmentMethod> mShipmentMethods = new ArrayList<>();
    private Spinner mDelivery;
    private Spinner mShipment;
    private Spinner mQuantity;
    /**
     * Stays null until initLazy has built the spinners, which keeps notifyListener silent before
     * mQuantity exists; the first part of the pair is the id as a string.
     */
    private Pair<String, DeliverySpinnerType> mLastChosen;

    /**
     * @param selectedProduct         the article whose prices are shown, -1 for all of the categories
     * @param hideUnnecessarySpinners hide a choice that has only one option
     */
    public ViewPriceListSpinner(Context context, int selectedProduct, ArticleCategory[] categories, boolean hideUnnecessarySpinners) {
        super(context);
        setOrientation(VERTICAL);
        mSelectedProduct = selectedProduct;
        mCategories = categories;
        mHideUnnecessarySpinners = hideUnnecessarySpinners;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Finds the choices off the main thread, then shows them and tells the listener the first
     * choice.
     */
    public void initLazy() {
        // The provider lookups run on the forked thread; the views are touched only inside
        // main.runNow below.
        Forked.forkRunIgnoreInterrupt(() -> {
            ArticleProvider provider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
            // -1 stands for the supported articles of all the categories instead of a single one.
            List<Integer> articles = mSelectedProduct != -1 ? Collections.singletonList(mSelectedProduct)
                    : ProjectSpecifics.getSupportedArticles(getContext(), mCategories);
            // The LinkedHashSet drops delivery types that several articles offer but keeps the
            // order they were first seen in, so the first article's first type becomes the
            // default.
            Set<DeliveryType> types = new LinkedHashSet<>();
            for (int article : articles) {
                try {
                    types.addAll(provider.getDeliveryTypes(article));
                } catch (EntityNotFoundException e) {
                    // an article without prices offers no delivery
                }
            }
            List<String> shipmentNames = new ArrayList<>();
            // A method is offered only if the provider names it; the method and its name are added
            // at the same time, so both lists share indexes.
            for (ShipmentMethod method : ShipmentMethod.values()) {
                String name = provider.getNameForShipmentMethod(method);
                if (name != null) {
                    mShipmentMethods.add(method);
                    shipmentNames.add(name);
                }
            }
            main.runNow(() -> {
                mSupportedArticles = articles;
                // Falls back to mail order when no article offers a delivery, so the delivery
                // spinner is never empty and get(0) below can't fail.
                mDeliveryTypes.addAll(types.isEmpty() ? Collections.singletonList(DeliveryType.MAIL_ORDER) : types);
                createSpinners(shipmentNames);
                // The first report names the first delivery type, which matches the delivery
                // spinner's initial position 0.
                mLastChosen = new Pair<>(String.valueOf(mDeliveryTypes.get(0).getId()), DeliverySpinnerType.DeliveryType);
                notifyListener();
            });
        });
    }

    private void createSpinners(List<String> shipmentNames) {
        List<String> deliveryNames = new ArrayList<>();
        for (DeliveryType type : mDeliveryTypes) {
            // Every type other than mail order and point of sales gets the instant-print label.
            deliveryNames.add(getContext().getString(type == DeliveryType.MAIL_ORDER ? R.string.delivery_format_mail_oder
                    : type == DeliveryType.POINT_OF_SALES ? R.string.delivery_point_of_sales : R.string.st_tile_title_instantprint));
        }
        // A new delivery type can show or hide the shipment spinner, so its visibility is worked
        // out again after the choice is recorded.
        mDelivery = spinner(deliveryNames, position -> {
            mLastChosen = new Pair<>(String.valueOf(mDeliveryTypes.get(position).getId()), DeliverySpinnerType.DeliveryType);
            showShipment();
        });
        // A shipment choice only records itself as the last choice; the listener is told by the
        // spinner's own handler.
        mShipment = spinner(shipmentNames, position ->
                mLastChosen = new Pair<>(String.valueOf(mShipmentMethods.get(position).getId()), DeliverySpinnerType.ShipmentMethod));
        List<String> quantities = new ArrayList<>();
        for (int q : QUANTITIES) {
            quantities.add(getResources().getQuantityString(R.plurals.copies_x_capital_letter, q, q));
        }
        // A quantity change records nothing, so mLastChosen keeps the last delivery or shipment
        // choice, and notifyListener reads the new quantity from mQuantity.
        mQuantity = spinner(quantities, position -> {
        });
        // With hiding enabled, a single delivery type is not offered as a choice.
        if (mHideUnnecessarySpinners && mDeliveryTypes.size() < 2) {
            mDelivery.setVisibility(GONE);
        }
        // Sets the shipment spinner's visibility for the initial delivery selection.
        showShipment();
    }

    /**
     * The shipping is chosen for delivery by mail only.
     */
    private void showShipment() {
        // For example, with the types [POINT_OF_SALES, MAIL_ORDER] and position 0 selected, mail
        // is false and the shipment spinner is hidden.
        boolean mail = mDeliveryTypes.get(mDelivery.getSelectedItemPosition()) == DeliveryType.MAIL_ORDER;
        // Needs mail order and at least one method; with hiding enabled it needs at least two.
        boolean needed = mail && !(mHideUnnecessarySpinners && mShipmentMethods.size() < 2) && !mShipmentMethods.isEmpty();
        mShipment.setVisibility(needed ? VISIBLE : GONE);
    }

    private interface OnChosen {
        void chosen(int position);
    }

    private Spinner spinner(List<String> items, OnChosen onChosen) {
        Spinner spinner = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each spinner gets its own flag, so each one skips only its own first call.
            private boolean mFirst = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call only reports the initial selection
                if (mFirst) {
                    mFirst = false;
                    return;
                }
                // The choice is recorded before the listener is told, so the report carries the
                // new choice.
                onChosen.chosen(position);
                notifyListener();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Spinners are stacked in the order they are created: delivery, then shipment, then
        // quantity.
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return spinner;
    }

    private void notifyListener() {
        if (mListener != null && mLastChosen != null) {
            // Math.max turns a missing selection (-1) into position 0, which means 1 piece.
            mListener.onChange(mCategories, QUANTITIES[Math.max(mQuantity.getSelectedItemPosition(), 0)], mSupportedArticles, mLastChosen);
        }
    }

    /**
     * The prices shown don't depend on the number of pieces (they list it themselves).
     */
    public void disableQuantitySpinner() {
        // Runs through main.runNow so it can be called from any thread; before initLazy has built
        // the spinners it does nothing.
        main.runNow(() -> {
            if (mQuantity != null) {
                mQuantity.setVisibility(GONE);
            }
        });
    }
}
