package de.brilaro.cewe.applib.calendar.ui.task.editor;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;

/**
 * What a calendar needs from the downloadable content before it is made with a design style.
 */
public final class UtilCalenderDependencies {

    private UtilCalenderDependencies() {
    }

    /**
     * Downloads the previews and fonts of the calendar's design style that the content cache
     * lacks.
     *
     * @throws DLCManager.DLCManagerException if the style or one of them can't be had
     */
    public static void downloadCalendarDependencies(UIController<?> controller, String designId)
            throws DLCManager.DLCManagerException, InterruptedException {
        DLCManager dlc = controller.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager();
        dlc.ensureDesignStylePreviews(designId);
        UtilDownload.downloadStyleDependencies(dlc, dlc.getDesignStyle(designId), 4);
    }
}
