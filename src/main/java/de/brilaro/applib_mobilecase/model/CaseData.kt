/*
 * Holds a fixed, in-memory catalogue of the mobile case kinds the module offers, built once when
 * the object is first accessed. Each Category pairs an ArticleCategory with string resource IDs
 * for title, subtitle and info text, a drawable for the main image, and an ordered list of
 * Variants. Each Variant pairs a VariantType with an optional detail drawable.
 * VariantType.titlePart turns a variant type into the string resource for its name, so a screen
 * can show a category and its variants using only these IDs. The categories list has five entries,
 * and none sets isSupported, so every category and variant keeps the default true. All values are
 * Int resource IDs from R and must be resolved against a Context before display.
 */
package de.brilaro.applib_mobilecase.model

import de.brilaro.applib_mobilecase.R
import de.brilaro.cewe.resources.ArticleCategory

/**
 * Creates a Case Data descriptor and holds constants for the currently supported Mobile Cases.
 */
object CaseData {

    /** Supported variants of each ArticleCategory */
    enum class VariantType {
        /**
         * The constants are lower case, so name() returns exactly these spellings, and any string
         * compared against them must use the same case: "mat" matches, but "MAT" does not.
         */
        bamboo, walnut, black, white, caramel, transparent, anthracite, brown, gold, rosegold, glossy, mat;

        /**
         * Returns a string resource ID, not text. The when is an expression over the enum, so it
         * must cover all twelve constants, and adding a constant without a branch here stops
         * compilation.
         */
        val titlePart: Int
            get() = when (this) {

                // Each constant maps to the resource named mc_variant_ plus its own name, e.g.
                // rosegold gives R.string.mc_variant_rosegold.
                bamboo -> R.string.mc_variant_bamboo
                walnut -> R.string.mc_variant_walnut
                black -> R.string.mc_variant_black
                white -> R.string.mc_variant_white
                caramel -> R.string.mc_variant_caramel
                // transparent is used by both the silicon and hard categories, so both show the
                // same title resource for it.
                transparent -> R.string.mc_variant_transparent
                anthracite -> R.string.mc_variant_anthracite
                brown -> R.string.mc_variant_brown
                gold -> R.string.mc_variant_gold
                rosegold -> R.string.mc_variant_rosegold
                glossy -> R.string.mc_variant_glossy
                mat -> R.string.mc_variant_mat
            }
    }

    /** A variant of a category with its optional detail image. */
    data class Variant(val type: VariantType, val image: Int? = null, val isSupported: Boolean = true)

    /** Supported basedata of the currently supported categories. */
    data class Category(val articleCategory: ArticleCategory, val title: Int, val subTitle: Int? = null, val infoText: Int? = null, val image: Int, val variants: List<Variant>, val isSupported: Boolean = true)

    /** display types for articles of the
    currently supported ArticleCategory */
    val categories: List<Category> = listOf(

            Category(
                    ArticleCategory.PremiumMobileCase,
                    R.string.mc_case_premium,
                    R.string.mc_case_premium_subheadline,
                    R.string.mc_case_premium_info,
                    R.drawable.prod_case_premium_01,
                    listOf(
                            Variant(VariantType.glossy, R.drawable.prod_case_premium_detail_white_01),
                            Variant(VariantType.mat, R.drawable.prod_case_premium_detail_white_matte_01))),

             Category(
                    ArticleCategory.SiliconMobileCase,
                    R.string.mc_case_silicon,
                    R.string.mc_case_silicon_subheadline,
                    R.string.mc_case_silicon_info,
                    R.drawable.prod_case_silicone_01,
                    listOf(
                            Variant(VariantType.white, R.drawable.prod_case_silicone_detail_white_01),
                            Variant(VariantType.transparent, R.drawable.prod_case_silicone_detail_black_01),
                            Variant(VariantType.gold, R.drawable.prod_case_silicone_detail_creme_01),
                            Variant(VariantType.rosegold, R.drawable.prod_case_silicone_detail_pink_01),
                            Variant(VariantType.black, R.drawable.prod_case_silicone_detail_black_matte_01))),

             Category(
                    ArticleCategory.HardMobileCase,
                    R.string.mc_case_hard,
                    R.string.mc_case_hard_subheadline,
                    R.string.mc_case_hard_info,
                    R.drawable.prod_case_hard_01,
                    listOf(
                            Variant(VariantType.transparent, R.drawable.prod_case_hard_detail_black_01),
                            Variant(VariantType.black, R.drawable.prod_case_hard_detail_black_matte_01),
                            Variant(VariantType.white, R.drawable.prod_case_hard_detail_white_01))),

             Category(
                    ArticleCategory.ToughMobileCase,
                    R.string.mc_case_tough,
                    R.string.mc_case_tough_subheadline,
                    R.string.mc_case_tough_info,
                    R.drawable.prod_case_tough_01,
                    listOf(
                            Variant(VariantType.glossy, R.drawable.prod_case_tough_detail_black_01),
                            Variant(VariantType.mat, R.drawable.prod_case_tough_detail_black_matte_01))),

             Category(
                    ArticleCategory.SleeveBagMobileCase,
                    R.string.mc_case_sleeve,
                    R.string.mc_case_sleeve_subheadline,
                    R.string.mc_case_sleeve_info,
                    R.drawable.prod_case_sleeve_bag_01,
                    listOf(
                            Variant(VariantType.black, R.drawable.prod_case_sleeve_bag_detail_black_01),
                            Variant(VariantType.white, R.drawable.prod_case_sleeve_bag_detail_white_01),
                            Variant(VariantType.caramel, R.drawable.prod_case_sleeve_bag_detail_brown_01)))

         )

}
