/*
 * Parent node for the text-resource endpoints. formattedTexts and userConfigTextResources are
 * created with this endpoint as their parent and their own path segment. Unlike its children's
 * constructors, this one takes a single path string.
 */
package de.brilaro.cewe.cmp2.textResources;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.textResources.formattedTexts.FormattedTextsEndpoint;
import de.brilaro.cewe.cmp2.textResources.userConfigTextResources.UserConfigTextResourcesEndpoint;

import javax.annotation.Nonnull;

public class TextResourcesEndpoint extends APIEndpoint{
	public final FormattedTextsEndpoint formattedTexts = new FormattedTextsEndpoint(api, this, "formattedTexts");
	public final UserConfigTextResourcesEndpoint userConfigTextResources = new UserConfigTextResourcesEndpoint(api, this, "userConfigTextResources");

	public TextResourcesEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String path) {
		super(api, parent, path);
	}
}
