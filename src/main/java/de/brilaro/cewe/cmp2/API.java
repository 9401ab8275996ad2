package de.brilaro.cewe.cmp2;

import de.brilaro.cewe.cmp2.account.AccountEndpoint;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.errors.APIError;
import de.brilaro.cewe.cmp2.photoAlbums.PhotoAlbumsEndpoint;
import de.brilaro.cewe.cmp2.photoEvents.PhotoEventsEndpoint;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.ProjectsEndpoint;
import de.brilaro.cewe.cmp2.system.SystemEndpoint;
import de.brilaro.cewe.cmp2.textResources.TextResourcesEndpoint;
import de.brilaro.cewe.cmp2.tradingPartners.TradingPartnersEndpoint;
import de.brilaro.core.concurrent.ReferenceMap;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import std.Err;
import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;

/**
 * Root of the endpoint tree: it holds the access key, client version, discovery URL and session
 * that every endpoint request is built from.
 */
public class API {
    /**
     * Static, so it applies to every API instance, and getServiceURL checks it before any
     * discovered or overridden URI.
     */
    public static String apiURLOverride;

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    public static final long MISSING_TIMESTAMP_DEFAULT;

    static {
        MISSING_TIMESTAMP_DEFAULT = DateTime.forDateOnly(1, 1, 1).getMilliseconds(UTC);
    }

    /**
     * Global cache for loaded projects, keyed by project id.
     */
    public static final ReferenceMap<String, CMPProject> projectReferences = new ReferenceMap<>();

    private final String HEADER_APIACCESSKEY = "apiAccessKey";
    private final String HEADER_CLIENTVERSION = "clientVersion";
    public final String HEADER_LOCKID = "lockId";


    /**
     * Field initializers run before any constructor body, so the endpoints are built while apiKey,
     * clientVersion and discoveryUrl are still null. Each API instance, copies included, gets its
     * own endpoint tree.
     */
    public final AccountEndpoint account = new AccountEndpoint(this, null, "account");

    public final PhotoAlbumsEndpoint photoAlbums = new PhotoAlbumsEndpoint(this, null, "photoAlbums");

    public final PhotoEventsEndpoint photoEvents = new PhotoEventsEndpoint(this, null, "photoEvents");

    public final PhotosEndpoint photos = new PhotosEndpoint(this, null, "photos");

    public final ProjectsEndpoint projects = new ProjectsEndpoint(this, null, "projects");

    public final TextResourcesEndpoint textResources = new TextResourcesEndpoint(this, null, "textResources");

    public final TradingPartnersEndpoint tradingPartners = new TradingPartnersEndpoint(this, null, "tradingPartners");

    public final SystemEndpoint system = new SystemEndpoint(this, null, "system");


    private String discoveredUri = null;

    @Nonnull
    private String apiKey;
    @Nonnull
    private String clientVersion;

    @Nonnull
    private String discoveryUrl;

    /**
     * Maybe not supported on all platforms.
     */
    private Client client;

    private CMPSession session;


    /**
     * Copy-Constructor
     */
    public API(@Nonnull API copy) {
        apiKey = copy.apiKey;
        clientVersion = copy.clientVersion;
        discoveredUri = copy.discoveredUri;
        discoveryUrl = copy.discoveryUrl;
        // A new Client and a new CMPSession rebuilt from the raw JSON are created, so a later
        // setSession or setClient on the copy leaves the source's references untouched.
        client = copy.client != null ? new Client(copy.client) : null;
        session = copy.session != null ? new CMPSession(copy.session.getRawJSON()) : null;
    }

    public API(@Nonnull String apiKey, @Nonnull String clientVersion, String customDiscoveryUrl) {
        this.apiKey = apiKey;
        this.clientVersion = clientVersion;
        // A null customDiscoveryUrl falls back to the one the system property cmp.discovery.url names, else the built-in discovery endpoint.
        discoveryUrl = customDiscoveryUrl != null ? customDiscoveryUrl : System.getProperty("cmp.discovery.url", "https://api.example/discovery/discover");
    }

