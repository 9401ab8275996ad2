/*
 * Turns HTTP responses from the service into Result values. mapResponseError returns none for 200
 * or 204. Any other status gives an APIError whose Cause comes from the status and, for 400, from
 * an integer code in the JSON body. Every error carries a support object built by getSupportInfo
 * from the request and server id headers, the raw content and the status, and that object's text
 * is handed to Err as the message. The private helpers read the body only when it is a String and
 * parse it again for each lookup.
 */
package de.brilaro.cewe.cmp2.errors;

import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPResponse;

import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.LoggerFactory;

import std.Err;
import std.None;
import std.Result;

/**
 * Possible errors occurring on API method calls.
 * This Class describes possible errors from server and client side.
 */
public class APIError extends Err<APIError.Cause>
{
	/**
	 * The constructors pass its toString() text, or null when it is null, to Err as the second
	 * argument.
	 */
	public JSONObject supportInfo;

	public APIError(Cause value, JSONObject supportInfo)
	{
		super(value, (supportInfo != null) ?  supportInfo.toString() : null);
		this.supportInfo = supportInfo;
	}

	/**
	 * Same as the first constructor, but it also hands the underlying Throwable to Err.
	 */
	public APIError(Cause value, Throwable cause, JSONObject supportInfo)
	{
		super(value, (supportInfo != null) ?  supportInfo.toString() : null, cause);
		this.supportInfo = supportInfo;
	}

	/**
	 * Keeps only the first value of each header and skips headers that are missing or empty. For
	 * example, a 404 with CMP-Request-Id values a and b and no content gives
	 * {"CMP-Request-Id":"a","code":"404"}. The status is stored as a string.
	 */
	public static JSONObject getSupportInfo(@Nonnull HTTPResponse<?> response)
	{
		JSONObject supportInfo = new JSONObject();

		List<String> requestId = response.getResponseHeaders().get("CMP-Request-Id");
		if(requestId != null && requestId.size() > 0)
		{
			supportInfo.put("CMP-Request-Id", requestId.get(0));
		}

		List<String> serverId = response.getResponseHeaders().get("CMP-Server-Id");
		if(serverId != null && serverId.size() > 0)
		{
			supportInfo.put("CMP-Server-Id", serverId.get(0));
		}

		if(response.getResponseContent().isPresent())
		{
			// The content is stored as whatever object the response holds, not only a String.
			supportInfo.put("ResponseContent", response.getResponseContent().get());
		}

		supportInfo.put("code", String.valueOf(response.getCode()));

		return supportInfo;
	}

	/**
	 * Content that is not a String, such as an already parsed object, yields null, so
	 * getResponseInt then finds nothing.
	 */
	private static String getResponseContentAsString(@Nonnull HTTPResponse<?> response)
	{
		if(response.getResponseContent().isPresent())
		{
			Object content = response.getResponseContent().get();
			if(content instanceof String)
			{
				return (String)content;
			}
		}

		return null;
	}

	/**
	 * Parses the body anew for each key. Any failure while parsing or reading the key is logged
	 * with the whole content and turns into null rather than an error.
	 */
	private static Integer getResponseInt(@Nonnull HTTPResponse<?> response, @Nonnull String key)
	{
		String contentAsString = getResponseContentAsString(response);
		if(contentAsString != null)
		{
			try {
				JSONObject content = new JSONObject(contentAsString);
				return content.getInt(key);
			} catch (Exception ex) {
				LoggerFactory.getLogger(APIError.class).error("Could not parse content! Content = " + contentAsString, ex);
			}
		}
		
		return null;
	}

