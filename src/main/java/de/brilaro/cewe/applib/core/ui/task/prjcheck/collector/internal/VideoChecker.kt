package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaBrokenIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.VideoAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo
import de.brilaro.core.text.UtilText
import std.Result
import std.datasource.abstractions.dao.Id
import java.util.ArrayList

class VideoChecker(projectCheck: ProjectCheckPPM, areaPlanes: List<Plane>, area: Area) :
    AreaCheckerBase(projectCheck, areaPlanes, area) {
    /// returns the linked id or an issue with the error
    private fun getDataSourceId(): Result<Id, AreaBrokenIssue> {

        //we require a set meta here exact once
        val sets = area.markers[Markers.Namespace.AREA_SET_META].toList()
        if (sets.isEmpty()) {
            return Result.err(
                AreaBrokenIssue(
                    area,
                    areaPlanes,
                    IllegalArgumentException("the given qrcode '" + area.id + "' must belong to exact one loose area set, but does not have any at all.")
                )
            )
        } else if (sets.size > 1) {
            return Result.err(
                AreaBrokenIssue(
                    area,
                    areaPlanes,
                    IllegalArgumentException("the given qrcode '" + area.id + "' must belong to exact one loose area set, but has: " + UtilText.join(
                        sets,
                        ","
                    ))
                )
            )
        }

        val set = sets.first()

        // The first PropertiesVideo whose areaSetMeta matches wins; later matches are ignored.
        for (propertiesVideo in area.parentDocument.getProperties(PropertiesVideo::class.java)) {
            if (propertiesVideo.areaSetMeta == set) {
                return Result.ok(propertiesVideo.videoURI)
            }
        }

        return Result.err(
            AreaBrokenIssue(
                area,
                areaPlanes,
                IllegalArgumentException("the given qrcode refers to the AREA_SET_META " + set + " which is not connected to any PropertiesVideo")
            )
        )
    }

    @Throws(InterruptedException::class)
    override fun supply(): List<Issue> {
        val issues = ArrayList<Issue>()
        val res = getDataSourceId()
        if (res.hasErr()) {
            issues.add(res.err)
        } else {
            val videoId = res.get()
            val accessResult = UtilAccess.checkAccess(projectCheck.dataSourcePool, videoId!!)
            if (accessResult.hasErr()) {
                // The access failure keeps the video id and the cause, so the report can show
                // which video could not be read.
                issues.add(
                    VideoAccessIssue(
                        area,
                        areaPlanes,
                        videoId,
                        accessResult.err.asException()
                    )
                )
            }
        }

        return issues
    }
}
