package de.brilaro.cewe.applib.core.ui.task.editor.dnd;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.core.math.Vec2f;

/**
 * Takes a background ({@link AbsAdapterBackgrounds.IBackground}) dropped onto a section of the
 * drag targets: the edit engine sets it on the pages the section names (the left or the right
 * page, the double page, all pages), placed at the centre of the section's page; the page is
 * drawn anew and the change recorded for undo.
 */
public class DnDIHandlerBackgrounds implements ViewDragTargets.Filter, ViewDragTargets.ListenerDropSection {

    private final CWPrjEngineCtrl<?> mEngineCtrl;

    public DnDIHandlerBackgrounds(CWPrjEngineCtrl<?> engineCtrl) {
        mEngineCtrl = engineCtrl;
    }

    @Override
    public boolean accepts(Transferable transferable) {
        return transferable != null && transferable.getData(AbsAdapterBackgrounds.IBackground.class) != null;
    }

    @Override
    public boolean onDropSection(ViewDragTargets.DropSection section, Transferable transferable) {
        final AbsAdapterBackgrounds.IBackground background = transferable.getData(AbsAdapterBackgrounds.IBackground.class);
        if (background == null) {
            return false;
        }
        final Vec2f position = centreOf(section);
        if (position == null) {
            return false;
        }
        final IProjectEditEngine engine = mEngineCtrl.getEngineEdit();
        if (engine instanceof PEE_Cewe) {
            ((PEE_Cewe) engine).setSetContentSection(section);
        }
        return engine.setContent(background, position, (areaId, action) -> main.runLater(() -> {
            mEngineCtrl.invalidate();
            mEngineCtrl.dispatchUndoSnapshot(action);
        }));
    }

    /**
     * @return the centre of the cut of the page the section names in the group shown: the left or
     * right page (the whole group if it has no such page), else the whole group
     */
    private Vec2f centreOf(ViewDragTargets.DropSection section) {
        if (mEngineCtrl.getCurrentPrjGrpId() == null) {
            return null;
        }
        final Group group = mEngineCtrl.getDocument().getGroup(mEngineCtrl.getCurrentPrjGrpId());
        final PlaneCategory side = section == ViewDragTargets.DropSection.APPLY_TO_LEFT_PAGE ? PlaneCategory.LEFT
                : section == ViewDragTargets.DropSection.APPLY_TO_RIGHT_PAGE ? PlaneCategory.RIGHT : PlaneCategory.FULL;
        Rect cut = null;
        for (Plane plane : group.getPlanes()) {
            if (plane.getId() == null || !plane.getId().is(PlaneCategory.CUT)) {
                continue;
            }
            if (plane.getId().is(side)) {
                cut = plane.getInset();
                break;
            }
            if (plane.getId().is(PlaneCategory.FULL)) {
                cut = plane.getInset();
            }
        }
        return cut == null ? null : new Vec2f((cut.left + cut.right) / 2f, (cut.top + cut.bottom) / 2f);
    }
}
