/*
 * Parses a JSON string into a style name and an ordered array of page definitions, then logs what
 * was read at info level. All work happens in the constructor, so the getters only return values
 * set there.
 */
package de.brilaro.cewe.applib.core.modules.moduriparse;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data structure for additional data delivered in a MOD_URI
 */
public class ModUriAdditionalProjectContent {

	private String style;
	private JSONPageDefinition[] pages;

	public ModUriAdditionalProjectContent(String jsonString) throws JSONException {

		// A JSONException from org.json propagates to the caller if the text is not a JSON object,
		// or if "style" or the "pages" array is missing.
		JSONObject json = new JSONObject(jsonString);

		this.style = json.getString("style");

		final JSONArray pagesArr = json.getJSONArray("pages");

		pages = new JSONPageDefinition[pagesArr.length()];
		for (int i = 0; i < pagesArr.length(); i++) {
			// Each page gets its position in the JSON array as a second argument, so the first
			// entry gets 0.
			pages[i] = new JSONPageDefinition(pagesArr.getJSONObject(i), i);
		}

		// Logging runs last because it reads both fields and each page's getters.
		printValues();
	}

	public String getStyle() {
		return style;
	}

	public JSONPageDefinition[] getPages() {
		return pages;
	}

	private void printValues() {
		if(null != style) {
			Log.i(ModUriAdditionalProjectContent.class.getSimpleName(), "ModUriStyle: " + style);
		}

		if(null != pages) {
			for(JSONPageDefinition jsonPage : pages) {
				if(null != jsonPage) {
					Log.i(ModUriAdditionalProjectContent.class.getSimpleName(), "ModUriPageData: " + jsonPage.getPageNr() + " " + jsonPage.getTemplate()+ " " + jsonPage.getBackground());
					for(String modUriText : jsonPage.getTexts()) {
						Log.i(ModUriAdditionalProjectContent.class.getSimpleName(), "ModUriText for page " + jsonPage.getPageNr() + ": " + modUriText);
					}
					for(String modUriImage : jsonPage.getImages()) {
						Log.i(ModUriAdditionalProjectContent.class.getSimpleName(), "ModUriImage for page " + jsonPage.getPageNr() + ": " + modUriImage);
					}
				}
			}
		}
	}

}
