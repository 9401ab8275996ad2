package de.brilaro.applib_mobilecase.model

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.modules.CWMConfiguration
import de.brilaro.cewe.applib.core.utils.UtilArticles
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.wci.Product

/**
 * Returns the corresponding VariantType based on the case data if any.
 */
val Product.Variant.variantType: CaseData.VariantType? get() {
    // Any failure, such as a name with no matching constant, yields null instead of an exception,
    // so callers must handle an unknown variant.
    return try {
        CaseData.VariantType.valueOf(this.variant)
    } catch (t: Throwable) {
        null
    }
}

/**
 * Returns the VariantType of the product variant, null if the case data knows no such type.
 */
// The JVM name differs, as the getter of variantType compiles to the same signature.
@JvmName("variantTypeOf")
fun getVariantType(variant: Product.Variant): CaseData.VariantType? = variant.variantType

/**
 * Returns a Variant from CaseData.Category based on the
 * variant name.
 */
fun CaseData.Category.getVariant(variantTypeName: String): CaseData.Variant? {
    // The match is exact and case-sensitive. The first match wins, and the result is null when no
    // variant has that name.
    return variants.firstOrNull {it.type.name == variantTypeName}
}

private fun getSupportedArticleCategories(data: CaseData): List<ArticleCategory> = data.categories.filter { it.isSupported }.map { it.articleCategory }

/**
 * Returns the supported category of the given article, if any.
 */
fun CaseData.getSupportedCategory(context: Context, articleId: Int): CaseData.Category? {
    val supportedArticleCategories = getSupportedArticleCategories(this)
    val articleCategories = UtilArticles.getArticleCategories(context, articleId)
    // intersect keeps the order of articleCategories. If an article has several supported
    // categories, its own first one wins, and the result is null when none match.
    val category = articleCategories.intersect(supportedArticleCategories).firstOrNull()
    return if (category == null) {
        null
    } else {
        this.categories.firstOrNull { it.articleCategory == category }
    }
}

/**
 * Returns a list of supported ArticleIDs.
 */
fun CaseData.getSupportedArticles(context: Context): List<Int> {

    val absApplicationCewe: AbsApplicationCewe = AbsApplicationCewe.getInstance(context)
    val cwmConfiguration = absApplicationCewe.ceweModuleManager.getModule(CWMConfiguration::class.java)
    val photoworldConfiguration: CWMConfiguration.CWCConfigPhotoworld = cwmConfiguration.getPhotoworldConfiguration()
    // When mobile cases are switched off in the configuration, the result is empty before any
    // article is queried.
    if (!photoworldConfiguration.isMobileCasesEnabled()) {
        return emptyList()
    }
    val supportedArticleCategories = getSupportedArticleCategories(this)
    val articles = UtilArticles.getArticles(context, ArticleCategory.MobileCase)
    // An article is kept if any one of its categories is supported.
    return articles.filter { UtilArticles.getArticleCategories(context, it).intersect(supportedArticleCategories).isNotEmpty() }

}
