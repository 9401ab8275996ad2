package de.brilaro.cewe.cewefotowelt.ui.task.editor.cwprjenginectrl;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.poster.PosterEditor;
import de.brilaro.cewe.poster.ProjectDocumentPoster;
import de.brilaro.cewe.project.CWProject;

/**
 * The engine controller of the poster editor: it shows the poster's one page and puts the photos
 * the user brings into its photo area. The poster editor of the state changes the article through
 * the same {@link PosterEditor}.
 */
public class PrjEngineCtrlPoster extends CWPrjEngineCtrl<ProjectDocumentPoster> {

    private final IProjectEditEngine mEngineEdit = new PhotoAreaEditEngine();

    /**
     * @param posterEditor the model editor through which the state changes the document; the engine
     *                     works on the document itself
     */
    public PrjEngineCtrlPoster(UIController<?> controller, ImageController imageController, CWProject<ProjectDocumentPoster> project,
                               PosterEditor posterEditor) {
        super(controller, imageController, project);
    }

    @Override
    public IProjectEditEngine getEngineEdit() {
        return mEngineEdit;
    }
}
