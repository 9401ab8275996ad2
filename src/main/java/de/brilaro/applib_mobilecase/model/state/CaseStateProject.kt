package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcelable

import de.brilaro.applib_mobilecase.R
import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.xtci.EntityNotFoundException

import std.datasource.abstractions.dao.Id

/**
 * Abstraction of a case, either given by the project object (existing project) in [CaseStateProjectExisting]
 * or by a all necessary input data to create a case (describing the created from product) in
 * [CaseStateProjectCreateArgs].
 */
abstract class CaseStateProject : CaseState, Parcelable {

    /**
     * Returns (after creating on demand) the "empty" [CWProjectCase] as [CaseStateProjectExisting].
     */
    abstract fun getOrCreateProject(context: Context): CaseStateProjectExisting

    /**
     * Store Document source image id to create the project in a second step.
     */
    @Throws(java.io.IOException::class)
    abstract fun setImages(context: Context, ids: List<Id>)

    /**
     * Get the Document source image ids.
     */
    abstract fun getImages(context: Context): List<Id>

    abstract fun getArticleId(context: Context): Int

    abstract fun getDeviceMarketingName(context: Context): String

    abstract fun getVariantType(context: Context): CaseData.VariantType

    /**
     * Picks the case-specific category of the article: the first one other than MobileCase whose
     * id has the same upper 16 bits (id shr 16) as MobileCase. Throws NoSuchElementException if
     * none matches.
     */
    fun getArticleCategory(context: Context): ArticleCategory {
        val res = AbsApplicationCewe.getCeweResources(context)
        val articleProvider = res.articleProvider
        val articleCategories = try {
            articleProvider.getArticleCategories(getArticleId(context))
        } catch (e: EntityNotFoundException) {
            // A missing article surfaces as an unchecked exception.
            throw RuntimeException(e)
        }
        return articleCategories.first {
            it != ArticleCategory.MobileCase && it.id.shr(16) == ArticleCategory.MobileCase.id.shr(16)
        }
    }

    /**
     * Resolved anew on each call through the article provider; nothing is cached here.
     */
    fun getCaseDataCategory(context: Context): CaseData.Category {
        val category = getArticleCategory(context)
        // Throws NoSuchElementException if no CaseData category maps to the article category.
        return CaseData.categories.first {
            it.articleCategory == category
        }
    }

    fun getPrice(context: Context): String {
        val artProv = AbsApplicationCewe.getCeweResources(context).articleProvider
        return UtilProductInfo.getPrice(getArticleId(context), false, context, artProv, false)
    }

    fun getForDeviceSubtitle(context: Context): String =
            context.getString(R.string.mc_case_for, getDeviceMarketingName(context))

    private fun getCategoryTitle(context: Context): String {
        return context.getString(getCaseDataCategory(context).title)
    }

    private fun getVariantTitle(context: Context): String {
        return context.getString(getVariantType(context).titlePart)
    }

    /**
     * The category title followed by the variant title.
     */
    fun getCombinedCategoryVariantTitle(context: Context): String {
        return "${getCategoryTitle(context)} ${getVariantTitle(context)}"
    }

    /**
     * The combined category and variant title followed by the subtitle naming the device.
     */
    fun getDescription(context: Context) = getCombinedCategoryVariantTitle(context) + ' ' + getForDeviceSubtitle(context)


}
