package de.brilaro.cewe.applib.print;

import android.app.Activity;

import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.ViewImage2ErrorHandlerAction;

public class applib_print {
	public static void setup(Activity activity) {
		// A tap on a photo that failed to load (in the photo lists of the prints) tells why; the
		// handler is installed once, chained to the one set before.
		ViewImage2.ErrorHandlerAction current = ViewImage2.getDefaultErrorHandlerAction();
		if (!(current instanceof ViewImage2ErrorHandlerAction)) {
			ViewImage2.setDefaultErrorHandlerAction(new ViewImage2ErrorHandlerAction(current));
		}
	}
}
