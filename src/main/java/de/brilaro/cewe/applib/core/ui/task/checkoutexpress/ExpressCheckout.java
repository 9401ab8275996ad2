package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import java.util.List;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.UtilUpload;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLastUsed;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLogin;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPayment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPickupPoint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelStore;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.PricelistPriceProvider;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UtilArticleSummaries;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponseContent;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.shoppingcart.Cart;

/**
 * The express checkout of the cart: calculates, in the background, everything the overview shows
 * (the cart's prices, who orders, billing and shipping address, the store, the ways to pay) from
 * the cart and the order service, and completes the cart's settings where the user has chosen
 * nothing yet (billing address, currency, the store of a pick-up). Each {@link #update()} starts a
 * new calculation; the result of an older one is dropped.
 */
public class ExpressCheckout {

    private final UIController<?> mController;
    private final CWModuleManager mCewe;
    private volatile ExpressCheckoutListener mListener;
    private volatile boolean mDestroyed;
    private int mGeneration;

    public ExpressCheckout(UIController<?> controller, CWModuleManager cewe) {
        mController = controller;
        mCewe = cewe;
    }

    public void setExpressCheckoutListener(ExpressCheckoutListener listener) {
        mListener = listener;
    }

    /**
     * Calculates the checkout again; the listener hears of the start, the result or the failure,
     * and the end (on the main thread).
     */
    public void update() {
        final int generation;
        synchronized (this) {
            generation = ++mGeneration;
        }
        tell(generation, l -> l.onStartBackgroundTask());
        Forked.fork(() -> {
            try {
                final XTCIService xtci = mCewe.getModule(CWMXTCIService.class).getXTCI();
                if (!xtci.isLoggedIn()) {
                    tell(generation, l -> {
                        l.onStopBackgroundTask();
                        l.onNeedLogin(null);
                    });
                    return;
                }
                final ModelExpressCheckout model = calculate(xtci);
                tell(generation, l -> {
                    l.onCheckoutChanged(model);
                    l.onStopBackgroundTask();
                });
            } catch (Throwable e) {
                tell(generation, l -> {
                    l.onFailed(e);
                    l.onStopBackgroundTask();
                });
            }
        });
    }

    private ModelExpressCheckout calculate(XTCIService xtci) throws Exception {
        final OrderingDetailsResponseContent details = xtci.getOrderingDetails().getContent();
        final CWMCart cartModule = mCewe.getModule(CWMCart.class);
        final Cart cart = cartModule.getCartmanager().getCart();
        final CEWECartProperties props = new CEWECartProperties(cart.getProperties());
        boolean changed = false;

        if (props.getCurrency() == null && details.getCurrency() != null) {
            props.setCurrency(details.getCurrency());
            changed = true;
        }

        final List<Address> billings = xtci.getAddresses(AddressEnums.Type.Billing);
        Address billing = find(billings, props.getBillingAddress());
        if (billing == null && !billings.isEmpty()) {
            billing = billings.get(0);
            props.setBillingAddress(billing.getId());
            changed = true;
        }

        Address shipping = null;
        if (props.getShippingAddress() != null) {
            shipping = find(xtci.getAddresses(AddressEnums.Type.Shipping), props.getShippingAddress());
            if (shipping == null) {
                shipping = find(billings, props.getShippingAddress());
            }
        }
        final boolean shipToBilling = shipping == null;

        final StoreLocation lastStore = xtci.getLastStoreAsync().get();
        StoreLocation store = null;
        if (props.getDeliveryType() == DeliveryType.POINT_OF_SALES && lastStore != null && lastStore.getLocId() != null) {
            store = lastStore;
            Integer id = lastStore.getLocId().getValue();
            if (!id.equals(props.getPointOfSalesLocationId())) {
                props.setPointOfSalesLocationId(id);
                changed = true;
            }
        }

        if (changed) {
            cart.setProperties(props.getProperties());
            cartModule.commit();
        }

        final CartState state = CartState.calculate(cart, details);
        final Payment payment = state.getSelectedPayment();

        final List<ModelProject> projects = new PricelistPriceProvider(mController.getContext(), mController.getWorkspace())
                .createProjectModels(cart);
        final ModelCart modelCart = new ModelCart(projects, UtilArticleSummaries.getTotalPrice(mController.getContext(), projects));

        return new ModelExpressCheckout(
                state,
                modelCart,
                new ModelLogin(xtci.getLoginName()),
                new ModelAddress(billing, false),
                new ModelPayment(payment, payment != null ? getPaymentName(payment) : null),
                new ModelAddress(shipToBilling ? billing : shipping, shipToBilling),
                new ModelStore(store),
                new ModelPickupPoint(state.getDeliveryType(), details.getDeliveryTypes()),
                new ModelLastUsed(lastStore),
                // the order service knows neither loyalty programs nor customer cards
                null,
                null);
    }

    private static Address find(List<Address> addresses, Long id) {
        if (id != null) {
            for (Address a : addresses) {
                if (id.equals(a.getId())) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * The name of the way to pay as the trading partner calls it: the card brand's for card
     * payments, the transfer method's for online transfers, else the method's; the method itself
     * when the partner's lists don't name it.
     */
    private String getPaymentName(Payment payment) {
        ArticleProvider articles = mCewe.getModule(CWMResources.class).getFactory().getArticleProvider();
        try {
            if (payment.getCreditCard() != null) {
                return articles.getCreditCardName(payment.getCreditCard());
            }
            if (payment.getOnlineTransferMethod() != null) {
                return articles.getOnlineTransferMethodName(payment.getOnlineTransferMethod());
            }
            return articles.getPaymentName(payment.getMethod());
        } catch (EntityNotFoundException e) {
            return payment.getMethod().name();
        }
    }

    /**
     * For a part of the checkout that can't go on: the listener hears of it on the main thread.
     */
    public void onCritFail(Throwable e) {
        main.run(() -> {
            ExpressCheckoutListener l = mListener;
            if (!mDestroyed && l != null) {
                l.onCriticalFail(e);
            }
        });
    }

    /**
     * Estimates, in the background, what ordering the cart sends.
     */
    public ListenableFuture<UtilUpload.FileSizeUploadInfo> getMegaBytesToUpload(Cart cart) {
        return GCD.submit("checkout-upload-size", () -> UtilUpload.getFileSizeUploadInfo(mController.getWorkspace(), cart));
    }

    /**
     * Ends the checkout: the listener hears nothing more, a running calculation is dropped.
     */
    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }

    private interface Call {
        void on(ExpressCheckoutListener listener);
    }

    /**
     * Calls the listener on the main thread, unless the checkout has ended or a newer calculation
     * has started.
     */
    private void tell(int generation, Call call) {
        main.run(() -> {
            ExpressCheckoutListener l = mListener;
            boolean current;
            synchronized (this) {
                current = generation == mGeneration;
            }
            if (!mDestroyed && current && l != null) {
                call.on(l);
            }
        });
    }
}
