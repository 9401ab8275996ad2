/*
 * Talks to the order service over HTTP and keeps the client's session and login between calls.
 * Each JSON request goes through the static post, which adds client fields and the session to the
 * body, sends it with request and turns the answer into an Answer or an exception in check.
 * Session-bound operations use callInSession: it gets a session from ensureSession and, when the
 * service reports the session lost, drops it, opens a new one, logs in again with the stored name
 * and password, and repeats the request. Session and login fields are guarded by the instance
 * monitor, and opening a session also by mConnectLock. The ...Async methods run the blocking ones
 * on one shared daemon pool.
 */
package de.brilaro.cewe.xtci.internal;

import de.brilaro.cewe.xtci.ReloadableResourceCache;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.Addresses;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PaymentForm;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order service client: plain HTTP POSTs of JSON to base URL + "/" + operation. Each request
 * carries the keyaccount, locale, client name and version and, once connected, the session id;
 * each answer is {"head": {"errorcode": n, "errortext": s}, "content": {...}}. A non-zero code
 * throws an XTCIException with the parsed answer; a failed request or unreadable answer an
 * XTCIServiceException. Operations that need a session open one first, and an answer with code
 * SESSION_INVALID opens a new session and repeats the request once.
 * <p>
 * Operations (request fields -> content): loadBalancing -> url; session/create args[], pushToken ->
 * session; session/end comment, mode, reason; session/check -> valid; user/login login, password;
 * user/loginWithToken login, token -> login; user/logout; user/get -> the user (UserResponseContent);
 * user/update login, password, acceptNewsLetter [, advertisingLock, reorderReminder, acceptSurvey];
 * user/delete; user/lastLocation login, locationId; user/acknowledgePaymentData acknowledged;
 * user/lastStore -> store; orderingDetails -> OrderingDetailsResponseContent; pricelist store,
 * customerId -> currency, articles; stores/search latitude, longitude, printers -> stores;
 * address/list type -> addresses; address/add address, type, status -> address; address/update id,
 * address, status; address/check address -> addresses with error; order/declare order, checkDuplicates
 * -> orderId, uploadToken, billSum, currency (code 10: previousOrderId, previousOrderTimeStamp);
 * order/upload?orderId&amp;token&amp;name with the file as body; order/paymentForm orderId -> url,
 * urlSuccess, urlFailure; order/paymentState orderId -> state (paid, open, failed); order/confirm and
 * order/cancel orderId; order/info orderId -> orders; push/get token -> enabled; push/set token,
 * enabled; feature/register device, feature; urls key -> url; user/requestPassword login.
 */
public class XTCIImpl implements XTCIService {

    /**
     * Code of an answer to a request whose session is unknown or expired.
     */
    public static final int SESSION_INVALID = 2;

    /**
     * Applied to both the connect and the read timeout of each request, so a call can wait 30 s to
     * connect and 30 s per read.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Cache key prefix; the keyaccount id is appended, e.g. orderingDetails.8001, so partners
     * don't share one stored catalogue.
     */
    private static final String CACHE_ORDERING_DETAILS = "orderingDetails";
    /**
     * Prefix of partner page cache keys, built as url. + keyaccount id + . + page key, e.g.
     * url.8001.hps.
     */
    private static final String CACHE_URL = "url.";

    /**
     * Shared by every instance; a cached pool grows as async jobs arrive, and its daemon threads
     * don't keep the JVM alive.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xtci");
        t.setDaemon(true);
        return t;
    });

    /**
     * Stay null on the no-argument instance; the request methods read these fields on every call.
     */
    private XTCIServerData mServerData;
    private XTCIClientData mClientData;
    /**
     * May be null; catalogue and page lookups then have no offline fallback.
     */
    private ReloadableResourceCache mCache;

