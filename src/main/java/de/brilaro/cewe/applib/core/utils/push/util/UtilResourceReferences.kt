package de.brilaro.cewe.applib.core.utils.push.util

import android.content.Context

object UtilResourceReferences {
    /**
     * Pattern to match resource references of the form '@type/name', capturing the
     * resource type and name for the identifier lookup.
     */
    private val REFERENCE_PATTERN = "^@(.+?)/(.+)$".toRegex()

    /**
     * Returns if the passed string is a resource reference (like '@string/name').
     */
    @JvmStatic
    fun isReference(value: String?): Boolean {
        return value != null && REFERENCE_PATTERN.matches(value)
    }

    /**
     * Returns the resource id referenced by a resource reference, or null if the passed
     * string is no reference.
     */
    @JvmStatic
    fun getIdentifier(context: Context, reference: String?): Int? {

        // isReference already rejects null; the explicit check lets the compiler treat reference
        // as non-null below.
        if (reference == null || !isReference(reference)) {
            return null
        }

        // The reluctant first group stops at the first slash: "@string/a/b" gives type "string"
        // and name "a/b".
        val type: String = REFERENCE_PATTERN.replaceFirst(reference, "$1")
        val name: String = REFERENCE_PATTERN.replaceFirst(reference, "$2")
        val packageName: String = context.applicationContext.packageName

        // Resources.getIdentifier returns 0 when nothing matches, so an unknown reference still
        // yields a non-null id.
        return context.resources.getIdentifier(name, type, packageName)
    }

    /**
     * Returns the resource string referenced by a resource reference. It is expected that a
     * string resource is referenced by the reference - otherwise the returned string may be invalid.
     *
     * <p>If no resource referenced by the reference could be found, the referenceOrText parameter
     * will be returned.
     */
    @JvmStatic
    fun getText(context: Context, referenceOrText: String): String {
        // Plain text, or a reference whose id is 0, is returned unchanged.
        return getIdentifier(context, referenceOrText)?.takeIf { it != 0 }?.let {context.getString(it)} ?: referenceOrText
    }

    /** @see getText */
    @JvmStatic
    fun getTextOrNull(context: Context, referenceOrText: String?): String? {
        // Null in, null out.
        return referenceOrText?.let { getText(context, it) }
    }
}
