package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.core.math.Vec2f;

/**
 * Takes a layout ({@link Template}) dropped onto the engine's view: the edit engine puts it on
 * the page under the finger; the page is drawn anew and the change recorded for undo.
 */
public class DnDIHandlerLayouts implements DnDContext.DropTarget {

    private final CWPrjEngineCtrl<?> mEngineCtrl;

    public DnDIHandlerLayouts(CWPrjEngineCtrl<?> engineCtrl) {
        mEngineCtrl = engineCtrl;
    }

    @Override
    public boolean onDnDEvent(DnDEvent event) {
        final Template template = event.getTransferable() == null ? null : event.getTransferable().getData(Template.class);
        if (template == null) {
            return false;
        }
        if (event.getAction() != DnDEvent.Action.DROPPED) {
            return true;
        }
        final float[] doc = mEngineCtrl.viewToDocument(event.getX(), event.getY());
        final IProjectEditEngine engine = mEngineCtrl.getEngineEdit();
        if (engine instanceof PEE_Cewe) {
            // a drop onto the page applies to the page under the finger only
            ((PEE_Cewe) engine).setSetContentSection(null);
        }
        return engine.setContent(template, new Vec2f(doc[0], doc[1]), (areaId, action) -> main.runLater(() -> {
            mEngineCtrl.invalidate();
            mEngineCtrl.dispatchUndoSnapshot(action);
        }));
    }
}