    public API(@Nonnull String apiKey, @Nonnull String clientVersion) {
        this(apiKey, clientVersion, null);
    }

    public CMPSession getSession() {
        return session;
    }


    public void setSession(CMPSession session) {
        this.session = session;
    }

    @Nonnull
    public HTTPRequestBuilder getServiceRequest() {
        return getServiceRequest(true);
    }

    /**
     * Gets a builder for an unauthorized request to the cmp api service
     *
     * @return a new request builder
     */
    @Nonnull
    public HTTPRequestBuilder getServiceRequest(boolean acceptJson) {
        HTTPRequestBuilder builder = new HTTPRequestBuilder();
        builder.putHeader(HEADER_APIACCESSKEY, apiKey);
        builder.putHeader(HEADER_CLIENTVERSION, clientVersion);
        if (acceptJson) {
            builder.putHeader("Accept", "application/json");
            // Both encodings go into one Accept-Encoding header as separate values.
            builder.putHeader("Accept-Encoding", "gzip", "deflate");
        }
        // Connect and read/write each get 30 seconds, and setForceTimeout(true) enforces them on
        // every request built here.
        builder.setConnectionTimeout(30, TimeUnit.SECONDS);
        builder.setReadWriteTimeout(30, TimeUnit.SECONDS);
        builder.setForceTimeout(true);
        return builder;
    }

    public Result<HTTPRequestBuilder, Err> getAuthenticatedServiceRequest() {
        return getAuthenticatedServiceRequest(true);
    }

    /**
     * Gets a builder for a authorized request to the cmp api service
     *
     * @return a new request builder or an UNAUTHORIZED error if we do not have a session
     */
    public Result<HTTPRequestBuilder, Err> getAuthenticatedServiceRequest(boolean acceptJson) {
        HTTPRequestBuilder builder = getServiceRequest(acceptJson);
        // The session is read once into a local, so the check and the cldId read use the same
        // object even if setSession runs in between.
        CMPSession session = getSession();
        // A session with an empty cldId is treated the same as no session, and the request is
        // refused with UNAUTHORIZED.
        if (session == null || session.getSession().getCldId().isEmpty()) {
            JSONObject supportInfo = new JSONObject();
            supportInfo.put("Info", "cldId is nil or empty.");
            return Result.err(new APIError(APIError.Cause.UNAUTHORIZED, supportInfo));
        }
        String cldId = session.getSession().getCldId();
        builder.putHeader("cldId", cldId);
        return Result.ok(builder);
    }


    /**
     * Passing true drops the cached URI so the next lookup runs discovery again. A static
     * apiURLOverride still wins.
     */
    public synchronized Result<URLBuilder, Err> getServiceURL(boolean resetDiscovery) {
        if (resetDiscovery) {
            discoveredUri = null;
        }
        return getServiceURL();
    }

    /**
     * Get a prepared URL for access to the cmp api services
     *
     * @return the override URL, a previously discovered URL or the result of a Discovery-Call
     */
    public synchronized Result<URLBuilder, Err> getServiceURL() {

        if (apiURLOverride != null) {
            return Result.ok(new URLBuilder(apiURLOverride));
        }
        //if we already got a good uri
        if (discoveredUri != null) {
            return Result.ok(new URLBuilder(discoveredUri));
        }

        URLBuilder url = new URLBuilder(discoveryUrl);
        url.addQuery("apiVersionHint", "2.0");

        // Discovery uses the unauthenticated builder, so it works before any session exists.
        HTTPRequestBuilder request = getServiceRequest();
        request.setURL(url.buildURL());
        request.setMethod(Method.GET);
        Result<CMPDiscovery, Err> response = getResponseObject(request.prepare(), CMPDiscovery.factory());
        if (response.hasErr()) {
            return Result.castErr(response);
        }
        // Only a successful discovery is cached. After an error discoveredUri stays null and the
        // next call retries.
        discoveredUri = response.get().getUrl();
        // A fresh builder is returned on every call, so callers adding query parameters never
        // change the cached URI string.
        url = new URLBuilder(discoveredUri);

        return Result.ok(url);
    }

