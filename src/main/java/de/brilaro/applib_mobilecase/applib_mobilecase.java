/*
 * Points the shared HTTP cache at an "httpCache" folder inside the app's cache directory.
 */
package de.brilaro.applib_mobilecase;

import android.content.Context;

import de.brilaro.http_utils.HttpCache;

import java.io.File;

public class applib_mobilecase {
	public static void setup(Context ctx) {
		HttpCache.init(new File(ctx.getCacheDir(), "httpCache"));
	}
}
