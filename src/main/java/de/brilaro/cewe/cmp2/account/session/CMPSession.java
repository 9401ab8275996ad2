/*
 * Turns a session response into typed objects. The factory parses the raw body into a JSON object.
 * The constructor then reads one of two layouts: a flat one, where the top level itself holds the
 * session fields, or a nested one with a "session" object plus optional "client", "user",
 * "tradingPartner" and "refreshToken" objects. The parsed JSON is kept for getRawJSON. Each part
 * is a non-static inner class, so it can only be created with an enclosing CMPSession instance.
 * Parts absent from the input stay null, and only the session is set on every successful
 * construction.
 */
package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

public class CMPSession {

	@Nonnull
	private JSONObject rawJSON;
	@Nonnull
	private Session session;
	private Client client;
	private User user;
	private TradingPartner tradingPartner;
	private RefreshToken refreshToken;

	public CMPSession(JSONObject rawJSON) throws JSONException {
		this.rawJSON = rawJSON;
		// The presence of a "session" key picks the layout. In the flat case every optional part
		// is left null, even if the top level holds keys such as "user".
		if (!rawJSON.has("session")) {
			// flat layout: the session fields sit at the top level
			this.session = new Session(rawJSON);
			this.client = null;
			this.user = null;
			this.tradingPartner = null;
			this.refreshToken = null;
		} else {
			this.session = new Session(rawJSON.getJSONObject("session"));
			this.client = rawJSON.has("client") ? new Client(rawJSON.getJSONObject("client")) : null;
			this.user = rawJSON.has("user") ? new User(rawJSON.getJSONObject("user")) : null;
			// The trading partner is read from its own "tradingPartner" object and is null when
			// that entry is absent.
			this.tradingPartner = rawJSON.has("tradingPartner") ? new TradingPartner(rawJSON.getJSONObject("tradingPartner")) : null;
			// This field is assigned only when optJSONObject yields an object. Otherwise it keeps
			// its default null, matching the has-based checks above.
			JSONObject refreshTokenObj = rawJSON.optJSONObject("refreshToken");
			if (refreshTokenObj != null) {
				this.refreshToken = new RefreshToken(refreshTokenObj);
			}
		}
	}

	@Nonnull
	public JSONObject getRawJSON() {
		return rawJSON;
	}

	@Nonnull
	public Session getSession() {
		return this.session;
	}

	public Client getClient() {
		return this.client;
	}

	public User getUser() {
		return this.user;
	}

	public TradingPartner getTradingPartner() {
		return this.tradingPartner;
	}

	public RefreshToken getRefreshToken() {
		return this.refreshToken;
	}

	@Nonnull
	public static CMPResponseFactory<CMPSession> factory() {
		// The lambda receives the response body as a string and parses it. A parse or field error
		// surfaces as the JSONException the constructor declares.
		return json -> new CMPSession(new JSONObject(json));
	}

	@SuppressWarnings("unused")
	public class Session {

		@Nonnull
		private String cldId;
		@Nonnull
		private String deviceName;
		private String remoteIp;
		private int clientId;
		private long validUntil;
		private long createdAt;
		private boolean secure;
		private boolean uploadOnly;
		private boolean restricted;

		/**
		 * Required fields are read with getString, getInt, getLong and getBoolean. remoteIp alone
		 * is optional and becomes null when missing, through the null default passed to optString.
		 */
		public Session(JSONObject json) throws JSONException {
			this.cldId = json.getString("cldId");
			this.deviceName = json.getString("deviceName");
			this.remoteIp = json.optString("remoteIp", null);
			this.clientId = json.getInt("clientId");
			this.validUntil = json.getLong("validUntil");
			this.createdAt = json.getLong("createdAt");
			this.secure = json.getBoolean("secure");
			this.uploadOnly = json.getBoolean("uploadOnly");
			this.restricted = json.getBoolean("restricted");
		}

		@Nonnull
		public String getCldId() {
			return this.cldId;
		}
		@Nonnull
		public String getDeviceName() {
			return this.deviceName;
		}
		public String getRemoteIp() {
			return this.remoteIp;
		}
		public int getClientId() {
			return this.clientId;
		}
		public long getValidUntil() {
			return this.validUntil;
		}
		public long getCreatedAt() {
			return this.createdAt;
		}
		public boolean isSecure() {
			return this.secure;
		}
		public boolean isUploadOnly() {
			return this.uploadOnly;
		}
		public boolean isRestricted() {
			return this.restricted;
		}
	}

	public class Client {

		/**
		 * Reads nothing from its JSON, so a Client only records that a "client" entry was present.
		 */
		public Client(JSONObject json) throws JSONException {
		}

	}

	public class TradingPartner {

		/**
		 * Like Client, it reads no fields; its existence only shows that the entry was present.
		 */
		public TradingPartner(JSONObject json) throws JSONException {
		}

	}

	public class User {

		private String login;

		public User(JSONObject json) throws JSONException {
			// login is read with optString rather than getString, so unlike the Session reads it
			// is treated as optional.
			this.login = json.optString("login");
		}

		public String getLogin() {
			return this.login;
		}

	}

	@SuppressWarnings("unused")
	public class RefreshToken {

		@Nonnull
		private String id;
		private Integer clientId;
		private String clientVersion;
		@Nonnull
		private String deviceName;
		private String comment;
		private long createdAt;
		private long validUntil;
		private String remoteIp;
		private long lastUsed;

		/**
		 * id, deviceName, createdAt, validUntil and lastUsed are required. clientVersion, comment
		 * and remoteIp default to null when missing.
		 */
		public RefreshToken(JSONObject json) throws JSONException {
			this.id = json.getString("id");
			// clientId is boxed so that an absent key gives null instead of a zero that could pass
			// for a real id.
			this.clientId = json.has("clientId") ? Integer.valueOf(json.getInt("clientId")) : null;
			this.clientVersion = json.optString("clientVersion", null);
			this.deviceName = json.getString("deviceName");
			this.comment = json.optString("comment", null);
			this.createdAt = json.getLong("createdAt");
			this.validUntil = json.getLong("validUntil");
			this.remoteIp = json.optString("remoteIp", null);
			this.lastUsed = json.getLong("lastUsed");
		}
		
		@Nonnull
		public String getId() {
			return this.id;
		}

		public Integer getClientId() {
			return this.clientId;
		}

		public String getClientVersion() {
			return this.clientVersion;
		}

		@Nonnull
		public String getDeviceName() {
			return this.deviceName;
		}

		public String getComment() {
			return this.comment;
		}

		public long getCreatedAt() {
			return this.createdAt;
		}

		public long getValidUntil() {
			return this.validUntil;
		}

		public String getRemoteIp() {
			return this.remoteIp;
		}

		public long getLastUsed() {
			return this.lastUsed;
		}
	}
}
