package de.brilaro.applib.eventbox;

import android.app.Application;

import de.brilaro.applib.eventbox.styles.EventBoxStyle;

import java.io.File;

/**
 * Sets up the event box product when the app starts.
 */
public class applib_eventbox {
	public static void init(Application app) {
		// The list of event box designs last fetched from the content server lives in an
		// "eventbox" folder under the app files directory.
		EventBoxStyle.setStorage(new File(app.getFilesDir(), "eventbox"));
	}
}