    /**
     * The service URL is resolved before the session check, so a call without a session can still
     * trigger a discovery request.
     */
    public synchronized Result<URLBuilder, Err> getAuthenticatedServiceURL() {
        Result<URLBuilder, Err> res = getServiceURL();
        if (res.hasErr()) {
            return Result.castErr(res);
        }
        URLBuilder url = res.get();
        CMPSession session = getSession();
        if (session == null || session.getSession().getCldId().isEmpty()) {
            JSONObject supportInfo = new JSONObject();
            supportInfo.put("Info", "cldId is nil or empty.");
            return Result.err(new APIError(APIError.Cause.UNAUTHORIZED, supportInfo));
        }
        String cldId = session.getSession().getCldId();
        // Unlike getAuthenticatedServiceRequest, cldId and clientVersion travel here as query
        // parameters, not headers.
        url.addQuery("cldId", cldId);
        url.addQuery("clientVersion", clientVersion);
        return Result.ok(url);
    }

    /**
     * Executes a request and parses the JSON response text with the given CMPResponseFactory.
     *
     * @param request a prepared http request, which will be executed to get its response
     * @param factory a correct typed response creator
     * @param <T>     the type of the response model
     * @return the requested type or any error that might have occured
     */
    public <T> Result<T, Err> getResponseObject(HTTPRequest request, CMPResponseFactory<T> factory) {
        Result<HTTPResponse<String>, Err> executionResult = HTTPRequestBuilder.asText(request);
        if (executionResult.hasErr()) {
            return Result.castErr(executionResult);
        }
        HTTPResponse<String> response = executionResult.get();
        // HTTP error statuses are mapped before any parsing, so an error body never reaches the
        // factory.
        Result<?, ? extends Err> responseErrorCheck = APIError.mapResponseError(response);
        if (responseErrorCheck.hasErr()) {
            return Result.castErr(responseErrorCheck);
        }
        if (response.getResponseContent().isPresent()) {
            String json = response.getResponseContent().get();
            try {
                return Result.ok(factory.instance(json));

            } catch (JSONException e) {
                return Result.err(new APIError(APIError.Cause.UNEXPECTED_JSON, e, APIError.getSupportInfo(response)));
            }
        } else {
            // An empty body is reported as UNEXPECTED_JSON, the same cause as a parse failure.
            return Result.err(new APIError(APIError.Cause.UNEXPECTED_JSON, APIError.getSupportInfo(response)));
        }
    }

    /**
     * A helper function for binary data returning requests. The response stream is passed to the given handler.
     *
     * @param request       the request to execute
     * @param streamHandler a generic stream handler which produces the result from the response stream
     * @param <V>           the type of the handler's result
     * @return the execution or response error, the handler's result, or a NoData error if there is no content
     */
    public <V> Result<V, Err> getResponseObject(HTTPRequest request, ExceptionalFunction<Result<V, Err>, InputStream, IOException> streamHandler) {
        // The handler's Result becomes the response content. It is thrown away when
        // mapResponseError reports an error status.
        Result<HTTPResponse<Result<V, Err>>, Err> executionResult = request.execute((httpResponse, inputStream) -> streamHandler.apply(inputStream));
        if (executionResult.hasErr()) {
            return Result.castErr(executionResult);
        }
        HTTPResponse<Result<V, Err>> response = executionResult.get();
        Result<?, ? extends Err> responseErrorCheck = APIError.mapResponseError(response);
        if (responseErrorCheck.hasErr()) {
            return Result.castErr(responseErrorCheck);
        } else {
            //the stream handler's result is the response content; missing content maps to NoData
            return response.getResponseContent().getOrDefault(() -> Result.err(new DSErr(DSErr.DSErrType.NoData)));
        }
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Maybe not supported on all platforms, so this can be null.
     */
    public Client getClient() {
        return client;
    }

    /**
     * The URI is treated like a discovered one: a static apiURLOverride takes precedence, and
     * getServiceURL(true) clears it.
     */
    public void overrideServiceUrl(String customURL) {
        discoveredUri = customURL;
    }


}
