package de.brilaro.cewe

import com.brilaro.wdg.IMatrix
import com.brilaro.wdg.RectF
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.skia.SkiaGraphics

import de.brilaro.cewe.ppm.AreaSubType
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.CWResources
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneCategory
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo
import de.brilaro.cewe.wdyppm.v1.SubGroupId
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.core.math.UtilMath

import java.io.IOException

import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.dao.Path

/**
 * Some specific area methods will be implemented here.
 */
object UtilArea {
    private const val PLANE_EDGE_THRESHOLD = 0.1f

    private val sAddonsVideoStorage = listOf(
        AddonCategory.VideoStorage1Year,
        AddonCategory.VideoStorage3Years,
        AddonCategory.VideoStorage5Years,
        AddonCategory.VideoStorage10Years,
        AddonCategory.VideoStorage30Years
    ).toTypedArray()

    /**
     * Returns the corresponding video storage [AddonCategory] which is linked to a video.
     * If it is linked to multiple ones then the first is used.
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun getVideoStorage(
        resources: CWResources,
        group: Group,
        video: PropertiesVideo
    ): AddonCategory? {
        val setAreas = group.collectAreasByMarker(
            Markers.Namespace.AREA_SET_META,
            video.getAreaSetMeta()
        )
        // Returns the category of the first addon id, in area and marker order, that maps to any
        // category; null if none does.
        for (area in setAreas) {
            val addons = area.getMarkers().get(Markers.Namespace.ADDONS)
            for (addonId in addons) {
                // Addon marker values are converted to integer ids here.
                val categories = resources.getArticleProvider().getAddonCategories(addonId.toInt())
                if (categories.isNotEmpty()) {
                    return categories.first()
                }
            }
        }

        return null
    }

    /**
     * Sets the given video storage category [category] for the given [video] in this [group].
     * [category] can be null to set no addon category.
     *
     * Can throw an [EntityNotFoundException] if the [category] is not available for the article.
     *
     * Return null if [category] is null, the resulting qr-code [Area] or an existing if [category] was provided.
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun setVideoStorage(
        resources: CWResources,
        group: Group,
        video: PropertiesVideo,
        category: AddonCategory?
    ): Area? {
        val newId: String? = if (category != null) {
            val optCategory =
                resources
                    .getArticleProvider()
                    .getAddonCategories(
                        group.getParentDocument().getArticleIdAsInt(),
                        *sAddonsVideoStorage
                    )
                    .firstOrNull { category == it }
            // Rejects categories that are not among the video storage categories offered for this
            // document's article.
            if (optCategory == null) {
                throw EntityNotFoundException("your category is not available: $category")
            }

            // Assumes the article has at least one addon for the category; [0] throws otherwise.
            val optAddOn = resources
                .getArticleProvider()
                .getAddOnsByArticle(
                    group.getParentDocument().getArticleIdAsInt(),
                    category
                )[0]
            optAddOn.id.toString()
        } else {
            null
        }
        return setVideoStorageWithId(resources, group, video, newId)
    }

    /**
     * Sets the given video storage addon id [addonId] for the given [video] in this [group].
     * [addonId] can be null to remove the video storage.
     *
     * Return null if [addonId] is null, the resulting qr-code [Area] or an existing if [addonId] was provided.
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun setVideoStorageWithId(
        resources: CWResources,
        group: Group,
        video: PropertiesVideo,
        addonId: String?
    ): Area? {
        // Null removes every QR area of the set and clears the addons of the other areas; nothing
        // is created.
        if (addonId == null) {
            for (area in group.collectAreasByMarker(
                Markers.Namespace.AREA_SET_META,
                video.getAreaSetMeta()
            )) {
                if (area.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java)
                        .has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)
                ) {
                    group.parentDocument.removeArea(area.id)
                } else {
                    area.markers[Markers.Namespace.ADDONS].removeAll()
                }
            }

            return null
        }

        // find or create qr-code dummy without model
        //--------------------------------------------------------------------------------------------------
        val existingQrDropAreas = mutableListOf<Area>()

        // iterate over own set only
        for (area in group.collectAreasByMarker(
            Markers.Namespace.AREA_SET_META,
            video.getAreaSetMeta()
        )) {
            if (area.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java)
                    .has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)
            ) {
                existingQrDropAreas.add(area)
            } else {
                // Addon ids are stripped from every non-QR area in the set, so after this call
                // only the QR area carries the addon id read by getVideoStorage.
                area.markers[Markers.Namespace.ADDONS].removeAll()
            }
        }

        // remove all but one element from the list
        while (existingQrDropAreas.size > 1) {
            group.parentDocument.removeArea(existingQrDropAreas.removeAt(existingQrDropAreas.size - 1).id)
        }

        // clear the addons of the remaining qr-code
        existingQrDropAreas.forEach { it.markers[Markers.Namespace.ADDONS].removeAll() }

        //--------------------------------------------------------------------------------------------------
        // find the furthest placed image area of the set
        var furthestPlacedOnTopArea: Area? = null

        // iterate over own set only
        for (area in group.collectAreasByMarker(
            Markers.Namespace.AREA_SET_META,
            video.getAreaSetMeta()
        )) {
            if (area.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
                continue // qr-codes can be ignored
            }

            if (!area.hasAbstraction(AreaImage::class.java)) {
                continue
            }

            if (furthestPlacedOnTopArea == null) {
                furthestPlacedOnTopArea = area
            } else if (furthestPlacedOnTopArea.left < area.left || furthestPlacedOnTopArea.top < area.top) {
                furthestPlacedOnTopArea = area
            }
        }

        return if (existingQrDropAreas.isEmpty()) {
            val safeRect = group.filterPlanes { input -> input.hasCategory(PlaneCategory.FULL) }[0].inset.asRectF()
            val rotation = furthestPlacedOnTopArea?.getRotation() ?: 0
            val x: Float = furthestPlacedOnTopArea?.getLeft() ?: 0f
            val y: Float = furthestPlacedOnTopArea?.getTop() ?: 0f

            var areaSetMeta = video.getAreaSetMeta()
            // A fresh set id is written back to the video so later lookups by AREA_SET_META find
            // the new QR area.
            if (areaSetMeta.isNullOrEmpty()) {
                areaSetMeta = "qr_" + group.parentDocument.nextUUID()
            }
            video.setAreaSetMeta(areaSetMeta)

            val vfsPath = Id.create("cw", Path.create("raw", "qrcode.png"))
            val qrDropArea = group.parentDocument.addArea(
                group.getId(),
                SubGroupId.USER_5,
                AreaType.Image
            )
            // These three markers are what the lookups in this object use to find the QR area, its
            // set and its addon id.
            qrDropArea.getMarkers().get(Markers.Namespace.ADDONS).put(addonId)
            qrDropArea.getMarkers().get(Markers.Namespace.AREA_SET_META).put(areaSetMeta)
            qrDropArea.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType::class.java)
                .put(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)
            qrDropArea.getMarkerHelper().setFixedRemovalContent(true)
            qrDropArea.getMarkerHelper().setFixedRemovalArea(true)
            qrDropArea.getMarkerHelper().setFixedContentSwappable(true)
            qrDropArea.getMarkerHelper().setFixedWidthHeight(true)
            qrDropArea.getMarkerHelper().setFixedBorder(true)
            qrDropArea.getMarkerHelper().setFixedZ(true)
            qrDropArea.getMarkerHelper().setIsSolid(true)

            val qrImage = qrDropArea.getAbstraction(AreaImage::class.java)
            qrImage.setImage(vfsPath)

            // pos stuff
            //--------------------------------------------------------------------------------------------------
            qrDropArea.left = x
            qrDropArea.top = y
            qrDropArea.width = 200f
            qrDropArea.height = 200f
            qrDropArea.rotation = rotation

            // transform + move the new qr-code dummy, so its first corner matches the one of the furthest area
            //--------------------------------------------------------------------------------------------------
            val areaPoints = FloatArray(8)
            val qrPoints = FloatArray(8)
            val matrix = SkiaGraphics.getInstance().createMatrix()

            // Without an image area in the set, the new area stays at 0,0 with rotation 0 before
            // being pushed into the safe rect.
            if (furthestPlacedOnTopArea != null) {
                UtilArea.getAreaConverted(furthestPlacedOnTopArea, areaPoints, matrix)
                UtilArea.getAreaConverted(qrDropArea, qrPoints, matrix)

                // move by the delta of the first corners
                qrDropArea.left = qrDropArea.left + (areaPoints[0] - qrPoints[0])
                qrDropArea.top = qrDropArea.top + (areaPoints[1] - qrPoints[1])
            }

            // keep it inside the safe rect
            moveAreaIntoSafeRect(qrDropArea)

            // An IOException is rethrown as the declared EntityNotFoundException, so callers only
            // handle that one type.
            try {
                val dim = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), resources.getVFSPool(), vfsPath)
                    .getOrThrowCause(::IOException).rotatedSize
                UtilWDYPPM.scale_cropCenter(dim, qrDropArea.getAbstraction(AreaImage::class.java))
            } catch (e: IOException) {
                throw EntityNotFoundException("must not happen", e)
            }

            qrDropArea
        } else {
            val existing = existingQrDropAreas[0]
            existing.markers[Markers.Namespace.ADDONS].put(addonId)
            existingQrDropAreas[0]
        }
    }

    /**
     * Moves the area from the outside into the safe rect.
     */
    private fun moveAreaIntoSafeRect(area: Area) {
        // Requires the parent group to have at least one FULL plane; indexing [0] throws on an
        // empty result.
        val safeRect = area.parentGroup.filterPlanes { input -> input.hasCategory(PlaneCategory.FULL) }[0].inset.asRectF()
        val points = FloatArray(8)
        val tmpMatrix = SkiaGraphics.getInstance().createMatrix()
        var cycles = 0
        // Only one side is corrected per pass, then the corners are measured again. Because the
        // pivot moves with left/top, each shift moves the rotated shape rigidly. For example, if
        // the smallest x is -30 and the safe left is 0, then dist is -30 and left grows by 30.
        do {
            UtilArea.getAreaConverted(area, points, tmpMatrix)
            // get left bound
            var dist = Math.min(
                Math.min(points[0], points[2]),
                Math.min(points[4], points[6])
            ) - safeRect.left
            if (dist < 0) {
                area.left -= dist
                cycles++
                continue
            }

            // get top bound
            dist = Math.min(
                Math.min(points[1], points[3]),
                Math.min(points[5], points[7])
            ) - safeRect.top
            if (dist < 0) {
                area.top -= dist
                cycles++
                continue
            }

            // get right bound
            dist = Math.max(
                Math.max(points[0], points[2]),
                Math.max(points[4], points[6])
            ) - safeRect.right
            if (dist > 0) {
                area.left -= dist
                cycles++
                continue
            }

            // get bottom bound
            dist = Math.max(
                Math.max(points[1], points[3]),
                Math.max(points[5], points[7])
            ) - safeRect.bottom
            if (dist > 0) {
                area.top -= dist
                cycles++
                continue
            }

            break // no more corrections needed
            // there may be an issue if the safe rect is smaller than the item to place
        } while (cycles < 8) // avoid infinite loops
    }

