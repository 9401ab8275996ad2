package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementSnapper

import com.brilaro.wdg.RectF

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaRefinement
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM

import kotlin.math.sqrt

internal class DefaultRefinementSnapper : RefinementSnapper() {

    /**
     * This is the smallest width and height the scaling in constrainArea shrinks an area to.
     */
    val areaMinSize: Float = 100.0f

    protected fun getRefinementRect(area:Area): RectF {
        // get area plane and safe plane
        val planeArea = area.parentGroup.getPlane(AreaHelper.getAreaBleedPlane(area))
        val areaInset = planeArea.inset

        val planeSafe = area.parentGroup.getPlane(AreaHelper.getAreaSafePlane(area))
        val safeInset = planeSafe.inset

        // build refinement
        var refinementRect = RectF()

        // The refinement lies inside the safe inset by the same gap the safe inset keeps from the
        // bleed. For example, bleed left 0 and safe left 20 give 40, and bleed right 1000 and safe
        // right 980 give 960.
        refinementRect.left = safeInset.left + (safeInset.left - areaInset.left)
        refinementRect.top = safeInset.top + (safeInset.top - areaInset.top)
        refinementRect.right = safeInset.right - (areaInset.right - safeInset.right)
        refinementRect.bottom = safeInset.bottom - (areaInset.bottom - safeInset.bottom)

        // compensate the refinement rect on the spine side if the cover is active
        var parentGroup = area.parentGroup

        if (parentGroup.id == GroupId.Cover) {
            val spinePlane = area.parentGroup.getPlane(PlaneType.CoverSpineBleed)
            val spineInset = spinePlane.inset

            // On the cover, one edge is pulled in by a fixed 254. If the area's bleed ends left of
            // the spine bleed's right inset, the right edge moves; otherwise the left edge moves.
            if (areaInset.right < spineInset.right) {
                // here we need to adjust the right inset
                refinementRect.right -= 254f
            } else {
                // here we need to adjust the left inset
                refinementRect.left += 254f
            }
        }

        return refinementRect
    }
    /**
     * Assure that the area fits inside the area refinement. If it is larger than the refinement,
     * it is scaled down (respecting the minimum size), afterwards it is moved inside the refinement.
     *
     * This method assumes that the maximum box fits into the refinement. If it does not we are out of luck
     * and we will not eradicate all evil.
     *
     * @param area This is the area in the document space.
     *
     * @return true if area was changed.
     */
    override fun constrainArea(area: Area): Boolean {
        // get the area refinement if there is one or else return false and do nothing
        if (!area.hasAbstraction(AreaRefinement::class.java)) {
            return false
        }

        val areaRefinement = area.getAbstraction(AreaRefinement::class.java)
        // this method assumes that only areas with areaRefinement will change

        if(!areaRefinement.willBeRefined()) return false

        // build refinement
        val refinementRect = getRefinementRect(area)

        var changed = false
        var boundingBox = computeBoundingBox(area)

        if(boundingBox.width() > refinementRect.width()||
            boundingBox.height() > refinementRect.height()) {
            // scale the element
            var entryFactor = floatArrayOf(1f, 0f, 0f, 1f)
            // get the factors for the scale
            AreaHelper.getOuterMatrix(area).mapVectors(entryFactor)

            for (dimension in 0..1) {
                var excess = floatArrayOf(boundingBox.width() - refinementRect.width(), boundingBox.height() - refinementRect.height())
                if (excess[dimension] > 0.0f) {
                    changed = true
                    // This is how much one unit of area width and one unit of area height add to
                    // the box along this dimension; unrotated x gives (1, 0).
                    var factor = floatArrayOf(Math.abs(entryFactor[dimension]), Math.abs(entryFactor[2 + dimension])) // u,v for x,y

                    // create basic point in area coordinates based on the factor of rotation and ratio per axis
                    var point = floatArrayOf(factor[0] * factor[0], factor[1] * factor[1])

                    // scale the element without regard to the minimum size, applying the area ratio and
                    // adding up the axis to define the relation per axis in regard to the excess size
                    var denominator = sqrt(area.width * area.width + area.height * area.height)
                    point[0] *= area.width / denominator
                    point[1] *= area.height / denominator

                    // Normalised so the two shares sum to 1, which splits the excess between width
                    // and height.
                    denominator = point.sum()
                    point.forEachIndexed { index, p ->     point[index] /= denominator }

                    // the point is now relative to the area with regard of size, factorized mapping and axis independence
                    // these values combined to define the most advantageous way to reduce the scale of the element
                    // now multiply the excess to define the scaling difference to the excess
                    point.forEachIndexed { index, p ->         point[index] *= excess[dimension] }
                    // check if the new area size does fulfill the constraint of min size
                    excess = floatArrayOf(area.width - areaMinSize, area.height - areaMinSize)
                    // A share that would take a side below areaMinSize is capped there, and the
                    // rest moves to the other side; a transfer made when i is 0 is checked again
                    // when i is 1.
                    for (i in 0..1) {
                        if (point[i] != 0f) { // nothing to do, if the scaling was on the other axis
                            // the point is easyer related to the initial size
                            var ratio = point[i] / factor[i]
                            // correct the point for the excess, if the excess is higher than allowed consent
                            if (ratio > excess[i]) {
                                // consume the excess
                                val difference = (ratio - excess[i]) * factor[i]
                                // set to the max area excess
                                point[i] = excess[i] * factor[i]
                                // now build up the excess point on the other scale
                                point[1 - i] += difference
                            }
                        }
                    }

                    // the adjusted vector describes now the pixel excess in document pixels
                    point.forEachIndexed { index, elem ->
                        if (factor[index] != 0f) {
                            // Converts from bounding-box units back to area units; a zero factor
                            // leaves the value as it is.
                            point[index] = point[index] / factor[index]
                        }
                    }

                    // Unrotated example along x: shares (1, 0) turn an excess of 150 on a 500 wide
                    // area into a width of 350.
                    area.width -= point[0]
                    area.height -= point[1]

                    // Measured again so the next dimension and the moves below see the shrunk
                    // size.
                    boundingBox = computeBoundingBox(area)
                }
         }
        }

        // if any of the insets is left to the left inset
        if (refinementRect.left > boundingBox.left) {
            // the right most part of the image is visible
            changed = true
            // Each shift uses the box measured before any move, so when only one side of an axis
            // is out, that edge lands exactly on the refinement edge.
            area.left = area.left + (refinementRect.left - boundingBox.left)
        }

        // any of the elements is above the top inset
        if (refinementRect.top > boundingBox.top) {
            // the bottom most part of the image is visible
            changed = true
            area.top = area.top + (refinementRect.top - boundingBox.top)
        }

        // any of the elements is right of the right inset
        if (boundingBox.right > refinementRect.right) {
            // the left most part of the image is visible
            changed = true
            area.left = area.left - (boundingBox.right - refinementRect.right)
        }

        // check all the elements lie above the bottom inset
        if (boundingBox.bottom > refinementRect.bottom) {
            // the upper most part of the image is visible
            changed = true
            area.top = area.top - (boundingBox.bottom - refinementRect.bottom)
        }

        return changed
    }
    /**
     * Computes the bounding box of an area.
     *
     * @param area The area to compute the bounding box from.
     */
    protected fun computeBoundingBox(area: Area): RectF {
        // build bounding box of the area
        val boundingBox = RectF() // bounding box to be compared with the refinement in absolute coordinates as raw pixel

        UtilWDYPPM.calculateBoundingBox(area, boundingBox)

        return boundingBox
    }
}
