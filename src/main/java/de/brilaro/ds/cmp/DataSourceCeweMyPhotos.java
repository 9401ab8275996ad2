/*
 * Connects the generic data-source interface to a remote photo-album service: it logs in, keeps
 * one API object that holds the current session, and exposes albums and photos as a tree of
 * directory and file DTOs. Login data comes either from a username and password or from an
 * existing session JSON, and is turned into an auth token made of client fields plus a
 * refresh-token string. updateAuthentication stores that token, and ensureSession rebuilds the API
 * and logs in again from it whenever no session is present. The query, download and logout paths
 * call ensureSession before any remote call, so the api and token fields are the state they all
 * share. Under the root are albums; an album id is EVENT_ID plus one more segment and lists that
 * album's photos; photo ids resolve to a single photo or to its JPEG bytes.
 */
package de.brilaro.ds.cmp;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.Client;
import de.brilaro.cewe.cmp2.account.session.CMPLoginWithPassword;
import de.brilaro.cewe.cmp2.account.session.CMPLoginWithToken;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.exceptions.SessionRestrictedException;
import de.brilaro.cewe.cmp2.photoAlbums.CMPAlbum;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.cewe.cmp2.system.redirect.CMPUrl;
import de.brilaro.cewe.cmp2.system.redirect.RedirectEndpoint;
import de.brilaro.core.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import std.Err;
import std.ExceptionalFunction;
import std.ExceptionalProcedure;
import std.Function;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationToken;
import std.datasource.abstractions.ds.DSBlobLocator;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

/**
 * Datasource for the CEWE cloud API. Visible RootElements depends on the used account (username and device id).
 */
public class DataSourceCeweMyPhotos implements DataSource {

  /**
   * rootID
   */
  public static final Id ROOT_ID = Id.createEmpty("cwcloud");
  /**
   * photoId
   */
  public static final Id PHOTO_ID = Id.create("cwcloud", "Photo");
  /**
   * directoryId
   */
  public static final Id EVENT_ID = Id.create("cwcloud", "PhotoEvent");

  /**
   * Auth data read by ensureSession to rebuild a session; set only by updateAuthentication and
   * cleared by logout, so it stays null after a password login until the caller passes the
   * returned token back in.
   */
  private DSAuthenticationToken.AuthDataToken token = null;
  /**
   * api with session from the cewe cmp
   */
  API api = null;
  private final Capabilities capabilities;
  /**
   * One transaction object is created for the lifetime of the data source and handed to every
   * execute call; it gets this instance so its work can reach the api and the query methods.
   */
  private final DataSourceCeweMyPhotosTransaction transaction;

