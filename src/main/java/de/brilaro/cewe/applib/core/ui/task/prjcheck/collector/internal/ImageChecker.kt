/*
 * Checks one image area: first whether its image source can be read, then its resolution, its
 * memory need and whether the image covers the area. supply is the entry point.
 * checkAccessAndGetImageDimension loads the rotated dimension through the pool's cache, or the VFS
 * cache if the pool has none. Its result gates the other three checks, each of which returns an
 * issue or null, and the nulls are dropped before returning. The memory test is serialized across
 * all instances by a lock held in the companion object.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import com.brilaro.wdg.DecErr
import com.brilaro.wdg.Dimension
import com.brilaro.wdg.MemoryManager
import com.brilaro.wdg.RectF
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.skia.SkiaGraphics

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.AreaBrokenIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageAccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageLowResolutionIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageMatrixIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ImageTooLargeIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.lang.OutOfMemoryRuntimeException
import de.brilaro.core.log.Log

import std.Result
import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id

internal class ImageChecker(
    projectCheck: ProjectCheckPPM,
    areaPlanes: List<Plane>,
    area: Area
) : AreaCheckerBase(
    projectCheck, areaPlanes, area
) {

    /**
     * Image abstraction read at construction; supply uses its image id, its matrix and its dpi.
     */
    private val mAreaImage = area.getAbstraction(AreaImage::class.java)

    override fun supply(): List<Issue> {
        val result = mutableListOf<Issue?>()
        val id = mAreaImage.image
        // Without an id no other check runs; the area is reported as broken.
        if (id == null) {
            result.add(AreaBrokenIssue(area, areaPlanes, IllegalStateException("image datasource id missing")))
        } else {
            // check if URI is reachable
            val imageDim = checkAccessAndGetImageDimension(projectCheck.dataSourcePool, id)

            // On an access error only ImageAccessIssue is added; the other three checks need a
            // known dimension.
            if (imageDim.hasErr()) {
                result.add(ImageAccessIssue(area, areaPlanes, id, imageDim.err.asException()))
            } else {
                result.add(checkImageLowResolutionIssue())
                result.add(checkImageTooLargeIssue(imageDim.get()))
                result.add(checkImageMatrixIssue(imageDim.get()))
            }
        }

        // remove null
        return result.filterNotNull()
    }

    private fun checkImageMatrixIssue(imageDim: Dimension): ImageMatrixIssue? {
        // Maps each area corner back into image pixel space through the inverted image matrix. If
        // any corner falls outside the image grown by GAP_TOLERANCE on each side, the image does
        // not cover the area. Example: for a 100×100 image, a corner mapped to (100.05, 0) passes,
        // while (100.2, 0) yields an issue.
        val matrixValues = FloatArray(9)
        mAreaImage.getImageMatrix(matrixValues)
        val imageMatrix = SkiaGraphics.getInstance().createMatrix()
        imageMatrix.setValues(matrixValues)
        val gap = GAP_TOLERANCE
        val imageInside = RectF(-gap, -gap, imageDim.width + gap, imageDim.height + gap)
        val areaRect = RectF(0f, 0f, area.width, area.height)
        val inverseMatrix = SkiaGraphics.getInstance().createMatrix()
        imageMatrix.invert(inverseMatrix)
        for (corner in getRectPoints(areaRect)) {
            val p = FloatArray(2)
            inverseMatrix.mapPoints(corner, p)
            if (!imageInside.contains(p[0], p[1])) {
                return ImageMatrixIssue(area, areaPlanes)

            }
        }

        return null
    }

    private fun checkImageTooLargeIssue(dimension: Dimension): ImageTooLargeIssue? {
        // Estimate of four bytes per pixel, doubled; for example, 4000×3000 gives 96,000,000
        // bytes.
        val byteSize = dimension.width * dimension.height * 4 * 2
        val reserve = 200 * 1024 * 1024  // 200 MB reserve
        try {
            // The image is too large when physical memory minus the 200 MB reserve minus the
            // estimate is negative. Both the thrown OutOfMemoryError and an
            // OutOfMemoryRuntimeException become ImageTooLargeIssue.
            if (synchronized(mMemoryTestLock) {
                    MemoryManager.getPhysicalMemorySize() - reserve - byteSize
                } < 0) {
                throw OutOfMemoryError("likely won't fit")
            }
            return null
        } catch (ex: OutOfMemoryError) {
            return ImageTooLargeIssue(area, areaPlanes)
        } catch (ex: OutOfMemoryRuntimeException) {
            return ImageTooLargeIssue(area, areaPlanes)
        }
    }

    private fun checkImageLowResolutionIssue(): ImageLowResolutionIssue? {
        val minImageDpi = mAreaImage.dpi
        val digitalZoomFactor =
            UtilBitmap.getDigitalZoomFactor(projectCheck.dataSourcePool, area.getAbstractionOrNull(AreaImage::class.java)?.id)
        // Effective resolution is the area dpi divided by the zoom factor; for example, 300 dpi
        // with factor 2 gives 150, which is reported if it is below the project minimum for this
        // area.
        val rawPixel = minImageDpi / digitalZoomFactor

        if (rawPixel < projectCheck.getMinDpi(area)) {
            return ImageLowResolutionIssue(area, areaPlanes)
        }
        return null
    }

    companion object {
        private const val GAP_TOLERANCE = 0.1f
        private fun getRectPoints(r: RectF): Array<FloatArray> = arrayOf(
            floatArrayOf(r.left, r.top),
            floatArrayOf(r.right, r.top),
            floatArrayOf(r.left, r.bottom),
            floatArrayOf(r.right, r.bottom),
        )

        /**
         * Shared by all instances, so only one memory comparison runs at a time.
         */
        private val mMemoryTestLock = Any()

        fun checkAccessAndGetImageDimension(pool: DataSourcePool, id: Id): Result<Dimension, DecErr> {
            // Uses the pool's own cache when it has one; otherwise the VFS cache is used.
            val cache = if (pool.getCache().isPresent) {
                pool.getCache().get()
            } else {
                VFS.getCache()
            }

            val imgDim = UtilBitmap.getRotatedDimension(
                SkiaGraphics.getInstance(),
                pool,
                id,
                cache,
                true
            )

            // Called after loading, so a pending interrupt is raised before the result is used.
            Interrupt.check()

            if (imgDim.hasErr()) {
                // An error caused by an interrupt is rethrown as InterruptedException instead of
                // being returned, so a cancelled check does not become an access issue. Any other
                // error is logged and returned.
                if(Interrupt.traceContainsInterrupt(imgDim.err.asException())){
                    throw InterruptedException()
                }
                Log.e(
                    ImageChecker::class.java,
                    "Check failed for $id",
                    imgDim.err.asException()
                )
            } else {
                Log.d(ImageChecker::class.java, "Check succeeded for $id")
            }

            return imgDim
        }


    }
}
