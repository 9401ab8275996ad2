package de.brilaro.cewe.cmp2.textResources.formattedTexts;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * A legal text of the cloud service (terms, privacy policy, imprint) in one locale, as HTML.
 */
public class CMPFormattedText {

    @Nonnull
    private final FormattedTextsEndpoint.Type type;
    private final String locale;
    @Nonnull
    private final String text;

    public CMPFormattedText(@Nonnull FormattedTextsEndpoint.Type type, String locale, @Nonnull String text) {
        this.type = type;
        this.locale = locale;
        this.text = text;
    }

    @Nonnull
    public FormattedTextsEndpoint.Type getType() {
        return type;
    }

    public String getLocale() {
        return locale;
    }

    @Nonnull
    public String getText() {
        return text;
    }

    /**
     * Reads {"locale": "...", "text": "..."} as a text of the requested type.
     */
    @Nonnull
    public static CMPResponseFactory<CMPFormattedText> factory(@Nonnull FormattedTextsEndpoint.Type type) {
        return json -> {
            JSONObject textJson = new JSONObject(json);
            return new CMPFormattedText(type, textJson.optString("locale", null), textJson.getString("text"));
        };
    }
}
