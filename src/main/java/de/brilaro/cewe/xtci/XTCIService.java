package de.brilaro.cewe.xtci;

import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PaymentForm;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList;
import de.brilaro.core.concurrent.ListenableFuture;

import java.util.List;

/**
 * The order and catalogue service of one trading partner, as the app sees it: a session that is
 * opened on demand, the partner's ordering details (catalogue, countries, payment), the logged-in
 * user with addresses and last store, stores and their price lists, order declaration and
 * confirmation, order state, and the partner's web pages.
 * <p>
 * Blocking calls throw XTCIException when the service answers with an error code and
 * XTCIServiceException when it cannot be asked; the ...Async calls run in the background and fail
 * their future with the same exceptions.
 */
public interface XTCIService {

    XTCIClientData getClientData();

    XTCIServerData getServerData();

    // ---- session

    boolean isConnected();

    /**
     * Opens a session; the session creation arguments go with it.
     */
    void connect() throws XTCIException, XTCIServiceException;

    /**
     * Ends the session, with an optional comment and reason; does nothing without a session.
     */
    void disconnect(String comment, SessionEndMode mode, SessionEndReason reason) throws XTCIException, XTCIServiceException;

    /**
     * Asks the service whether the session is still open.
     */
    boolean isSessionValid() throws XTCIException, XTCIServiceException;

    /**
     * Flags sent with each new session (e.g. the address fields the client's layout uses).
     */
    void updateSessionCreationArgs(List<String> args);

    String getSessionId();

    // ---- login

    boolean isLoggedIn();

    void login(String login, String password) throws InterruptedException, XTCIException, XTCIServiceException;

    /**
     * Logs in with the token response of a partner's own login; login may be null.
     */
    void loginWithToken(String login, String tokenResponse) throws InterruptedException, XTCIException, XTCIServiceException;

    void logout() throws XTCIException, XTCIServiceException;

    ListenableFuture<Void> logoutAsync();

    /**
     * Asks the order service to send the user of the login (an email address) a link to set a new
     * password; fails for a login it doesn't know.
     */
    ListenableFuture<Void> requestNewPasswordAsync(String login);

    String getLoginName();

    String getLoginPassword();

    boolean usesOAuthToken();

    // ---- catalogue

    /**
     * The partner's ordering details; kept until clearCalculationRelevantCaches.
     */
    OrderingDetailsResponse getOrderingDetails() throws XTCIException, XTCIServiceException;

    /**
     * Drops kept answers that prices and cart calculations rest on.
     */
    void clearCalculationRelevantCaches();

    PricelistResponse getPricelist(StoreLocation store) throws XTCIException, XTCIServiceException;

    List<StoreLocation> searchStores(double latitude, double longitude, boolean printersOnly) throws XTCIException, XTCIServiceException;

    // ---- user

    UserResponse getUser() throws XTCIException, XTCIServiceException;

    ListenableFuture<UserResponse> getUserAsync();

    ListenableFuture<Void> updateUserAsync(String login, String password, boolean acceptNewsletter);

    ListenableFuture<Void> updateUserAsync(String login, String password, boolean acceptNewsletter, boolean advertisingLock,
                                           boolean orderStatusUpdates, boolean acceptSurvey);

    ListenableFuture<Void> deleteUserAsync();

    void updateUserLastLocationId(String login, int locationId) throws XTCIException, XTCIServiceException;

    void updateUserAcknowledgePaymentData(boolean acknowledged) throws XTCIException, XTCIServiceException;

    ListenableFuture<StoreLocation> getLastStoreAsync();

    // ---- addresses

    ListenableFuture<Address> getBillingAddressAsync();

    List<Address> getAddresses(AddressEnums.Type type) throws XTCIException, XTCIServiceException;

    ListenableFuture<Address> addAddressAsync(Address address, AddressEnums.Type type, AddressEnums.Status status);

    ListenableFuture<Void> updateAddressAsync(Long addressId, Address address, AddressEnums.Status status);

    /**
     * Checks an address; the error's code is 0 when it was found. A fault the user must correct
     * fails the future with an XTCIException holding the AddressCheckResponse.
     */
    ListenableFuture<AddressError> checkAddressAsync(Address address);

    // ---- orders

    /**
     * Declares an order: its cart calculation as JSON, billing and shipping address ids, payment
     * method. With checkDuplicates, an equal earlier order fails it with code 10.
     */
    OrderDeclarationResponse declareOrder(String orderJSON, boolean checkDuplicates) throws XTCIException, XTCIServiceException;

    /**
     * Uploads one file of a declared order.
     */
    void uploadOrderFile(String orderId, String uploadToken, String name, java.io.File file) throws XTCIException, XTCIServiceException, InterruptedException;

    /**
     * The payment page of a declared order that the user pays on.
     */
    PaymentForm getPaymentForm(String orderId) throws XTCIException, XTCIServiceException;

    /**
     * Whether the order was paid: "paid", "open" or "failed".
     */
    String getPaymentState(String orderId) throws XTCIException, XTCIServiceException;

    /**
     * Confirms a declared order after its files were uploaded and it was paid.
     */
    void confirmOrder(String orderId) throws XTCIException, XTCIServiceException;

    void cancelOrder(String orderId) throws XTCIException, XTCIServiceException;

    OrderInfoList getOrderInfo(String orderId) throws XTCIException, XTCIServiceException;

    // ---- push and features

    boolean getPushStatus(String pushToken) throws XTCIException, XTCIServiceException;

    void setPushStatus(String pushToken, boolean enabled) throws XTCIException, XTCIServiceException;

    /**
     * Tells the service that a device (by hashed serial) used a feature.
     */
    void registerFeature(String deviceId, String feature) throws XTCIException, XTCIServiceException;

    // ---- partner pages

    ListenableFuture<String> getURLHPSAsync();

    ListenableFuture<String> getURLCustomerExamplesAsync();

    ListenableFuture<String> getURLMoreAsync();

    ListenableFuture<String> getURLSmartphoneCasesAsync();

    ListenableFuture<String> getURLOrderingDeadlinesAsync();
}
