package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Books made before this version got a spine text that was turned with the book's page
 * orientation; the spine text runs along the spine from bottom to top. Every text whose centre
 * lies on the spine gets that fixed turn (270 degrees).
 */
public class Migrate_5_6_DisableAutoRotForSpine implements ProjectProcessor<None> {

    static final int SPINE_ROTATION = 270;

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        return UtilBookMigration.change(tx, book -> {
            if (!book.hasGroup(GroupId.Cover)) {
                return false;
            }
            Group cover = book.getGroup(GroupId.Cover);
            if (!cover.hasPlane(PlaneType.CoverSpineBleed)) {
                return false;
            }
            Rect spine = cover.getPlane(PlaneType.CoverSpineBleed).getInset();
            boolean changed = false;
            for (Area a : cover.getSortedAreas()) {
                float cx = a.getLeft() + a.getWidth() / 2f;
                if (a.getType() == AreaType.Html && cx >= spine.left && cx <= spine.right && a.getRotation() != SPINE_ROTATION) {
                    a.setRotation(SPINE_ROTATION);
                    changed = true;
                }
            }
            return changed;
        });
    }

    @Override
    public JSONObject describe() {
        return UtilBookMigration.describe(getClass(), "turn the spine texts along the spine");
    }
}