  /**
   * Define the DataSourceCapabilities (for the Queries and the ISession) and create the transaction
   */
  public DataSourceCeweMyPhotos() {
    // The declared isolation levels must match the two levels that execute accepts; declaring
    // another level here would advertise a level that execute rejects.
    Capabilities.CapabilitiesBuilder capabilitiesBuilder = Capabilities.CapabilitiesBuilder.declare();
    capabilitiesBuilder.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)));
    capabilitiesBuilder.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)));
    capabilitiesBuilder.addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.None));
    capabilitiesBuilder.addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Default));
    capabilitiesBuilder.addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationToken.class));
    capabilitiesBuilder.addAbstraction(Capabilities.Cap.guaranteed(DSApiDataValidation.class));
    capabilitiesBuilder.addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class));
    capabilitiesBuilder.addAbstraction(Capabilities.Cap.guaranteed(DSImageThumbnails.class));
    capabilitiesBuilder.addAbstraction(Capabilities.Cap.guaranteed(DSLogout.class));
    capabilitiesBuilder.addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class));
    capabilitiesBuilder.addAbstraction(Capabilities.Cap.guaranteed(DSBlobLocator.class));
    capabilitiesBuilder.addProjection(Capabilities.Cap.guaranteed(DTId.class));
    capabilitiesBuilder.addProjection(Capabilities.Cap.guaranteed(DTParentId.class));
    capabilitiesBuilder.addProjection(Capabilities.Cap.guaranteed(DTLastMod.class));
    capabilitiesBuilder.addProjection(Capabilities.Cap.guaranteed(DTEntryType.class));
    capabilitiesBuilder.addProjection(Capabilities.Cap.guaranteed(DTRevision.class));
    capabilities = capabilitiesBuilder.create();

    // Created last, after capabilities, because the transaction receives this partly built
    // instance.
    transaction = new DataSourceCeweMyPhotosTransaction(this);
  }

  /**
   * @param id
   * fixed id the directory entry is created for
   * @return fake directory dto for the fixed ID's (ROOT_ID, PHOTO_ID, EVENT_ID)
   */
  static DTO createFakeDTOForFixedId(Id id) {
    // All three fixed ids are directories with constant revision "0" and last-modified 1, so their
    // DTOs never change between calls.
    DTOBuilder dtoBuilder = DTOBuilder.define("cwcloud");
    dtoBuilder.put(DTId.class, new DTId(id));
    dtoBuilder.put(DTRevision.class, new DTRevision("0"));
    dtoBuilder.put(DTLastMod.class, new DTLastMod(1L));
    dtoBuilder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
    // The root is the top of the tree and gets no parent id; PHOTO_ID and EVENT_ID are placed
    // directly under it.
    if (!id.equals(ROOT_ID)) {
      dtoBuilder.put(DTParentId.class, new DTParentId(ROOT_ID));
    }
    return dtoBuilder.create();
  }

  /**
   * @return API-Object from the DataSourceCeweMyPhotos
   */
  public API getApi() {
    return api;
  }
  /**
   * Keeps an API that is already present, so a session created by a login is not replaced by the
   * one passed in.
   */
  public void setAPIIfNull (API api){
    if (this.api==null){
    this.api=api;
    }
  }

  @Override
  public <T> Result<T, DSErr> execute(IsolationLevel level, Function<Result<T, DSErr>, DataSourceTransaction> trx) {
    // Rejects any isolation level other than None and Default with invalidIsolationLevel, before
    // the transaction is touched.
    if (level != IsolationLevel.None && level != IsolationLevel.Default) {
      return Result.err(DSErr.invalidIsolationLevel(level));
    }
    return trx.apply(transaction);
  }

  @Override
  public Capabilities getCapabilities() {
    return capabilities;
  }

  /**
   * @param username
   *          username of the use that wants to access the datasource
   * @param Password
   *          password of the user
   * @param clientdata
   *          Contains all floating Data {AUTH_API_KEY,AUTH_LOCALIZED_CLIENT_NAME,AUTH_DEVICE_NAME,AUTH_VERSION;
   *          AUTH_TRADING_PARTNER_ID }
   * @return Result {ok(AuthDataToken),err(DSErr)}
   */
  protected Result<DSAuthenticationToken.AuthDataToken, DSErr> updateRootAuthentication(String username, String Password, Map<String, String> clientdata) {
    // The checks run in order, and the first failure wins: an empty username gives
    // PermissionDenied even when clientdata is also missing.
    if (username == null || username.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "Username empty."));
    }
    if (Password == null || Password.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "Password empty."));
    }
    if (clientdata == null) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "Extra data needed."));
    }
    Result<Client, DSErr> checkedClient = createClient(clientdata);
    if (checkedClient.hasErr()) {
      return Result.err(checkedClient.getErr());
    }
    Client myClient = checkedClient.get();
    // A new API is always built here, replacing any earlier one and its session, before the
    // password login is sent.
    api = new API(myClient.getApiAccessKey(), myClient.getVersion().toString());
    api.setClient(myClient);
    CMPLoginWithPassword loginBody = new CMPLoginWithPassword(username, myClient.getDeviceName(), Password, true);
    // updateSession maps the service error to a DSErr, rejects restricted sessions, and on success
    // stores the session in api.
    Result<CMPSession, DSErr> session = api.account.session.post(loginBody).let(this::updateSession);

    if (session.hasErr()) {
      return Result.castErr(session);
    }
    {
      DSAuthenticationToken.AuthDataTokenBuilder builder = new DSAuthenticationToken.AuthDataTokenBuilder();
      // A successful login without a refresh token still fails with NoData, because the token
      // built below could not log in again later.
      if (api.getSession() == null || api.getSession().getRefreshToken() == null) {
        return Result.err(new DSErr(DSErr.DSErrType.NoData));
      }
      // AUTH_TOKEN has the form "user|refreshId", e.g. username "u1" and refresh id "r9" give
      // "u1|r9"; ensureSession splits it back on the literal "|".
      builder.put("AUTH_TOKEN", username + "|" + api.getSession().getRefreshToken().getId());
      builder.put("AUTH_API_KEY", clientdata.get("AUTH_API_KEY"));
      builder.put("AUTH_LOCALIZED_CLIENT_NAME", clientdata.get("AUTH_LOCALIZED_CLIENT_NAME"));
      builder.put("AUTH_DEVICE_NAME", clientdata.get("AUTH_DEVICE_NAME"));
      builder.put("AUTH_VERSION", clientdata.get("AUTH_VERSION"));
      builder.put("AUTH_TRADING_PARTNER_ID", clientdata.get("AUTH_TRADING_PARTNER_ID"));
      return Result.ok(builder.create());
    }

  }

  /**
   * Reads the five AUTH_ keys, missing keys staying null, and lets checkClientData reject null,
   * empty or unparseable values before anything is built.
   */
  static Result<Client, DSErr> createClient(Map<String, String> clientData) {
    // Check Errors in all relevant Datafields.
    String apiAccessKey = null;
    if (clientData.containsKey("AUTH_API_KEY")) {
      apiAccessKey = clientData.get("AUTH_API_KEY");
    }
    String clientName = null;
    if (clientData.containsKey("AUTH_LOCALIZED_CLIENT_NAME")) {
      clientName = clientData.get("AUTH_LOCALIZED_CLIENT_NAME");
    }
    String version = null;
    if (clientData.containsKey("AUTH_VERSION")) {
      version = clientData.get("AUTH_VERSION");
    }
    String clientDeviceName = null;
    if (clientData.containsKey("AUTH_DEVICE_NAME")) {
      clientDeviceName = clientData.get("AUTH_DEVICE_NAME");
    }
    String tradingPartnerID = null;
    if (clientData.containsKey("AUTH_TRADING_PARTNER_ID")) {
      tradingPartnerID = clientData.get("AUTH_TRADING_PARTNER_ID");
    }
    Result<None, DSErr> clientDataCheck = checkClientData(apiAccessKey, clientName, version, clientDeviceName, tradingPartnerID);
    if (!clientDataCheck.isOk()) {
      return Result.err(clientDataCheck.getErr());
    }
    // The version and trading partner id are parsed again to get typed values; checkClientData has
    // already thrown away inputs that fail these parses, e.g. a trading partner id "12" becomes 12
    // while "12a" was already rejected as ProtocolError.
    CWVersion cwv;
    try {
      cwv = CWVersion.parse(version);
    } catch (IllegalArgumentException ile) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, ile));
    }
    int tradingId;
    try {
      tradingId = Integer.valueOf(tradingPartnerID);
    } catch (NumberFormatException nfe) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, nfe));
    }
    return Result.ok(new Client(apiAccessKey, clientName, cwv, clientDeviceName, tradingId));
  }


  /**
   * The token is stored whether or not validation runs or succeeds. With validate false, it is only
   * checked at the next ensureSession call.
   */
  protected Result<DSAuthenticationToken.AuthDataToken, DSErr> updateAuthentication(DSAuthenticationToken.AuthDataToken authDataToken, boolean validate) {
    token = authDataToken;

    // Validation goes through ensureSession, which logs in only when api or its session is
    // missing; while a session exists, a newly stored token is not checked against the server.
    if (validate) {
      //ensure that the session is valid and fail if it is not
      Result<CMPSession, DSErr> session = ensureSession();
      if (!session.isOk()) {
        return Result.err(session.getErr());
      }

    }
    return Result.ok(token);
  }

  /**
   * @param apiAccessKey
   *          API-Key from your application
   * @param clientName
   *          Name from your application localized for your country
   * @param version
   *          Client Version
   * @param clientDeviceName
   *          your unique device-name
   * @param tradingPartnerID
   *          Id of your trading partner account
   * @return Result {ok,err} – true if this client object is valid
   */
  private static Result<None, DSErr> checkClientData(String apiAccessKey, String clientName, String version, String clientDeviceName, String tradingPartnerID) {
    // Every field must be non-null and non-empty; the first missing one decides the error message,
    // always with type ProtocolError.
    if (apiAccessKey == null || apiAccessKey.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "AUTH_API_KEY needed."));
    }
    if (clientName == null || clientName.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "AUTH_LOCALIZED_CLIENT_NAME needed."));
    }
    if (version == null || version.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "AUTH_VERSION needed."));
    }
    if (clientDeviceName == null || clientDeviceName.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "AUTH_DEVICE_NAME needed."));
    }
    if (tradingPartnerID == null || tradingPartnerID.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "AUTH_TRADING_PARTNER_ID needed."));
    }
    // Only checks that the strings parse; the parsed values are thrown away and callers parse
    // again.
    try {
      CWVersion.parse(version);
    } catch (IllegalArgumentException ile) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, ile));
    }
    try {
      Integer.valueOf(tradingPartnerID);
    } catch (NumberFormatException nfe) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, nfe));
    }

    return Result.none();
  }


  /**
   * @return Result, {ok} this for the ISession(return API with Session), {err} API-Session error
   */
  public Result<ISession, DSErr> getSession() {
    // May trigger a token login first; on success the current api is wrapped for callers that use
    // the ISession interface.
    Result<CMPSession, DSErr> session = ensureSession();

    if (session.hasErr()) {
      return Result.err(session.getErr());
    }

    return Result.ok(new CompatSession(api));
  }

  /**
   * Checks,if the given Session is not restricted. And set current Session if ok
   * @param sessionResult
   * result of the login-attempt
   * @return new DSErr if the login failed or the Session is "restricted" and the session-Object if everything ok,
   */
  private Result<CMPSession, DSErr> updateSession(Result<CMPSession, Err> sessionResult) {
    // failIf turns an otherwise successful but restricted session into AccountExpired; the
    // supplier runs only in that case and needs api already set, which both callers guarantee.
    Result<CMPSession, DSErr> newSession = sessionResult.let(CompatSession::mapErr).failIf(s -> s.getSession().isRestricted(),
        () -> {
          // The storage redirect URL, if it can be fetched, is put into the exception; when the
          // lookup fails the exception carries a null URL instead of failing the whole call.
          Result<CMPUrl, Err> currentLimitedRedirect = api.system.redirect.get(RedirectEndpoint.RedirectType.Storage);
          if (currentLimitedRedirect.isOk()) {
            return new DSErr(DSErr.DSErrType.AccountExpired, new SessionRestrictedException(currentLimitedRedirect.get().getUrl()));
          }
          return new DSErr(DSErr.DSErrType.AccountExpired, new SessionRestrictedException((String) null));
        });

    // Only a session that passed the restriction check is stored in api; on error the earlier
    // session in api, if any, stays as it was.
    newSession.onOk((ExceptionalProcedure<CMPSession, RuntimeException>) api::setSession);

    return newSession;
  }

  /**
   * Returns the current Session if there is one. Otherwise it logs in again with the refresh token from the auth token.
   * @return Result – is the session valid?
   */
  public Result<CMPSession, DSErr> ensureSession() {
    // A login is attempted only when there is no api or no session; an existing session is
    // returned as is, without a server round trip.
    if (api == null || api.getSession() == null) { //Session is null
      if (token == null) { //tokendata is null
        return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, "AuthTokenData is null."));
      }
      //from here it is for sure that "token != null"
      String apiAccessKey = this.token.getValue("AUTH_API_KEY", null);
      String clientName = this.token.getValue("AUTH_LOCALIZED_CLIENT_NAME", null);
      String version = this.token.getValue("AUTH_VERSION", null);
      String clientDeviceName = this.token.getValue("AUTH_DEVICE_NAME", null);
      String tradingPartnerID = this.token.getValue("AUTH_TRADING_PARTNER_ID", null);
      // Token values are checked the same way as the map passed to a password login, so a token
      // with a missing or bad field fails with ProtocolError before any network call.
      Result<None, DSErr> clientDataCheck = checkClientData(apiAccessKey, clientName, version, clientDeviceName, tradingPartnerID);
      if (clientDataCheck.hasErr()) {
        return Result.castErr(clientDataCheck);
      }
      CWVersion cwv;
      try {
        cwv = CWVersion.parse(version);
      } catch (IllegalArgumentException ile) {
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, ile));
      }
      int tradingId;
      try {
        tradingId = Integer.valueOf(tradingPartnerID);
      } catch (NumberFormatException nfe) {
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, nfe));
      }
      Client currentClient = new Client(apiAccessKey, clientName, cwv, clientDeviceName, tradingId);
      String authToken = this.token.getValue("AUTH_TOKEN", null);
      // split drops trailing empty strings, so "u1|" yields one part and a null token yields none;
      // both fail the length check below.
      String[] tokenParts = authToken == null ? new String[0] : authToken.split(Pattern.quote("|"));
      if (tokenParts.length < 2) {
        return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, "AuthTokenData has no refresh token."));
      }
      // The first part of the token (the username stored at login) and the refresh id are passed
      // to the token login together with the device name from the token fields.
      String sessionDeviceName = tokenParts[0];
      String refreshTokenId = tokenParts[1];
      // The api is assigned before the login so that updateSession can use it for the redirect
      // lookup and to store the session.
      api = new API(currentClient.getApiAccessKey(), currentClient.getVersion().toString());
      api.setClient(currentClient);
      CMPLoginWithToken loginToke = new CMPLoginWithToken(sessionDeviceName, currentClient.getDeviceName(), refreshTokenId);
      return api.account.session.post(loginToke).let(this::updateSession);
    }
    return Result.ok(api.getSession());
  }

  /**
   * @return Ok if the session has been deleted
   */
  public Result<None, DSErr> logout() {
    // Logging out may first log in again from the token, so that there is a session to delete.
    Result<CMPSession, DSErr> session = ensureSession();
    if (session.isOk()) {
      // Clearing both fields means the next ensureSession fails with AuthenticationDenied until
      // updateAuthentication supplies a new token.
      api.account.session.delete();
      api = null;
      token = null;
      return Result.none();
    } else {
      return Result.err(session.getErr());
    }
  }

  public Result<Iterator<DTO>, DSErr> getEntriesForParentId(Id parentId, List<Class<? extends Field>> projection) {
    /*
    Method checks what kind of parentObject is parsed in the parameter
    ROOT_ID: returns all Albums
    EVENT_ID: returns an empty list
    child of EVENT_ID: returns the photos of that Album
    anything else: returns an empty list
    */
    Result<CMPSession, DSErr> session = ensureSession();
    Result<Iterator<DTO>, DSErr> entries;
    if (session.isOk()) {
        // The prefix test comes first, so EVENT_ID and any id below it are handled here; the exact
        // EVENT_ID gets an empty list, while deeper ids are treated as albums.
        if (parentId.startsWith(EVENT_ID)) {
          if(parentId.equals(EVENT_ID)){
            entries= new CMPBaseIterator<CMPPhoto>(() -> Result.ok(new ArrayList<CMPPhoto>())) {
              @Override
              protected Result<DTO, DSErr> asDTO(CMPPhoto model) {
                return model.asDTO(parentId);
              }
            }.revalidate();
          }else {
            // The last segment of the album id is the album key; each photo gets the album id as
            // its parent in the DTO.
            entries= new CMPBaseIterator<CMPPhoto>(() -> api.photoEvents.allPhotos(parentId.getLastSegment()).get().let(CompatSession::mapErr)) {
              @Override
              protected Result<DTO, DSErr> asDTO(CMPPhoto model) {
                return model.asDTO(parentId);
              }
            }.revalidate();
          }
        } else if (parentId.equals(ROOT_ID)) {
          // The root lists albums, not the fixed PHOTO_ID and EVENT_ID directories.
          entries = listAllAlbums();
        } else {
          // Unknown parents, PHOTO_ID included, produce an empty iterator instead of an error.
          entries = Result.ok(new CMPBaseIterator<CMPAlbum>(() -> Result.ok(new ArrayList<>())) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPAlbum model) {
              return model.asDTO();
            }
          });
        }
    } else {
      entries = Result.err(session.getErr());
    }
    return entries;
  }

  /**
   * returns iterator of all Albums of the account
   * @return Iterator of all Albums in the account
   */
  private Result<Iterator<DTO>, DSErr> listAllAlbums() {
    // The supplier fetches all albums of the account; each album converts itself to a DTO with no
    // argument.
    return new CMPBaseIterator<CMPAlbum>(() -> api.photoEvents.get().let(CompatSession::mapErr)) {
      @Override
      protected Result<DTO, DSErr> asDTO(CMPAlbum model) {
        return model.asDTO();
      }
    }.revalidate();
  }
  /**
   * Fetches one entry by id and returns it as an iterator of at most one DTO; the projection
   * argument is not read.
   */
  public Result<Iterator<DTO>, DSErr> getEntryForId(Id id, List<Class<? extends Field>> projection) {
    Result<Iterator<DTO>, DSErr> entries;

    Result<CMPSession, DSErr> session = ensureSession();
    if (session.hasErr()) {
      return Result.err(session.getErr());
    }
    // These exact-match tests must come before the prefix tests below, which would otherwise route
    // the fixed ids to a remote lookup.
    if (id.equals(PHOTO_ID) || id.equals(EVENT_ID)) { //return the "fake"-Id, to keep it from sending queries to the dataSource
      ArrayList<DTO> list = new ArrayList<>(1);
      list.add(createFakeDTOForFixedId(id));
      entries = Result.ok(new DS.ListIterator<>(list));
    } else if (id.startsWith(PHOTO_ID)) {
      // The single photo is wrapped in a one-element list so that the shared list-based iterator
      // can be used; the photo's parent is passed as null because only its own id is known here.
      entries = new CMPBaseIterator<CMPPhoto>(() -> api.photos.get(id.getLastSegment()).map(Collections::singletonList).let(CompatSession::mapErr)) {
        @Override
        protected Result<DTO, DSErr> asDTO(CMPPhoto model) {
          return model.asDTO(null);
        }
      }.revalidate();
    } else if (id.startsWith(EVENT_ID)) {
      entries = new CMPBaseIterator<CMPAlbum>(() -> api.photoEvents.get(id.getLastSegment()).map(Collections::singletonList).let(CompatSession::mapErr)) {
        @Override
        protected Result<DTO, DSErr> asDTO(CMPAlbum model) {
          return model.asDTO();
        }
      }.revalidate();
    } else if (id.equals(ROOT_ID)) {
      // The root also needs a session: ensureSession runs above, before the id is examined.
      ArrayList<DTO> list = new ArrayList<>(1);
      list.add(createFakeDTOForFixedId(id));
      entries = Result.ok(new DS.ListIterator<>(list));
    } else {
      // Any id outside the known prefixes gives an empty iterator, not ResourceNotFound.
      entries = Result.ok(new CMPBaseIterator<CMPAlbum>(() -> Result.ok(new ArrayList<>())) {
        @Override
        protected Result<DTO, DSErr> asDTO(CMPAlbum model) {
          return model.asDTO();
        }
      });}


return entries;
  }

  public <Res>
  Result<Res, DSErr> download(Id id, ExceptionalFunction<Result<Res, Err>, InputStream, IOException> action) {
    // Only photo ids can be downloaded; other ids get ResourceNotFound without checking or
    // creating a session.
    if (id.startsWith(PHOTO_ID)) {
      Result<CMPSession, DSErr> session = ensureSession();
      if (session.hasErr()) {
        return Result.castErr(session);
      }
      // Asks for the photo as "jpg" at download size; action reads the stream, and its error type
      // is mapped to a DSErr afterwards.
      Result<Res, Err> download = api.photos.get(id.getLastSegment(), "jpg", PhotosEndpoint.PhotoSize.SizeDownload, action);
      return download.let(CompatSession::mapErr);
    } else {
      return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
    }
  }

  /**
   * Installs a session given as JSON instead of logging in; the client fields are checked as for a
   * password login, and a restricted session is not rejected here.
   */
  public Result<DSAuthenticationToken.AuthDataToken, DSErr> updateRootAuthentication(JSONObject jsonObject, Map<String, String> clientdata) {
    if (jsonObject == null || jsonObject.length() == 0) {
      return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "session empty."));
    }
    if (clientdata == null) {
      return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "Extra data needed."));
    }
    String apiAccessKey = null;
    if (clientdata.containsKey("AUTH_API_KEY")) {
      apiAccessKey = clientdata.get("AUTH_API_KEY");
    }
    String clientName = null;
    if (clientdata.containsKey("AUTH_LOCALIZED_CLIENT_NAME")) {
      clientName = clientdata.get("AUTH_LOCALIZED_CLIENT_NAME");
    }
    String version = null;
    if (clientdata.containsKey("AUTH_VERSION")) {
      version = clientdata.get("AUTH_VERSION");
    }
    String clientDeviceName = null;
    if (clientdata.containsKey("AUTH_DEVICE_NAME")) {
      clientDeviceName = clientdata.get("AUTH_DEVICE_NAME");
    }
    String tradingPartnerID = null;
    if (clientdata.containsKey("AUTH_TRADING_PARTNER_ID")) {
      tradingPartnerID = clientdata.get("AUTH_TRADING_PARTNER_ID");
    }
    Result<None, DSErr> clientDataCheck = checkClientData(apiAccessKey, clientName, version, clientDeviceName, tradingPartnerID);
    if (!clientDataCheck.isOk()) {
      return Result.err(clientDataCheck.getErr());
    }
    // An existing api and its client are kept even if clientdata differs; a new one is built only
    // when none exists, and createClient cannot fail here because the same fields already passed
    // the check above.
    if (api == null) {
      Client myClient = createClient(clientdata).get();
      api = new API(myClient.getApiAccessKey(), myClient.getVersion().toString());
      api.setClient(myClient);
    }
    // The JSON text is parsed into a session and set directly, replacing any session api already
    // had.
    api.setSession(CMPSession.factory().instance(jsonObject.toString()));
    DSAuthenticationToken.AuthDataTokenBuilder builder = new DSAuthenticationToken.AuthDataTokenBuilder();
    // The returned token has no refresh token, so if this session is later lost, ensureSession
    // fails with AuthenticationDenied instead of logging in again.
    builder.put("AUTH_TOKEN", null);
    builder.put("AUTH_API_KEY", clientdata.get("AUTH_API_KEY"));
    builder.put("AUTH_LOCALIZED_CLIENT_NAME", clientdata.get("AUTH_LOCALIZED_CLIENT_NAME"));
    builder.put("AUTH_DEVICE_NAME", clientdata.get("AUTH_DEVICE_NAME"));
    builder.put("AUTH_VERSION", clientdata.get("AUTH_VERSION"));
    builder.put("AUTH_TRADING_PARTNER_ID", clientdata.get("AUTH_TRADING_PARTNER_ID"));
    return Result.ok(builder.create());
  }

  @Override
  public String getId() {
    // Matches the id prefix of ROOT_ID, PHOTO_ID and EVENT_ID and the name used when building
    // DTOs.
    return "cwcloud";
  }
}
