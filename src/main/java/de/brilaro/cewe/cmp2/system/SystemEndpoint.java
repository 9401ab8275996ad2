/*
 * Groups system-level endpoints under one parent; its only child, redirect, is built during field
 * initialization, which runs after the APIEndpoint constructor returns.
 */
package de.brilaro.cewe.cmp2.system;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.system.redirect.RedirectEndpoint;

import javax.annotation.Nonnull;

public class SystemEndpoint extends APIEndpoint{
	public final RedirectEndpoint redirect = new RedirectEndpoint(api, this, "redirect");



	public SystemEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
		super(api, parent, path);
	}
}
