/*
 * Mutable, serializable holder for app setup values: language, country and currency codes, partner
 * and customization codes, two folder paths, two key account numbers and the last system locale.
 * Instances are built empty and filled through setters. The locale and folder getters build new
 * objects from the stored strings on each call. pullDebugInformation copies every field as text
 * into a caller's map, and equals and hashCode both cover all ten fields, so instances with the
 * same values match in hash-based collections.
 */
package de.brilaro.cewe.applib.core.modules.setup.legacy;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public class AppSetupData implements Serializable
{
	/**
	 * Java serialization checks this value, and changing it makes previously serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = -2179528511919121873L;
	
	/**
	 * e.g. de
	 */
	private String languageISOCode;	
	/**
	 * e.g. DE
	 */
	private String countryISOCode;
	
	
	private String currencyISOCode;
	private String partnerCode;		
	private String folderCache;
	private String folderProjects;
	private String customizationId;
	
	/**
	 * Primitive, so it reads 0 until set, while keyaccountPartner below is boxed and stays null
	 * until set.
	 */
	private int keyaccount;
	private Integer keyaccountPartner;
	private String lastSystemLocale;

	

	
	public AppSetupData()
	{
		
	}
	
	public Locale getLocale()
	{

		// Both codes must be set first, since the Locale constructor throws NullPointerException
		// on a null argument. For example, "de" and "DE" give de_DE.
		return new Locale(languageISOCode, countryISOCode);
	}
	
	
	public File getFolderCache()
	{
		// folderCache must be set, since File throws NullPointerException for a null path string.
		return new File(folderCache);
	}
	
	public File getFolderProjects()
	{
		// Same rule as the cache folder: a null folderProjects throws NullPointerException.
		return new File(folderProjects);
	}
	
	public String getLanguageISOCode() {
		return languageISOCode;
	}

	public String getCountryISOCode() {
		return countryISOCode;
	}

	public String getCurrencyISOCode() {
		return currencyISOCode;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public String getCustomizationId() {
		return customizationId;
	}
	

	public void setLanguageISOCode(String languageISOCode) 
	{
		this.languageISOCode = languageISOCode;
	}
	

	public void setCountryISOCode(String countryISOCode) {
		this.countryISOCode = countryISOCode;
	}
	
	public void setCurrencyISOCode(String currencyISOCode) {
		this.currencyISOCode = currencyISOCode;
	}
	

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}
	

	public void setFolderCache(String folderCache) {
		this.folderCache = folderCache;
	}	
	

	public void setFolderProjects(String folderProjects) {
		this.folderProjects = folderProjects;
	}
	

	public void setCustomizationId(String customizationId) {
		this.customizationId = customizationId;
	}

	public int getKeyaccount() {
		return keyaccount;
	}

	public void setKeyaccount(int keyaccount) {
		this.keyaccount = keyaccount;
	}

	public Integer getKeyaccountPartner() {
		return keyaccountPartner;
	}

	public void setKeyaccountPartner(Integer keyaccountPartner) {
		this.keyaccountPartner = keyaccountPartner;
	}

	public String getLastSystemLocale() {
		return lastSystemLocale;
	}

	public void setLastSystemLocale(String lastSystemLocale) {
		this.lastSystemLocale = lastSystemLocale;
	}


	/**
	 * String fields go in as they are, so unset fields are stored as null values, and the caller's
	 * map must accept null values.
	 */
	public void pullDebugInformation(Map<String, String> map){
		map.put("languageISOCode", languageISOCode); //$NON-NLS-1$
		map.put("countryISOCode", countryISOCode); //$NON-NLS-1$
		map.put("currencyISOCode", currencyISOCode); //$NON-NLS-1$
		map.put("partnerCode", partnerCode); //$NON-NLS-1$
		map.put("folderCache", folderCache); //$NON-NLS-1$
		map.put("folderProjects", folderProjects); //$NON-NLS-1$
		map.put("customizationId", customizationId); //$NON-NLS-1$
		// Concatenating with an empty string gives decimal text, for example 0 becomes "0".
		map.put("keyaccount", keyaccount + ""); //$NON-NLS-1$
		// A null keyaccountPartner becomes the text "null" here, not a null value as with the
		// String fields.
		map.put("keyaccountPartner", keyaccountPartner + ""); //$NON-NLS-1$
		map.put("lastSystemLocale", lastSystemLocale); //$NON-NLS-1$
	}
	
	@Override
	public int hashCode() {
		// Each step multiplies the running result by 31 before adding the next field's hash, so
		// field order affects the result. Null fields add 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((countryISOCode == null) ? 0 : countryISOCode.hashCode());
		result = prime * result + ((currencyISOCode == null) ? 0 : currencyISOCode.hashCode());
		result = prime * result + ((customizationId == null) ? 0 : customizationId.hashCode());
		result = prime * result + ((folderCache == null) ? 0 : folderCache.hashCode());
		result = prime * result + ((folderProjects == null) ? 0 : folderProjects.hashCode());
		// keyaccount is added as its own int value rather than through a hash call.
		result = prime * result + keyaccount;
		result = prime * result + ((keyaccountPartner == null) ? 0 : keyaccountPartner.hashCode());
		result = prime * result + ((languageISOCode == null) ? 0 : languageISOCode.hashCode());
		result = prime * result + ((partnerCode == null) ? 0 : partnerCode.hashCode());
		result = prime * result + ((lastSystemLocale == null) ? 0 : 
			lastSystemLocale.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals an AppSetupData, even
		// with identical field values.
		if (getClass() != obj.getClass())
			return false;
		AppSetupData other = (AppSetupData) obj;
		if (countryISOCode == null) {
			if (other.countryISOCode != null)
				return false;
		} else if (!countryISOCode.equals(other.countryISOCode))
			return false;
		if (currencyISOCode == null) {
			if (other.currencyISOCode != null)
				return false;
		} else if (!currencyISOCode.equals(other.currencyISOCode))
			return false;
		if (customizationId == null) {
			if (other.customizationId != null)
				return false;
		} else if (!customizationId.equals(other.customizationId))
			return false;
		if (folderCache == null) {
			if (other.folderCache != null)
				return false;
		} else if (!folderCache.equals(other.folderCache))
			return false;
		if (folderProjects == null) {
			if (other.folderProjects != null)
				return false;
		} else if (!folderProjects.equals(other.folderProjects))
			return false;
		// The primitive is compared with !=, while keyaccountPartner below uses equals, so two
		// separate Integer objects with the same value still match.
		if (keyaccount != other.keyaccount)
			return false;
		if (keyaccountPartner == null) {
			if (other.keyaccountPartner != null)
				return false;
		} else if (!keyaccountPartner.equals(other.keyaccountPartner))
			return false;
		if (languageISOCode == null) {
			if (other.languageISOCode != null)
				return false;
		} else if (!languageISOCode.equals(other.languageISOCode))
			return false;
		if (partnerCode == null) {
			if (other.partnerCode != null)
				return false;
		} else if (!partnerCode.equals(other.partnerCode))
			return false;
		// This field is checked last, and any single differing field among the ten returns false.
		if (lastSystemLocale == null) {
			if (other.lastSystemLocale != null)
				return false;
		} else if (!lastSystemLocale.equals(other.lastSystemLocale))
			return false;
		return true;
	}
	
	
}