    /**
     * Returns a float representation in the form `{x0, y0, x1, y1, x2, y2, x3, y3}` containing the converted
     * area. This float array fits into the destination size of [UtilMath.areRectsColliding].
     *
     * The [tmpMatrix] is used internally to setup the 2d transform for this, so it can be reused to safe
     * some time. The [res] float array can be reused.
     */
    @JvmStatic
    fun getAreaConverted(a: Area, res: FloatArray, tmpMatrix: IMatrix): FloatArray {
        // Pivots the rotation on the area's centre, so a rotated area keeps its centre and
        // changing left or top moves the whole rotated shape by the same amount.
        tmpMatrix.setRotate(a.rotation.toFloat(), a.left + a.width / 2, a.top + a.height / 2)

        UtilArea.getAreaPoints(a, res)
        tmpMatrix.mapPoints(res)
        return res
    }

    /**
     * Returns a float representation in the form `{x0, y0, x1, y1, x2, y2, x3, y3}` containing the plain
     * untranslated and unrotated area. It can be reused such that no garbage collection is needed.
     *
     * The area starts with the top left point, followed by top right, bottom left and bottom right.
     */
    @JvmStatic
    fun getAreaPoints(a: Area, points: FloatArray) {
        // The order is top-left, top-right, bottom-left, bottom-right, not clockwise; callers rely
        // on index 0/1 being the top-left corner before rotation.
        points[0] = a.left
        points[1] = a.top
        points[2] = a.left + a.width
        points[3] = a.top
        points[4] = a.left
        points[5] = a.top + a.height
        points[6] = a.left + a.width
        points[7] = a.top + a.height
    }