    /**
     * Serialises session opening in ensureSession; it is taken before the instance monitor and
     * never inside it, so the two locks can't deadlock.
     */
    private final Object mConnectLock = new Object();
    /**
     * Guarded by the instance monitor; null means no session. connect, disconnect and a lost
     * session in callInSession change it.
     */
    private String mSessionId;
    /**
     * Replaced, not changed in place, by updateSessionCreationArgs; connect copies it under the
     * monitor before sending.
     */
    private List<String> mSessionCreationArgs = Collections.emptyList();
    private String mPushToken;

    /**
     * Login state of the current session; reset by connect, disconnect and a lost session, because
     * a login belongs to one session.
     */
    private boolean mLoggedIn;
    private String mLoginName;
    /**
     * Kept so callInSession can log in again after a session was lost; null after a token login or
     * logout.
     */
    private String mLoginPassword;
    private boolean mUsesOAuthToken;

    /**
     * In-memory catalogue answer, filled by getOrderingDetails and dropped by
     * clearCalculationRelevantCaches.
     */
    private OrderingDetailsResponse mOrderingDetails;

    /**
     * A client without server or client data; usable for getLoadBalancingServer.
     */
    public XTCIImpl() {
    }

    /**
     * Stores the references as given; nothing is contacted until the first request.
     */
    public XTCIImpl(XTCIServerData serverData, XTCIClientData clientData, ReloadableResourceCache cache) {
        mServerData = serverData;
        mClientData = clientData;
        mCache = cache;
    }

    /**
     * Asks the service which server the given client is to use; a service without load balancing
     * answers with itself.
     */
    public XTCIServerData getLoadBalancingServer(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException {
        try {
            // Sent without session and without an error factory; when clientData is null the
            // client fields are left out of the body.
            JSONObject content = post(serverData, clientData, null, "loadBalancing", new JSONObject(), null).content;
            String url = content.optString("url", null);
            // A missing url field keeps the caller's server.
            return url != null ? new XTCIServerData(url) : serverData;
        } catch (XTCIServiceException e) {
            // Network and parse failures are rethrown as XTCIException with the same negative code
            // (NETWORK or INVALID_RESPONSE) and message; the cause is not kept.
            throw new XTCIException(e.getErrorcode(), e.getMessage(), null);
        }
    }

    @Override
    public XTCIClientData getClientData() {
        return mClientData;
    }

    @Override
    public XTCIServerData getServerData() {
        return mServerData;
    }

    // ------------------------------------------------------------------------------------ wire

    static final class Answer {
        /**
         * The whole parsed answer, for model classes that read head and content themselves, and
         * its content object for direct field reads.
         */
        final JSONObject json;
        final JSONObject content;

        Answer(JSONObject json) {
            this.json = json;
            JSONObject c = json.optJSONObject("content");
            // A missing content becomes an empty object, so callers' opt reads give their defaults
            // instead of failing on null.
            this.content = c != null ? c : new JSONObject();
        }
    }

    /**
     * Builds a parsed answer object for an error answer, so XTCIException carries it.
     */
    interface ErrorResponseFactory {
        /**
         * Called in check with the whole error answer; its result becomes
         * XTCIException.getResponse, e.g. the previous order of a failed declaration.
         */
        Object create(JSONObject json);
    }

    private static Answer post(XTCIServerData server, XTCIClientData client, String session, String operation,
                               JSONObject params, ErrorResponseFactory errorResponse) throws XTCIException, XTCIServiceException {
        try {
            // The params object itself is filled with client and session fields, so callers that
            // reuse it pass a copy.
            JSONObject body = params != null ? params : new JSONObject();
            if (client != null) {
                body.put("clientId", client.getClientId());
                body.put("keyaccount", client.getKeyaccountId());
                body.put("locale", client.getLocale().toString());
                body.put("client", client.getClientName());
                body.put("clientVersion", client.getClientVersion());
            }
            // Session-less operations pass null and the field is omitted.
            if (session != null) {
                body.put("session", session);
            }
            // A malformed URL raises MalformedURLException, which as an IOException ends up as a
            // NETWORK failure below.
            byte[] answer = request(new URL(server.getUrl() + "/" + operation), "application/json",
                    body.toString().getBytes(StandardCharsets.UTF_8), null);
            return check(new String(answer, StandardCharsets.UTF_8), errorResponse);
        } catch (JSONException e) {
            // Raised when a value can't be put into the body, before anything is sent.
            throw new XTCIServiceException(XTCIServiceException.INVALID_RESPONSE, "invalid request for " + operation, e);
        } catch (IOException e) {
            // Covers connection failures, timeouts and HTTP status 400 and above from request.
            throw new XTCIServiceException(XTCIServiceException.NETWORK, "XTCIImpl: " + operation + " failed: " + e.getMessage(), e);
        }
    }

    private static Answer check(String text, ErrorResponseFactory errorResponse) throws XTCIException, XTCIServiceException {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new XTCIServiceException(XTCIServiceException.INVALID_RESPONSE, "unreadable answer", e);
        }
        // A missing head or errorcode counts as success (code 0). Example:
        // {"head":{"errorcode":10,"errortext":"dup"}} throws an XTCIException with code 10 and
        // message XTCI error 10: dup.
        JSONObject head = json.optJSONObject("head");
        int code = head != null ? head.optInt("errorcode", 0) : 0;
        if (code != 0) {
            throw new XTCIException(code, head.optString("errortext", null), errorResponse != null ? errorResponse.create(json) : null);
        }
        return new Answer(json);
    }

