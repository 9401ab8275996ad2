package de.obberix.maic.util

import de.obberix.maic.data.Coordinate
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Compute the geographic centroid of this list of coordinate points.
 */
fun List<Coordinate>.centroid(): Coordinate? {
  if (isEmpty()) return null
  if (size == 1) return first()

  var x = 0.0
  var y = 0.0
  var z = 0.0

  forEach {
    val lat = toRadians(it.lat)
    val lon = toRadians(it.lon)
    x += cos(lat) * 6371.0088 * cos(lon)
    y += cos(lat) * 6371.0088 * sin(lon)
    z += sin(lat) * 6371.0088
  }

  x /= size
  y /= size

  // The radius cancels out: z is averaged and divided by it before asin, and atan2 depends only on
  // the ratio of y to x.
  val lat = asin(z / size / 6371.0088)
  val lon = atan2(y, x)

  return Coordinate(toDegrees(lat), toDegrees(lon))
}

fun haversine(lat1Degrees: Double, lon1Degrees: Double, lat2Degrees: Double, lon2Degrees: Double): Double {
  val lat1 = toRadians(lat1Degrees)
  val lat2 = toRadians(lat2Degrees)
  val deltaLat = toRadians(lat2Degrees - lat1Degrees)
  val deltaLon = toRadians(lon2Degrees - lon1Degrees)
  // Multiplying asin by twice the mean earth radius of 6371.0088 gives the distance in kilometres.
  return asin(sqrt(sin(deltaLat / 2).pow(2) +
                   cos(lat1) * cos(lat2) * sin(deltaLon / 2).pow(2))) * 12742.0176
}

/**
 * Compute the distance between two points on the surface of the earth using the haversine formula.
 */
fun haversine(p1: Coordinate, p2: Coordinate) = haversine(p1.lat, p1.lon, p2.lat, p2.lon)

fun List<Double>.median(): Double? {
  if (isEmpty()) return null
  sorted().let {
    return if (it.size % 2 == 0) (it[(it.size - 1)/2] + it[it.size / 2])/2
    else it[it.size/2]
  }
}

fun List<Long>.median(): Long? {
  if (isEmpty()) return null
  sorted().let {
    // For an even size this averages the two middle values with integer division, so 3 and 4 give
    // 3.
    return if (it.size % 2 == 0) (it[(it.size - 1)/2] + it[it.size / 2])/2
    else it[it.size/2]
  }
}

fun DoubleArray.median(): Double? {
  if (isEmpty()) return null
  sorted().let {
    return if (it.size % 2 == 0) (it[(it.size - 1)/2] + it[it.size / 2])/2
    else it[it.size/2]
    }
}

/**
 * Compute the Tanimoto distance for two histograms in percent.
 */
fun distanceTanimoto(histo1: DoubleArray, histo2: DoubleArray): Double {
  // if the length of the histograms differs, return max distance
  if (histo1.size != histo2.size) return 100.0
  if (histo1.sum() == 0.0 && histo2.sum() == 0.0) return 0.0

  var distance = 100.0
  if (histo1.sum() != 0.0 && histo2.sum() != 0.0) {
    var w = 0.0
    var w1 = 0.0
    var w2 = 0.0
    for (key in histo1.indices) {
      val x1 = histo1[key] / histo1.sum()
      val x2 = histo2[key] / histo2.sum()
      w += x1 * x2
      w1 += x1 * x1
      w2 += x2 * x2
    }
    // Identical normalised histograms give w = w1 = w2, so the distance is 0. If only one
    // histogram sums to zero, the distance stays at 100.
    distance = (100.0 - w / (w1 + w2 - w) * 100.0)
  }
  return distance
}

/**
 * Transpose an Array 2D.
 */
fun transpose(inputarray: Array<DoubleArray>): Array<DoubleArray> {
  // Needs at least one row, and every row as long as the first one.
  val out = Array(inputarray[0].size) { DoubleArray(0) }
  for (i in out.indices) out[i] = DoubleArray(inputarray.size) { 0.0 }
  for (i in inputarray.indices) {
    for (j in inputarray[0].indices) {
      out[j][i] = inputarray[i][j]
    }
  }

  return out
}

/**
 * Do a [DCT II](https://en.wikipedia.org/wiki/Discrete_cosine_transform) on a 1D array.
 */
