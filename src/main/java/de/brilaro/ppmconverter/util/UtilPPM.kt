/*
 * Extension helpers for Area and AreaImage: the size, the centre point, the image transformation
 * matrix converted to an IMatrix, and a lookup of the document's video properties that match the
 * area's markers.
 */
package de.brilaro.ppmconverter.util

import com.brilaro.wdg.IGraphics
import com.brilaro.wdg.IMatrix

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo

val Area.size: FloatArray
    get() = sizeOf(width, height)

/**
 * The centre is the top-left corner plus half the extent on each axis; for example, left 10 and
 * width 40 give x = 30.
 */
val Area.center: FloatArray
    get() = vectorOf(left + width / 2f, top + height / 2f)

/**
 * Return the transformation matrix for this image.
 */
fun AreaImage.getImageIMatrix(graphics: IGraphics): IMatrix {
    // The matrix is 3×3, so nine floats are filled in by getImageMatrix.
    val m = FloatArray(9)
    getImageMatrix(m)
    return m.toIMatrix(graphics)
}

/**
 * The lookup holds the area's monitor while it runs. For each AREA_SET_META marker in turn, it
 * returns the first PropertiesVideo of the parent document whose areaSetMeta equals that marker.
 * If nothing matches, it returns null.
 */
val Area.videoProperties: PropertiesVideo?
    get() {
        synchronized(this) {
            if (markers.get(Markers.Namespace.AREA_SET_META).size >= 1) {
                markers.get(Markers.Namespace.AREA_SET_META).forEach { areaSetMeta ->
                    parentDocument.getProperties(PropertiesVideo::class.java).forEach {
                        if (it.areaSetMeta == areaSetMeta) {
                            return it
                        }
                    }
                }
            }
        }
        return null
    }
