package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.xtci.enums.SessionEndReason;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's side of a running purchase: it shows progress and produced pages, lets the user pay
 * on a payment page, and decides on duplicates and errors. The processor calls it from its own
 * thread; the answering methods block that thread until the user has decided.
 */
public interface XTCIFulfillmentFrontendService {

    void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress);

    /**
     * A page or print of a project was produced.
     */
    void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress progress);

    /**
     * An area of a project was produced into a file.
     */
    void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress);

    /**
     * The order ids that the order service gave the declared orders.
     */
    void notifyOrders(List<String> orderIds);

    /**
     * Shows the payment page; null when the user cancelled the order.
     */
    ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext context);

    /**
     * The purchase is confirmed; orderInformation maps each order to the ids of its projects.
     */
    void onPurchaseComplete(XTCIFulfillmentProcessor.PurchaseResult result,
                            Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformation, String purchaseId);

    /**
     * The purchase ended without order: cancelled by the user (cancelled), or failed with cause.
     */
    void onPurchaseCanceled(String purchaseId, boolean cancelled, Throwable cause);

    /**
     * The order service found an equal earlier order; true orders anyway.
     */
    boolean disableDuplicateCheck(Throwable cause);

    /**
     * A step failed; true tries it again, false cancels the purchase.
     */
    boolean retryAgain(Throwable cause);

    /**
     * The order is being confirmed; from now on it can no longer be cancelled.
     */
    void signalCancellationNoLongerPossible();

    /**
     * Why the user ends the session when a purchase is cancelled.
     */
    SessionEndReason getSessionEndReason();
}