fun dct1d(input: IntArray): DoubleArray {
  val n = input.size
  val output = DoubleArray(n) { 0.0 }
  for (k in 0 until n) {
    var sum = 0.0
    for (i in 0 until n) {
      sum += input[i] * cos(PI * k * ((2 * i) + 1) / (2 * n))
    }
    // Scaled by 2 with no normalisation factor.
    output[k] = 2 * sum
  }

  return output
}

/**
 * Do a [DCT II](https://en.wikipedia.org/wiki/Discrete_cosine_transform) on a 1D array.
 */
fun dct1d(input: DoubleArray): DoubleArray {
  val n = input.size
  val output = DoubleArray(n) { 0.0 }
  for (k in 0 until n) {
    var sum = 0.0
    for (i in 0 until n) {
      sum += input[i] * cos(PI * k * ((2 * i) + 1) / (2 * n))
    }
    output[k] = 2 * sum
  }

  return output
}

/**
 * Do a [DCT II](https://en.wikipedia.org/wiki/Discrete_cosine_transform) on a 2D array.
 */
fun dct(image: IntArray, width:Int, height:Int): DoubleArray {
  val rowDcts = Array(height) { DoubleArray(width) { 0.0 }}
  for (i in 0 until height) {
    // Expects image to be row-major with at least width * height values.
    rowDcts[i] = dct1d(image.sliceArray(i*width until i*width+width))
  }

  val rowDctsTransposed = transpose(rowDcts)
  val dctTArray = Array(width) { DoubleArray(height) { 0.0 }}
  for ((i, array) in rowDctsTransposed.withIndex()) {
    dctTArray[i] = dct1d(array)
  }

  val dctArray = transpose(dctTArray)
  return dctArray.flatten()
}

/**
 * Concatenate all rows of a 2D array into one array.
 */
fun Array<DoubleArray>.flatten(): DoubleArray {
  var result = DoubleArray(0)
  for (row in this) {
    result += row
  }
  return result
}

/**
 * Repeat this value the given number of times, or endlessly if no number is given.
 */
fun <T : Any> T.repeat(times: Int?): Sequence<T> {
  val self = this
  return sequence {
    var i = 0
    while (times == null || i < times) {
      yield(self)
      i++
    }
  }
}

/**
 * Calculate all [n choose r](https://en.wikipedia.org/wiki/Combination) subsets of a collection.
 */
fun <T> List<T>.combinations(r: Int, replace: Boolean = false): Sequence<List<T>> {
  val pool = this
  val n = this.size
  if (r > n && (!replace || n == 0)) return sequenceOf()

  return sequence {
    var indices = if (replace) 0.repeat(r).toMutableList() else (0 until r).toMutableList()

    yield(indices.map { pool[it] })

    while (true) {
      // Without replacement the indices stay strictly increasing, so indexOf gives each slot's
      // position j, and slot j is exhausted at n - r + j. With replacement the indices never
      // decrease and each slot is exhausted at n - 1.
      val last = indices.indexOfLast { if (replace) it != n - 1 else it != n + (indices.indexOf(it)) - r }
      if (last < 0) break

      // Bumps the last non-exhausted slot and sets every later slot to the same value, keeping the
      // indices non-decreasing.
      if (replace) indices = (indices.take(last) + (indices[last] + 1).repeat(r - last)).toMutableList()
      else {
        indices[last] += 1
        // Refills the later slots consecutively, e.g. n=5, r=3: [0,3,4] becomes [1,2,3].
        for (j in last + 1 until r) indices[j] = indices[j - 1] + 1
      }

      yield(indices.map { pool[it] })
    }
  }
}

/**
 * Compute the scaling factor to fit width by height pixels in screen size.
 */
fun scale(width: Int, height: Int, targetSize: Int): Pair<Int, Int> {
  // For example, 200x100 on a screen size of 50 gives a factor of 0.25 and a result of (50, 25).
  // The sizes are truncated.
  val scaleFactor = min(targetSize / width.toFloat(), targetSize / height.toFloat())
  return Pair((width * scaleFactor).toInt(), (height*scaleFactor).toInt())
}

/**
 * Convert radian to degrees.
 */
fun toDegrees(d: Double): Double = d * 180.0 / PI

/**
 * Convert degrees to radian.
 */
fun toRadians(d: Double): Double = d / 180.0 * PI
