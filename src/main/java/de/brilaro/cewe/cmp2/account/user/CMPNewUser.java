/*
 * Holds the details for registering a new user and turns them into the JSON body that
 * UserEndpoint.post sends.
 */
package de.brilaro.cewe.cmp2.account.user;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

public class CMPNewUser
{
	@Nonnull
	private String locale;

	@Nonnull
	private String salutation;

	@Nonnull
	private String firstname;

	@Nonnull
	private String lastname;

	@Nonnull
	private String login;

	@Nonnull
	private String password;

	@Nonnull
	private String deviceName;

	/**
	 * Defaults to false, but the only constructor always overwrites it.
	 */
	private boolean acceptAgeCheck = false;

	/**
	 * Optional: when null, the connectToken key is left out of the JSON.
	 */
	private String connectTokenXTCI;

	public CMPNewUser(@Nonnull String locale, @Nonnull String salutation, @Nonnull String firstname, @Nonnull String lastname, @Nonnull String login, @Nonnull String password, @Nonnull String deviceName, boolean acceptAgeCheck,
										String connectTokenXTCI)
	{
		this.locale = locale;
		this.salutation = salutation;
		this.firstname = firstname;
		this.lastname = lastname;
		this.login = login;
		this.password = password;
		this.deviceName = deviceName;
		this.acceptAgeCheck = acceptAgeCheck;
		this.connectTokenXTCI = connectTokenXTCI;
	}

	/**
	 * Builds a fresh object on each call. With a null token there are nine keys: the eight fields
	 * other than the token plus createUploadOnlySession. A token adds a tenth.
	 */
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		json.put("locale", locale);
		json.put("salutation", salutation);
		json.put("firstname", firstname);
		json.put("lastname", lastname);
		json.put("login", login);
		json.put("password", password);
		json.put("deviceName", deviceName);
		json.put("acceptAgeCheck", acceptAgeCheck);
		
		if(connectTokenXTCI != null)
		{
			// The key is connectToken, not the field's own name.
			json.put("connectToken", connectTokenXTCI);
		}

		// Always sent as true, since no field or argument controls it.
		json.put("createUploadOnlySession", true);

		return json;
	}

	@Nonnull
	public String getLocale(){
		return locale;
	}

	@Nonnull
	public String getSalutation(){
		return salutation;
	}

	@Nonnull
	public String getFirstname(){
		return firstname;
	}

	@Nonnull
	public String getLastname(){
		return lastname;
	}

	@Nonnull
	public String getLogin(){
		return login;
	}

	@Nonnull
	public String getPassword(){
		return password;
	}

	@Nonnull
	public String getDeviceName(){
		return deviceName;
	}

	public boolean isAcceptAgeCheck(){
		return acceptAgeCheck;
	}

	public String getConnectTokenXTCI(){
		return connectTokenXTCI;
	}
}
