/*
 * Holds one product category offered for a device, with its display resources and its chosen
 * variants, and builds the list of such categories from the products that WCI returns for a
 * marketing name. getDeviceCategories fetches the products and turns each one into a category
 * through createCategoryByProduct, which keeps only the variants the case data accepts. It then
 * drops empty and duplicate categories and orders the rest by CaseData.categories. Both classes
 * are parcelled by hand, so writeToParcel and each CREATOR must write and read the same fields in
 * the same order.
 */
package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.applib_mobilecase.model.getSupportedCategory
import de.brilaro.applib_mobilecase.model.getVariant
import de.brilaro.applib_mobilecase.model.getVariantType
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.wci.Product
import de.brilaro.cewe.wci.WCI
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.http_utils.SimpleHttp

import java.io.IOException

/**
 * Any field added here must also be written in writeToParcel and read back at the same position in
 * CREATOR.
 */
internal data class CaseStateCategory(
        val deviceMarketingName: String,
        val articleId: Int,
        @StringRes val title: Int,
        @StringRes val subtitle: Int,
        @StringRes val infoText: Int,
        @DrawableRes val image: Int,
        val articleCategory: ArticleCategory,
        val model: String,
        val supplier: String,
        val variants: List<Variant>
) : CaseState, Parcelable {

    /**
     * Collects every article in articleCategory and asks UtilProductInfo for the lowest price
     * among them as a String. Interrupt.check runs between the steps so an interrupted caller can
     * stop before the next lookup.
     */
    @Throws(InterruptedException::class)
    fun getLowestPrice(context: Context): String {
        val articleProvider: ArticleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        Interrupt.check()
        val articlesByCategories: List<Int> = articleProvider.getArticlesByCategories(articleCategory)
        Interrupt.check()
        return UtilProductInfo.getLowestPrice(articlesByCategories, articleProvider, context, false, false)
    }

    /**
     * One orderable variant; imageId is null when the variant was kept without a matching entry in
     * the case data.
     */
    data class Variant(
            val productCode: String,
            val typeName: String,
            val version: String,
            @DrawableRes val imageId: Int? = null
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.productCode)
            parcel.writeString(this.typeName)
            parcel.writeString(this.version)
            // a present image id is preceded by a 1 flag, a missing one is written as a single 0
            parcel.writeInt(
                    if (this.imageId != null) {
                        parcel.writeInt(1)
                        this.imageId
                    } else {
                        0
                    }
            )
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Variant> = object : Parcelable.Creator<Variant> {
                override fun createFromParcel(`in`: Parcel): Variant {
                    // Reads fields in the order writeToParcel wrote them, and the flag int decides
                    // whether a second int with the image id follows. A null string throws here
                    // through !!.
                    return Variant(
                            `in`.readString()!!,
                            `in`.readString()!!,
                            `in`.readString()!!,
                            if (`in`.readInt() != 0) `in`.readInt() else null
                    )
                }

                override fun newArray(size: Int): Array<Variant?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.deviceMarketingName)
        parcel.writeInt(this.articleId)
        parcel.writeInt(this.title)
        parcel.writeInt(this.subtitle)
        parcel.writeInt(this.infoText)
        parcel.writeInt(this.image)
        // Stored by enum name, so CREATOR's valueOf throws IllegalArgumentException if the name is
        // not an ArticleCategory constant.
        parcel.writeString(this.articleCategory.name)
        parcel.writeString(this.model)
        parcel.writeString(this.supplier)

        // The size goes first so the reader knows how many Variant records follow, and each
        // variant writes its own fields inline.
        parcel.writeInt(this.variants.size)
        for (variant in this.variants) {
            variant.writeToParcel(parcel, 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CaseStateCategory> = object : Parcelable.Creator<CaseStateCategory> {
            override fun createFromParcel(`in`: Parcel): CaseStateCategory {
                val deviceMarketingName = `in`.readString()!!
                val articleIdentifier = `in`.readInt()
                val title = `in`.readInt()
                val subtitle = `in`.readInt()
                val infoText = `in`.readInt()
                val image = `in`.readInt()
                val category = ArticleCategory.valueOf(`in`.readString()!!)
                val model = `in`.readString()!!
                val supplier = `in`.readString()!!

                // Mirrors the count written before the variants: a count of 2 makes two
                // Variant.CREATOR reads, each taking three strings plus one or two ints.
                val variantCount = `in`.readInt()
                val variants = ArrayList<Variant>(variantCount)
                for (i in 0 until variantCount) {
                    variants.add(Variant.CREATOR.createFromParcel(`in`))
                }

                return CaseStateCategory(deviceMarketingName,
                        articleIdentifier,
                        title,
                        subtitle,
                        infoText,
                        image,
                        category,
                        model,
                        supplier,
                        variants
                )
            }

            override fun newArray(size: Int): Array<CaseStateCategory?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null when CaseData has no supported category for the product id. Otherwise it
         * returns a category with at most one variant per type name.
         */
        @Throws(InterruptedException::class)
        private fun createCategoryByProduct(context: Context, product: Product, marketingName: String): CaseStateCategory? {
            // Any server mode other than Live tolerates variants missing from the case data.
            val allowErrors = AbsApplicationCewe.getServerMode(context) != AbsApplicationCewe.ServerMode.Live
            return CaseData.getSupportedCategory(context, product.productId)?.run {
                val variants = product.variants
                        .mapNotNull { productVariant ->
                            val supportedVariant = getVariant(productVariant.variant)
                            // Variants without a known variant type are dropped whatever the
                            // server mode.
                            if (getVariantType(productVariant) == null) {
                                null
                            } else if (supportedVariant == null && allowErrors) {
                                // outside live mode, variants unknown to the case data are kept without an image
                                Variant(
                                        productVariant.productCode,
                                        productVariant.variant,
                                        productVariant.version
                                )
                            } else if (supportedVariant != null && supportedVariant.isSupported) {
                                // A known variant is kept only if the case data marks it as
                                // supported, and it takes its image from there. In Live mode,
                                // unknown variants reach the last branch and are dropped.
                                Variant(
                                        productVariant.productCode,
                                        productVariant.variant,
                                        productVariant.version,
                                        supportedVariant.image
                                )
                            } else {
                                null
                            }
                        }
                        .groupBy { it.typeName }
                        .values
                        // one variant per type: the one with the highest product code
                        .mapNotNull { it.maxBy { it.productCode } }

                // Title, image and category come from the supported category. subTitle and
                // infoText are asserted non-null, so a category lacking either throws
                // NullPointerException. productCode is a String, so the maximum above is chosen
                // lexicographically, for example "9" over "10".
                CaseStateCategory(
                        marketingName,
                        product.productId,
                        title,
                        subTitle!!,
                        infoText!!,
                        image,
                        articleCategory,
                        product.model,
                        product.vendor,
                        variants
                )
            }
        }

        /**
         * The declared IOException and SimpleHttp.UnexpectedResponse come from the WCI product
         * request.
         */
        @Throws(InterruptedException::class, IOException::class, SimpleHttp.UnexpectedResponse::class)
        @JvmStatic
        fun getDeviceCategories(context: Context, marketingName: String): List<CaseStateCategory> {
            val wci: WCI = WCIFactory.createWCI(context)
            val products = wci.getProducts(marketingName)
            // The order of CaseData.categories sets the order of the returned list.
            val orderedCategories = CaseData.categories.map { it.articleCategory }

            // Categories whose variants were all filtered out are removed. When several products
            // map to the same category, the first in WCI order wins.
            return products.mapNotNull { createCategoryByProduct(context, it, marketingName) }
                    .filter { it.variants.isNotEmpty() }
                    .distinctBy { it.articleCategory }
                    .sortedBy {
                        // A category absent from CaseData.categories gets index -1 and so sorts
                        // ahead of all listed ones. sortedBy is stable, so ties keep their order.
                        orderedCategories.indexOf(it.articleCategory)
                    }
        }
    }
}
