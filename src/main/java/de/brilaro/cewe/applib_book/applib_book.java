package de.brilaro.cewe.applib_book;

import de.brilaro.cewe.applib_book.utils.UtilPhotobook;

public class applib_book {
	public static void setup() {
		// Hooks the photo book style tests into the service console.
		UtilPhotobook.setupManagementConsole();
	}
}