    /**
     * One HTTP POST; answers with a status of 400 and above fail with an IOException.
     */
    private static byte[] request(URL url, String contentType, byte[] body, File bodyFile) throws IOException {
        // Each call opens its own connection and disconnects it in finally.
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            con.setRequestProperty("Accept", "application/json");
            if (bodyFile != null) {
                // A file body is streamed with its known length instead of being buffered by the
                // connection before sending.
                con.setFixedLengthStreamingMode(bodyFile.length());
            }
            try (OutputStream out = con.getOutputStream()) {
                if (bodyFile != null) {
                    try (InputStream in = new FileInputStream(bodyFile)) {
                        copy(in, out);
                    }
                } else {
                    // Callers pass either body or bodyFile; for a byte body it must be non-null.
                    out.write(body);
                }
            }
            // Reading the status sends the request and waits for the answer; the body is read only
            // for statuses below 400.
            int status = con.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                copy(in, buf);
                return buf.toByteArray();
            }
        } finally {
            con.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until the stream ends; the target is not closed here.
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }

    /**
     * A request without session.
     */
    private Answer call(String operation, JSONObject params) throws XTCIException, XTCIServiceException {
        // No session field; used for catalogue, store, push, feature and page requests.
        return post(mServerData, mClientData, null, operation, params, null);
    }

    /**
     * A request in the session; opens one when needed, and once more when the service no longer
     * knows it.
     */
    private Answer callInSession(String operation, JSONObject params, ErrorResponseFactory errorResponse) throws XTCIException, XTCIServiceException {
        // The session of the first attempt; compared below to tell whether another thread already
        // replaced it.
        String session = ensureSession();
        try {
            // A fresh copy per attempt, because post writes client and session fields into the
            // body it gets.
            return post(mServerData, mClientData, session, operation, copy(params), errorResponse);
        } catch (XTCIException e) {
            // Any other error code, and every XTCIServiceException, reaches the caller unchanged.
            if (e.getErrorcode() != SESSION_INVALID) {
                throw e;
            }
            synchronized (this) {
                // Clears the session only if it is still the one that failed; a session another
                // thread opened meanwhile is kept and reused below.
                if (session.equals(mSessionId)) {
                    mSessionId = null;
                    mLoggedIn = false;
                }
            }
            session = ensureSession();
            String login;
            String password;
            synchronized (this) {
                // Token logins store no password and are not repeated; the retry then runs in a
                // session without login.
                login = !mUsesOAuthToken ? mLoginName : null;
                password = mLoginPassword;
            }
            if (login != null && password != null) {
                // If this login fails, its exception replaces the SESSION_INVALID one and the
                // request is not repeated.
                login0(login, password);
            }
            // The single retry; a second SESSION_INVALID answer is thrown to the caller.
            return post(mServerData, mClientData, session, operation, copy(params), errorResponse);
        }
    }

    private Answer callInSession(String operation, JSONObject params) throws XTCIException, XTCIServiceException {
        return callInSession(operation, params, null);
    }

    /**
     * Deep copy through the JSON text; null gives an empty object.
     */
    private static JSONObject copy(JSONObject params) {
        try {
            return params != null ? new JSONObject(params.toString()) : new JSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes alternating String keys and values, so the count must be even; a null value is put as
     * JSONObject.NULL so the key is sent as null instead of being dropped, e.g. params("orderId",
     * null) gives {"orderId":null}.
     */
    private static JSONObject params(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1] != null ? keyValues[i + 1] : JSONObject.NULL);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /**
     * The job runs on the shared pool; its result or any Throwable it throws, errors included,
     * completes the future.
     */
    private <T> ListenableFuture<T> async(Callable<T> job) {
        final SettableFuture<T> future = SettableFuture.create();
        sExecutor.execute(() -> {
            try {
                future.set(job.call());
            } catch (Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }

    // --------------------------------------------------------------------------------- session

    /**
     * The open session, opened first when there is none. Only one session is opened at a time;
     * the client's other state stays readable meanwhile.
     */
    private String ensureSession() throws XTCIException, XTCIServiceException {
        // Holding the connect lock across check and connect keeps two threads that both find no
        // session here from opening two.
        synchronized (mConnectLock) {
            // Read through the synchronized getter because the session field is guarded by the
            // instance monitor, not the connect lock.
            String session = getSessionId();
            if (session == null) {
                connect();
                session = getSessionId();
            }
            return session;
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return mSessionId != null;
    }

    @Override
    public void connect() throws XTCIException, XTCIServiceException {
        // Copies taken under the monitor so the request itself runs without holding it.
        List<String> args;
        String pushToken;
        synchronized (this) {
            args = new ArrayList<>(mSessionCreationArgs);
            pushToken = mPushToken;
        }
        // Sent with call, so without a session field; a null push token is sent as JSON null.
        JSONObject content = call("session/create", params("args", new JSONArray(args), "pushToken", pushToken)).content;
        String session = content.optString("session", null);
        if (session == null) {
            throw new XTCIServiceException(XTCIServiceException.INVALID_RESPONSE, "no session in answer", null);
        }
        synchronized (this) {
            // A new session starts logged out; a login must follow in it.
            mSessionId = session;
            mLoggedIn = false;
        }
    }

    @Override
    public void disconnect(String comment, SessionEndMode mode, SessionEndReason reason) throws XTCIException, XTCIServiceException {
        String session;
        // Local state is cleared before the request, so the client is disconnected even when
        // session/end fails and the exception propagates.
        synchronized (this) {
            session = mSessionId;
            mSessionId = null;
            mLoggedIn = false;
        }
        if (session != null) {
            // Null mode and reason default to NORMAL and BLANK; the enum names are sent, e.g.
            // ABORTED.
            post(mServerData, mClientData, session, "session/end", params("comment", comment,
                    "mode", (mode != null ? mode : SessionEndMode.NORMAL).name(),
                    "reason", (reason != null ? reason : SessionEndReason.BLANK).name()), null);
        }
    }

    @Override
    public boolean isSessionValid() throws XTCIException, XTCIServiceException {
        String session;
        synchronized (this) {
            session = mSessionId;
        }
        // Without a session no request is made.
        if (session == null) {
            return false;
        }
        // Posted directly, not through callInSession, so a SESSION_INVALID answer throws instead
        // of opening a new session; a missing valid field reads as false.
        JSONObject content = post(mServerData, mClientData, session, "session/check", new JSONObject(), null).content;
        return content.optBoolean("valid");
    }

    @Override
    public synchronized void updateSessionCreationArgs(List<String> args) {
        // Takes a copy; null means no args. Only sessions opened afterwards carry the new args.
        mSessionCreationArgs = args != null ? new ArrayList<>(args) : Collections.emptyList();
    }

    /**
     * The device's push token; new sessions register it with the service.
     */
    public synchronized void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    @Override
    public synchronized String getSessionId() {
        return mSessionId;
    }

    // ----------------------------------------------------------------------------------- login

    @Override
    public synchronized boolean isLoggedIn() {
        // A login counts only while its session exists.
        return mLoggedIn && mSessionId != null;
    }

    private void login0(String login, String password) throws XTCIException, XTCIServiceException {
        // Posts directly rather than through callInSession, so a lost session is not retried here
        // and callInSession can call this without recursing.
        String session = ensureSession();
        post(mServerData, mClientData, session, "user/login", params("login", login, "password", password), null);
        // Stored only after the service accepted the login; a failure leaves the previous login
        // data.
        synchronized (this) {
            mLoggedIn = true;
            mLoginName = login;
            mLoginPassword = password;
            mUsesOAuthToken = false;
        }
    }

    @Override
    public void login(String login, String password) throws InterruptedException, XTCIException, XTCIServiceException {
        login0(login, password);
    }

    @Override
    public void loginWithToken(String login, String tokenResponse) throws InterruptedException, XTCIException, XTCIServiceException {
        // Goes through callInSession, which may reopen the session before the token is sent.
        JSONObject content = callInSession("user/loginWithToken", params("login", login, "token", tokenResponse)).content;
        synchronized (this) {
            mLoggedIn = true;
            // The service's login name wins over the argument, which may be null; no password is
            // kept, so a lost session is not re-logged in.
            mLoginName = content.optString("login", login);
            mLoginPassword = null;
            mUsesOAuthToken = true;
        }
    }

    @Override
    public void logout() throws XTCIException, XTCIServiceException {
        String session;
        // Login data is cleared first, so the client counts as logged out even when the request
        // fails; the session itself stays open.
        synchronized (this) {
            session = mSessionId;
            mLoggedIn = false;
            mLoginName = null;
            mLoginPassword = null;
            mUsesOAuthToken = false;
        }
        if (session != null) {
            post(mServerData, mClientData, session, "user/logout", new JSONObject(), null);
        }
    }

    @Override
    public ListenableFuture<Void> logoutAsync() {
        return async(() -> {
            logout();
            return null;
        });
    }

    @Override
    public synchronized String getLoginName() {
        return mLoginName;
    }

    @Override
    public synchronized String getLoginPassword() {
        return mLoginPassword;
    }

    @Override
    public synchronized boolean usesOAuthToken() {
        return mUsesOAuthToken;
    }

    // ------------------------------------------------------------------------------- catalogue

    /**
     * From memory, else from the service (stored into the cache), else, when the service cannot
     * be reached, from the cache.
     */
    @Override
    public OrderingDetailsResponse getOrderingDetails() throws XTCIException, XTCIServiceException {
        synchronized (this) {
            if (mOrderingDetails != null) {
                return mOrderingDetails;
            }
        }
        OrderingDetailsResponse r;
        try {
            // Fetched without the lock; concurrent callers may each request, and the last to
            // finish leaves its answer in memory.
            r = new OrderingDetailsResponse(call("orderingDetails", new JSONObject()).json);
            if (mCache != null) {
                // The raw answer is persisted per keyaccount for later offline use.
                mCache.put(CACHE_ORDERING_DETAILS + "." + mClientData.getKeyaccountId(), r.getRawJSON());
            }
        } catch (XTCIServiceException e) {
            // Only network and parse failures fall back to the cache; an error code from the
            // service propagates.
            String cached = mCache != null ? mCache.get(CACHE_ORDERING_DETAILS + "." + mClientData.getKeyaccountId()) : null;
            if (cached == null) {
                throw e;
            }
            try {
                r = OrderingDetailsResponse.fromRawJSON(cached);
            } catch (JSONException je) {
                // Unreadable cached text rethrows the original network failure, not the parse
                // error.
                throw e;
            }
        }
        synchronized (this) {
            mOrderingDetails = r;
        }
        return r;
    }

    @Override
    public synchronized void clearCalculationRelevantCaches() {
        // Only the in-memory copy is dropped; the persisted one stays and still serves as fallback
        // when the service is unreachable.
        mOrderingDetails = null;
    }

    @Override
    public PricelistResponse getPricelist(StoreLocation store) throws XTCIException, XTCIServiceException {
        // The store id is sent as text and the customer id as given; no session is needed.
        return new PricelistResponse(call("pricelist", params("store", String.valueOf(store.getLocId().getValue()), "customerId", store.getCustomerId().getValue())).json);
    }

    @Override
    public List<StoreLocation> searchStores(double latitude, double longitude, boolean printersOnly) throws XTCIException, XTCIServiceException {
        // No stores array gives an empty list.
        JSONArray a = call("stores/search", params("latitude", latitude, "longitude", longitude, "printers", printersOnly))
                .content.optJSONArray("stores");
        List<StoreLocation> stores = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            stores.add(StoreLocation.fromJSON(a.optJSONObject(i)));
        }
        return stores;
    }

    // ------------------------------------------------------------------------------------ user

    @Override
    public UserResponse getUser() throws XTCIException, XTCIServiceException {
        // The whole answer goes to the model, which reads head and content itself.
        return new UserResponse(callInSession("user/get", new JSONObject()).json);
    }

    @Override
    public ListenableFuture<UserResponse> getUserAsync() {
        return async(this::getUser);
    }

    @Override
    public ListenableFuture<Void> updateUserAsync(String login, String password, boolean acceptNewsletter) {
        return async(() -> {
            updateUser(params("login", login, "password", password, "acceptNewsLetter", acceptNewsletter));
            return null;
        });
    }

    @Override
    public ListenableFuture<Void> updateUserAsync(String login, String password, boolean acceptNewsletter, boolean advertisingLock,
                                                  boolean orderStatusUpdates, boolean acceptSurvey) {
        return async(() -> {
            // orderStatusUpdates is sent under the field name reorderReminder.
            updateUser(params("login", login, "password", password, "acceptNewsLetter", acceptNewsletter,
                    "advertisingLock", advertisingLock, "reorderReminder", orderStatusUpdates, "acceptSurvey", acceptSurvey));
            return null;
        });
    }

    /**
     * A changed login or password becomes the client's own after the service took it.
     */
    private void updateUser(JSONObject user) throws XTCIException, XTCIServiceException {
        // Local login data changes only after the service accepted the update.
        callInSession("user/update", user);
        synchronized (this) {
            // Fields absent from user keep the current values.
            mLoginName = user.optString("login", mLoginName);
            if (!mUsesOAuthToken) {
                // With a token login no password is stored, so a password sent here is not taken
                // over.
                mLoginPassword = user.optString("password", mLoginPassword);
            }
        }
    }

    @Override
    public ListenableFuture<Void> requestNewPasswordAsync(String login) {
        return async(() -> {
            callInSession("user/requestPassword", params("login", login));
            return null;
        });
    }

    @Override
    public ListenableFuture<Void> deleteUserAsync() {
        return async(() -> {
            // The session stays open; only local login data is cleared afterwards.
            callInSession("user/delete", new JSONObject());
            synchronized (this) {
                mLoggedIn = false;
                mLoginName = null;
                mLoginPassword = null;
            }
            return null;
        });
    }

    @Override
    public void updateUserLastLocationId(String login, int locationId) throws XTCIException, XTCIServiceException {
        callInSession("user/lastLocation", params("login", login, "locationId", locationId));
    }

    @Override
    public void updateUserAcknowledgePaymentData(boolean acknowledged) throws XTCIException, XTCIServiceException {
        callInSession("user/acknowledgePaymentData", params("acknowledged", acknowledged));
    }

    @Override
    public ListenableFuture<StoreLocation> getLastStoreAsync() {
        return async(() -> {
            // Null when the user has no last store.
            JSONObject store = callInSession("user/lastStore", new JSONObject()).content.optJSONObject("store");
            return store != null ? StoreLocation.fromJSON(store) : null;
        });
    }

    // ------------------------------------------------------------------------------- addresses

    @Override
    public List<Address> getAddresses(AddressEnums.Type type) throws XTCIException, XTCIServiceException {
        // The type is sent by enum name, Billing or Shipping.
        return Addresses.fromJSON(callInSession("address/list", params("type", type.name())).content.optJSONArray("addresses")).getAddresses();
    }

    /**
     * The first billing address, an empty address (its fields "") when the user has none.
     */
    @Override
    public ListenableFuture<Address> getBillingAddressAsync() {
        return async(() -> {
            List<Address> l = getAddresses(AddressEnums.Type.Billing);
            // A fresh placeholder for each call, so one caller's changes don't reach another.
            final Address none = new Address();
            none.fillNullWithEmptyStrings();
            return l.isEmpty() ? none : l.get(0);
        });
    }

    @Override
    public ListenableFuture<Address> addAddressAsync(Address address, AddressEnums.Type type, AddressEnums.Status status) {
        // On an error answer the AddressCheckResponse factory attaches the check result to the
        // XTCIException, so the caller can read which fields failed.
        return async(() -> Address.fromJSON(callInSession("address/add",
                params("address", address.toJSON(), "type", type.name(), "status", status.name()), AddressCheckResponse::new)
                .content.optJSONObject("address")));
    }

    @Override
    public ListenableFuture<Void> updateAddressAsync(Long addressId, Address address, AddressEnums.Status status) {
        return async(() -> {
            callInSession("address/update", params("id", addressId, "address", address.toJSON(), "status", status.name()),
                    AddressCheckResponse::new);
            return null;
        });
    }

    @Override
    public ListenableFuture<AddressError> checkAddressAsync(Address address) {
        return async(() -> {
            // The answer is parsed as an AddressCheckResponse to reach the checked addresses.
            AddressCheckResponse r = new AddressCheckResponse(
                    callInSession("address/check", params("address", address.toJSON()), AddressCheckResponse::new).json);
            List<Address> l = r.getContent().getAddresses().getAddresses();
            // Only the first checked address counts; no address or no error gives a new
            // AddressError.
            AddressError e = !l.isEmpty() ? l.get(0).getError() : null;
            return e != null ? e : new AddressError();
        });
    }

    // ---------------------------------------------------------------------------------- orders

    @Override
    public OrderDeclarationResponse declareOrder(String orderJSON, boolean checkDuplicates) throws XTCIException, XTCIServiceException {
        try {
            // The order text is parsed before any request; the error factory lets a code 10
            // failure carry the previous order's id and time.
            return new OrderDeclarationResponse(callInSession("order/declare",
                    params("order", new JSONObject(orderJSON), "checkDuplicates", checkDuplicates), OrderDeclarationResponse::new).json);
        } catch (JSONException e) {
            // params converts its own JSON errors, so this catch covers the parse of orderJSON.
            throw new IllegalArgumentException("order is no JSON object", e);
        }
    }

    @Override
    public void uploadOrderFile(String orderId, String uploadToken, String name, File file) throws XTCIException, XTCIServiceException, InterruptedException {
        // Checks and clears the interrupt flag once before the upload; an interrupt during the
        // transfer is not noticed here.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        try {
            // The upload goes to its own URL with query parameters and no session or client
            // fields; the upload token from declareOrder identifies it.
            URL url = new URL(mServerData.getUrl() + "/order/upload?orderId=" + enc(orderId) + "&token=" + enc(uploadToken)
                    + "&name=" + enc(name));
            // The answer is checked like any other, so an error code throws XTCIException without
            // an attached response.
            check(new String(request(url, "application/octet-stream", null, file), StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            throw new XTCIServiceException(XTCIServiceException.NETWORK, "XTCIImpl: upload of " + name + " failed: " + e.getMessage(), e);
        }
    }

    private static String enc(String s) throws IOException {
        // Form encoding in UTF-8, so a space becomes +; null is sent as an empty value.
        return URLEncoder.encode(s != null ? s : "", "UTF-8");
    }

    @Override
    public PaymentForm getPaymentForm(String orderId) throws XTCIException, XTCIServiceException {
        return PaymentForm.fromJSON(callInSession("order/paymentForm", params("orderId", orderId)).content);
    }

    @Override
    public String getPaymentState(String orderId) throws XTCIException, XTCIServiceException {
        // A missing state reads as open.
        return callInSession("order/paymentState", params("orderId", orderId)).content.optString("state", "open");
    }

    @Override
    public void confirmOrder(String orderId) throws XTCIException, XTCIServiceException {
        callInSession("order/confirm", params("orderId", orderId));
    }

    @Override
    public void cancelOrder(String orderId) throws XTCIException, XTCIServiceException {
        callInSession("order/cancel", params("orderId", orderId));
    }

    @Override
    public OrderInfoList getOrderInfo(String orderId) throws XTCIException, XTCIServiceException {
        return OrderInfoList.fromJSON(callInSession("order/info", params("orderId", orderId)).content);
    }

    // ------------------------------------------------------------------------ push and features

    @Override
    public boolean getPushStatus(String pushToken) throws XTCIException, XTCIServiceException {
        // Push and feature requests go without session; a missing enabled field reads as false.
        return call("push/get", params("token", pushToken)).content.optBoolean("enabled");
    }

    @Override
    public void setPushStatus(String pushToken, boolean enabled) throws XTCIException, XTCIServiceException {
        call("push/set", params("token", pushToken, "enabled", enabled));
    }

    @Override
    public void registerFeature(String deviceId, String feature) throws XTCIException, XTCIServiceException {
        call("feature/register", params("device", deviceId, "feature", feature));
    }

    // --------------------------------------------------------------------------- partner pages

    /**
     * A partner page's URL; kept in the cache, which also answers when the service cannot be
     * reached.
     */
    private ListenableFuture<String> url(String key) {
        return async(() -> {
            // Per keyaccount and page, e.g. url.8001.hps for getURLHPSAsync.
            String cacheKey = CACHE_URL + mClientData.getKeyaccountId() + "." + key;
            try {
                // A missing url field gives null, which is passed to the cache as well.
                String url = call("urls", params("key", key)).content.optString("url", null);
                if (mCache != null) {
                    mCache.put(cacheKey, url);
                }
                return url;
            } catch (XTCIServiceException e) {
                // Only network and parse failures fall back to the stored URL; an error code from
                // the service fails the future.
                String cached = mCache != null ? mCache.get(cacheKey) : null;
                if (cached == null) {
                    throw e;
                }
                return cached;
            }
        });
    }

    @Override
    public ListenableFuture<String> getURLHPSAsync() {
        // Each page getter passes its fixed key to url, which runs on the async pool.
        return url("hps");
    }

    @Override
    public ListenableFuture<String> getURLCustomerExamplesAsync() {
        return url("customerExamples");
    }

    @Override
    public ListenableFuture<String> getURLMoreAsync() {
        return url("more");
    }

    @Override
    public ListenableFuture<String> getURLSmartphoneCasesAsync() {
        return url("smartphoneCases");
    }

    @Override
    public ListenableFuture<String> getURLOrderingDeadlinesAsync() {
        return url("orderingDeadlines");
    }
}
