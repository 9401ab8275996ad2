package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * The note on the halves of the first and last double page that are not printed is an editor
 * hint that the user must not remove, empty or resize; books made before it had no such
 * restriction.
 */
public class Migrate_AddEditorHintRestriction implements ProjectProcessor<None> {

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        return UtilBookMigration.change(tx, book -> {
            boolean changed = false;
            if (book.hasGroup(GroupId.DoublePage0)) {
                changed = restrict(book.getGroup(GroupId.DoublePage0), true);
            }
            Group last = UtilBookMigration.lastDoublePage(book);
            if (last != null && last.getId() != GroupId.DoublePage0) {
                changed |= restrict(last, false);
            }
            return changed;
        });
    }

    /**
     * Restricts the design's areas on the half that is not printed.
     */
    private static boolean restrict(Group group, boolean leftHalf) {
        if (!group.hasPlane(PlaneType.LeftPageCut)) {
            return false;
        }
        boolean changed = false;
        for (Area a : group.getSortedAreas()) {
            if (a.getSubGroupId().isUser() || UtilBookMigration.isOnLeftPage(group, a) != leftHalf) {
                continue;
            }
            Markers.MarkerSet<Markers.AreaRestrictionFlag> r = a.getMarkerHelper().getRestrictions();
            if (!r.has(Markers.AreaRestrictionFlag.FIXED_REMOVAL_AREA) || !r.has(Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT)
                    || !r.has(Markers.AreaRestrictionFlag.FIXED_WIDTH_HEIGHT)) {
                a.getMarkerHelper().setFixedRemovalArea(true);
                a.getMarkerHelper().setFixedRemovalContent(true);
                a.getMarkerHelper().setFixedWidthHeight(true);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public JSONObject describe() {
        return UtilBookMigration.describe(getClass(), "restrict the editor hints of the first and last page");
    }
}