	/**
	 * Returns NONE if the code is 200 or 204, otherwise an APIError.
	 * @param response The http response
	 * @return NONE or error
	 */
	public static Result<None, APIError> mapResponseError(@Nonnull HTTPResponse<?> response)
	{
		int code = response.getCode();
		if(code == 200 || code == 204)
		{
			return Result.none();
		}
		else
		{
			// The support info is gathered once for every non-success status, before the cause is
			// chosen.
			JSONObject supportInfo = getSupportInfo(response);

			if(code == 400)
			{
				// This is the service's own error number inside the body, which differs from the
				// HTTP status that supportInfo stores under the same name, code.
				Integer errorCode = getResponseInt(response, "code");

				// Stays BAD_REQUEST when the body has no readable code or holds a number not
				// listed below, such as 105 or 109.
				Cause errCause = Cause.BAD_REQUEST;

				if(errorCode != null)
				{
					switch(errorCode)
					{
						case 101:
							errCause = Cause.INVALID_LOGIN;
							break;
						case 102:
							errCause = Cause.TOKEN_EXPIRED;
							break;
						case 103:
							errCause = Cause.TOO_MANY_LOGIN_ATTEMPTS;
							// For 103 the body may also carry an integer additional. For example,
							// {"code":103,"additional":30} adds an entry with key
							// TOO_MANY_LOGIN_ATTEMPTS and value 30 to supportInfo, before the
							// error copies its text.
							Integer additional = getResponseInt(response, "additional");
							if(additional != null)
							{
								supportInfo.put(errCause.name(), additional);
							}
							break;
						case 104:
							errCause = Cause.PASSWORD_WEAK;
							break;
						case 106:
							errCause = Cause.MAIL_NOT_CONFIRMED;
							break;
						case 107:
							errCause = Cause.NOT_ENOUGH_STORAGE;
							break;
						case 108:
							errCause = Cause.MAIL_TAKEN;
							break;
						case 110:
							errCause = Cause.NAME_TAKEN;
							break;
						case 112:
							errCause = Cause.INVALID_MAIL;
							break;
						case 113:
							errCause = Cause.PROJECT_NOT_LOCK;
							break;
						case 114:
							errCause = Cause.INVALID_LOCK;
							break;
						case 115:
							errCause = Cause.NO_LOCK_SET;
							break;
						case 151:
							errCause = Cause.INVALID_ORDER_ID;
							break;
						case 4:
							errCause = Cause.PROBABLY_SOMETHING_WRONG_WITH_REQUEST_PARAMETERS;
							break;
					}
				}

				return Result.err(new APIError(errCause, supportInfo));
			}
			else if(code == 401)
			{
				return Result.err(new APIError(Cause.UNAUTHORIZED, supportInfo));
			}
			else if(code == 403)
			{
				return Result.err(new APIError(Cause.FORBIDDEN, supportInfo));
			}
			else if(code == 404)
			{
				return Result.err(new APIError(Cause.NOT_FOUND, supportInfo));
			}
			else if(code == 500)
			{
				return Result.err(new APIError(Cause.SERVER_ERROR, supportInfo));
			}
			else if(code == 503)
			{
				return Result.err(new APIError(Cause.SERVER_MAINTENANCE, supportInfo));
			}
			else
			{
				// Any status not matched above, such as 201 or 502, gives UNKNOWN.
				return Result.err(new APIError(Cause.UNKNOWN, supportInfo));
			}
		}
	}

	public enum Cause
	{
		// HTTP Errors
		BAD_REQUEST,
		UNAUTHORIZED,
		FORBIDDEN,
		NOT_FOUND,
		SERVER_ERROR,
		SERVER_MAINTENANCE,

		// Client Error
		UNEXPECTED_JSON, // JSON not as expected
		UNKNOWN, // Unknown reponse code

		// Custom Errors
		PASSWORD_WEAK,
		MAIL_TAKEN,
		NAME_TAKEN,
		INVALID_MAIL,
		INVALID_LOGIN,
		TOKEN_EXPIRED,
		TOO_MANY_LOGIN_ATTEMPTS,
		MAIL_NOT_CONFIRMED,
		PROBABLY_SOMETHING_WRONG_WITH_REQUEST_PARAMETERS,
		PROJECT_NOT_LOCK,
		INVALID_LOCK,
		NO_LOCK_SET,
		NOT_ENOUGH_STORAGE,
		INVALID_ORDER_ID
	}
}
