package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import de.brilaro.cewe.applib_book.utils.UtilPhotobook;

/**
 * The design tests of the app's products, started by cheat codes in the management console.
 */
public final class DesignTests {

    private DesignTests() {
    }

    /**
     * Registers the cheat codes: "styles.test" tests the photo book design styles ("styles.test"
     * followed by a style id, "live" or "new" chooses which).
     */
    public static void initCheatCodes() {
        UtilPhotobook.setupManagementConsole();
    }
}