    /**
     * Returns a float representation in the form `{x0, y0, x1, y1, x2, y2, x3, y3}` containing the plain
     * rect. It can be reused such that no garbage collection is needed.
     *
     * The rect starts with the top left point, followed by top right, bottom left and bottom right.
     */
    @JvmStatic
    fun getPlanePoints(r: RectF, points: FloatArray) {
        points[0] = r.left
        points[1] = r.top
        points[2] = r.left + r.width()
        points[3] = r.top
        points[4] = r.left
        points[5] = r.top + r.height()
        points[6] = r.left + r.width()
        points[7] = r.top + r.height()
    }

    /**
     * Returns true, if the rotated area collides with the slightly shrunken inset rect of the plane.
     */
    @JvmStatic
    fun areaCollidesWithPlane(area: Area, plane: Plane): Boolean {
        val otherPoints = FloatArray(8)
        val insetR = plane.inset.asRectF()
        // shrink the plane rect by the edge threshold
        insetR.inset(PLANE_EDGE_THRESHOLD, PLANE_EDGE_THRESHOLD)
        UtilArea.getPlanePoints(insetR, otherPoints)

        val matrix = SkiaGraphics.getInstance().createMatrix()
        val thisPoints = FloatArray(8)
        UtilArea.getAreaConverted(area, thisPoints, matrix)
        return UtilMath.areRectsColliding(thisPoints, otherPoints)
    }

