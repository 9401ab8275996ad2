package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Gives the first and the last double page their spawn plane, the part of the spread where new
 * areas are put: only the printed page, which keeps them out of the half that is not printed (the
 * left page of the first double page, the right page of the last).
 */
public class Migrate_AddSpawnPlanesSettingKeepOut implements ProjectProcessor<None> {

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        return UtilBookMigration.change(tx, book -> {
            boolean changed = false;
            if (book.hasGroup(GroupId.DoublePage0)) {
                changed = addSpawn(book.getGroup(GroupId.DoublePage0), PlaneType.RightPageBleed, book);
            }
            Group last = UtilBookMigration.lastDoublePage(book);
            if (last != null && last.getId() != GroupId.DoublePage0) {
                changed |= addSpawn(last, PlaneType.LeftPageBleed, book);
            }
            return changed;
        });
    }

    private static boolean addSpawn(Group group, PlaneType printed, de.brilaro.cewe.book.ProjectDocumentBook book) {
        if (group.hasPlane(PlaneType.Spawn) || !group.hasPlane(printed)) {
            return false;
        }
        book.putPlane(group.getId(), PlaneType.Spawn, new Plane(group.getPlane(printed).getInset().asRectF()));
        return true;
    }

    @Override
    public JSONObject describe() {
        return UtilBookMigration.describe(getClass(), "add the spawn planes of the first and last page");
    }
}
