package de.brilaro.cewe.applib.calendar.ui.task.editor.cwprjenginectrl;

import de.brilaro.cewe.adventcalendar.AdventCalendarEditor;
import de.brilaro.cewe.adventcalendar.ProjectDocumentAdventCalendar;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.project.CWProject;

/**
 * The engine controller of the advent calendar editor: it shows the calendar's front (its one
 * group) and puts the photos the user brings into its photo areas.
 */
public class PrjEngineCtrlAdventCalendar extends CWPrjEngineCtrl<ProjectDocumentAdventCalendar> {

    private final IProjectEditEngine mEngineEdit = new PhotoAreaEditEngine();

    /**
     * @param modelEditor the model editor through which the state changes the document; the engine
     *                     works on the document itself
     */
    public PrjEngineCtrlAdventCalendar(UIController<?> controller, ImageController imageController,
                                       CWProject<ProjectDocumentAdventCalendar> project, AdventCalendarEditor modelEditor) {
        super(controller, imageController, project);
    }

    @Override
    public IProjectEditEngine getEngineEdit() {
        return mEngineEdit;
    }
}