    /**
     * Returns all areas with the same AREA_SET_ENTANGLED.
     */
    @JvmStatic
    fun getAllEntangledAreas(area: Area): List<Area> {
        return getAreasByNamespace(area, Markers.Namespace.AREA_SET_ENTANGLED)
    }

    /**
     * Returns all areas with the same AREA_SET_META.
     */
    @JvmStatic
    fun getAllMetaAreas(area: Area): List<Area> {
        return getAreasByNamespace(area, Markers.Namespace.AREA_SET_META)
    }

    private fun getAreasByNamespace(
        area: Area,
        namespace: Markers.Namespace
    ): List<Area> {
        // An area without markers in this namespace has no partners.
        val markerSet = area.markers[namespace] ?: return emptyList()
        val ownMarkers = markerSet.toSet()
        val sortedAreas = area.parentGroup.sortedAreas
        val res = ArrayList<Area>()
        for (a in sortedAreas) {
            // Identity check so the area itself is never part of the result.
            if (a===area){
                continue
            }
            val otherMarkers = a.markers[namespace]
            // Sharing any single marker value is enough; the result keeps the order of
            // sortedAreas.
            if (otherMarkers.any { ownMarkers.contains(it) }) {
                res.add(a)
            }
        }
        return res
    }

    @JvmStatic
    fun isEmptyIncludingEntangledAreas(area: Area):Boolean{
        // Empty only if the area and every area entangled with it are empty.
        if (!area.isEmpty()) {
            return false
        }

        if (getAllEntangledAreas(area).any { !it.isEmpty() }) {
            return false
        }

        return true
    }
}
