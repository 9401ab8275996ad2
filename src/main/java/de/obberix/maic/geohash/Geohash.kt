package de.obberix.maic.geohash

/**
 * Packs a hash into one Long: bit 62 is a fixed tag and bit p marks the length. The bits below p
 * hold longitude and latitude interleaved, longitude first.
 */
@JvmInline
value class Geohash internal constructor(internal val value: Long) {
    /**
     * precession counts 5-bit characters and may be at most 12.
     */
    constructor(latitude: Double, longitude: Double, precession: Int) : this(encode(latitude, longitude, precession))

    fun toLatLon(): Pair<Double, Double> = decode(value)

    /**
     * Lists the eight surrounding cells clockwise, starting north. When includeSelf is true, this cell is
     * appended last.
     */
    fun neighbourhood(includeSelf: Boolean = true): List<Geohash> = listOf(
        shift(value, 0, 1),
        shift(value, 1, 1),
        shift(value, 1, 0),
        shift(value, 1, -1),
        shift(value, 0, -1),
        shift(value, -1, -1),
        shift(value, -1, 0),
        shift(value, -1, 1)
    ).let { if (includeSelf) it + Geohash(value) else it }

    companion object {
        /**
         * Encodes given geo coordinates.
         */
        private fun encode(latitude: Double, longitude: Double, precession: Int): Long {
            // 13 characters would need 65 bits, more than the 61 interleaved bits can hold.
            require(precession <= 12) { "Precession should be lower or equals 12" }

            val p = precession * 5

            // Scales latitude to 31 bits, e.g. 0° gives 2^30, half the range.
            val latBits = widen((((2147483648.0 * (90 + latitude)) / 180.0).toLong() and 0x7FFFFFFFL))
            val lonBits = widen((((2147483648.0 * (180 + longitude)) / 360.0).toLong() and 0x7FFFFFFFL))

            // Shifting moves latitude to odd positions and drops its lowest bit. Longitude then
            // owns the top bit 60, and latitude keeps 30 bits.
            val bits = (latBits shr 1) or lonBits
            // Keeps the top p of the 61 interleaved bits, e.g. precession 1 gives p = 5 and a
            // right shift of 56.
            return (bits shr ((Long.SIZE_BITS - 3) - p) /* signature + dimension precession*/) or precisionTag(p)
        }

        /**
         * Decodes given Geohash into latitude and longitude.
         */
        private fun decode(value: Long): Pair<Double, Double> {
            // Moves the data back to end at bit 60. The tag and the length marker end up above it,
            // where the masks below drop them.
            val r = value shl ((Long.SIZE_BITS - 3) - precessionInBits(value)) /* set pos on signature + dimension precession*/
            val latBits = unwiden(r shr 1) and 0x3FFFFFFFL
            val lonBits = unwiden(r) and Int.MAX_VALUE.toLong()
            // Latitude has 30 bits and longitude 31, hence the different divisors.
            val lat = latBits.toDouble() / (1 shl 30).toDouble() * 180 - 90
            val lon = lonBits.toDouble() / (1L shl 31).toDouble() * 360 - 180
            return lat to lon
        }

        /**
         * Calculates shifted GeoHash by given shift values for latitude and longitude.
         */
        @Suppress("NOTHING_TO_INLINE")
        private inline fun shift(value: Long, shiftLon: Long, shiftLat: Long): Geohash {
            val prec = precessionInBits(value)
            // With an even bit count, longitude sits on odd positions, so the two amounts swap.
            val latPos = (prec and 1) == 0
            val lonAmount = if (latPos) shiftLat else shiftLon
            val latAmount = if (latPos) shiftLon else shiftLat

            // A carry or borrow past the cell range is cut off by the mask below, so a step past
            // an edge wraps to the other end.
            val lat = widen(unwiden(value shr 1) + latAmount) shl 1
            val lon = widen(unwiden(value) + lonAmount)

            val shiftValue = lat or lon
            val result = (shiftValue and (-1L shl prec).inv()) or precisionTag(prec)

            return Geohash(result)
        }

        /**
         * Calculates precession in bits for given Geohash.
         */
        @Suppress("NOTHING_TO_INLINE")
        private inline fun precessionInBits(value: Long): Int {
            var p = 0
            var s = 32
            var t = value

            // reset signature bits
            t = t and 0x3FFFFFFFFFFFFFFFL

            // binary search for the highest set bit
            while (s != 0) {
                // Binary search for the marker, e.g. a marker at bit 10 makes p become 8, then 10.
                val part = t and (-1L shl (p or s)).inv()
                if (part != t) {
                    p = p or s
                }
                s = s ushr 1
            }
            return p
        }

        /**
         * Widens given number by another 0 bit between each bit.
         *
         * For example 0b1010101 become 0b01000100010001
         */
        private inline fun widen(value: Long): Long {
            // Only the low 32 input bits are spread correctly, since higher bits collide with
            // shifted ones.
            var working = value
            working = (working or (working shl 16)) and 0x0000FFFF0000FFFFL
            working = (working or (working shl 8)) and 0x00FF00FF00FF00FFL
            working = (working or (working shl 4)) and 0x0F0F0F0F0F0F0F0FL
            working = (working or (working shl 2)) and 0x3333333333333333L
            working = (working or (working shl 1)) and 0x5555555555555555L
            return working
        }

        /**
         * Removes all 0 bit which were between other bits.
         *
         * For example 0b01000100010001 become 0b1010101
         */
        private inline fun unwiden(value: Long): Long {
            var working = value
            // Odd bits are discarded before compacting into the low 32 bits.
            working = working and 0x5555555555555555L
            working = (working xor (working shr 1)) and 0x3333333333333333L
            working = (working xor (working shr 2)) and 0x0F0F0F0F0F0F0F0FL
            working = (working xor (working shr 4)) and 0x00FF00FF00FF00FFL
            working = (working xor (working shr 8)) and 0x0000FFFF0000FFFFL
            working = (working xor (working shr 16)) and 0x00000000FFFFFFFFL
            return working
        }

        /**
         * The tag keeps even a zero-length hash non-zero and the Long non-negative.
         */
        @Suppress("NOTHING_TO_INLINE")
        private inline fun precisionTag(p: Int): Long =
            (1L shl (Long.SIZE_BITS - 2)) or (1L shl p) // set signature and precession

    }
}
