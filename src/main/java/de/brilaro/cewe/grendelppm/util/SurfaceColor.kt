package de.brilaro.cewe.grendelppm.util

/**
 * This class gives additional helpers for surface color values, which are basically
 * ARGB values.
 */
object SurfaceColor {

    const val OPAQUE = 0xFFFFFFFF.toInt()

    const val TRANSPARENT = 0x00000000

    const val TRANSLUCENT = 0x52FFFFFF

    /**
     * The mask is needed because shr sign-extends: OPAQUE shr 24 is -1, and masking gives 255,
     * which is 1.0f.
     */
    fun getAlphaF(color: Int) = (0xFF and (color shr 24)) / 255f

    fun getRedF(color: Int) = ((color shr 16) and 0xFF) / 255f

    fun getGreenF(color: Int) = ((color shr 8) and 0xFF) / 255f

    fun getBlueF(color: Int) = (color and 0xFF) / 255f

    /**
     * Components are expected in 0..1. Adding 0.5f rounds to nearest, so 0.5f becomes 128.
     */
    private fun argb(
        alpha: Float,
        red: Float,
        green: Float,
        blue: Float,
    ): Int = ((alpha * 255.0f + 0.5f).toInt() shl 24) or
            ((red * 255.0f + 0.5f).toInt() shl 16) or
            ((green * 255.0f + 0.5f).toInt() shl 8) or
            (blue * 255.0f + 0.5f).toInt()

    /**
     * Sets the color to [TRANSPARENT] if [visible] is false.
     */
    fun withVisibility(
        color: Int,
        visible: Boolean
    ): Int {
        if (!visible) {
            return TRANSPARENT
        }

        return color
    }

    /**
     * This method has all the special cases for the renderer included.
     */
    fun multiplyColors(a: Int, b: Int): Int {
        return when {
            a == TRANSPARENT || b == TRANSPARENT -> {
                TRANSPARENT
            } // if any is transparent, fully transparent is created

            // OPAQUE returns the other colour unchanged, with no float rounding. TRANSPARENT
            // matches exact 0 only.
            a == OPAQUE -> b
            b == OPAQUE -> a
            else -> argb( // otherwise this should be a visible overlay, normal multiplication
                getAlphaF(a) * getAlphaF(b),
                getRedF(a) * getRedF(b),
                getGreenF(a) * getGreenF(b),
                getBlueF(a) * getBlueF(b),
            )
        }
    }
}
