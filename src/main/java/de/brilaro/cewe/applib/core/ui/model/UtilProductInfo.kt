/*
 * Turns article catalogue data from an ArticleProvider into display strings for product screens:
 * lowest prices, localized paper, cover and size names, shipping-time ranges in days, and
 * SubProductInfo lists for paper or cover choices. The price methods scan the base price list, and
 * optionally the discount price list, for the smallest non-null amount. They build a Money in the
 * provider's currency from it and hand that to Formatter. The shipping methods read per-article
 * day strings such as "3" or "2-5", and the list and category variants merge them into one range
 * through getShortestAndLongestTime or joinTimeRangeString. The SubProductInfo builders group or
 * enumerate articles, take the cheapest by first base price, and fill title, subtitle, price and
 * delivery fields; the sorted variants reorder the result by fixed paper and print-category lists.
 */
package de.brilaro.cewe.applib.core.ui.model

import android.content.Context
import android.util.Pair

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticlePaper
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.wdyppm.v1.RefinementType
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.enums.DeliveryType
import de.brilaro.cewe.xtci.model.Article
import de.brilaro.core.i18n.Money
import de.brilaro.core.log.Log

import org.slf4j.LoggerFactory

import std.Callable
import std.Err
import std.Result

object UtilProductInfo {
    @JvmStatic
    @JvmOverloads
    fun getLowestPrice(articleIds: List<Int>,articleProvider: ArticleProvider,context: Context,enableBruttoPrice:Boolean = true, shortText:Boolean = true, ischeckDeliveryType:Boolean = false):String{
        return getLowestPriceWithArticle(articleIds,articleProvider,context,enableBruttoPrice,shortText,ischeckDeliveryType).first
    }


    /**
     * Finds the smallest non-null price across the given article ids and returns it formatted,
     * paired with the article that supplied it. It returns ("", null) when nothing qualifies or
     * anything throws. Example: ids [1, 2], where article 1 has base prices 1500 and 1200 and
     * article 2 has 1300, give 1200 paired with article 1. That result goes through formatMoneyOf
     * because there is more than one id.
     */
    @JvmStatic
    @JvmOverloads
    fun getLowestPriceWithArticle(articleIds: List<Int>,articleProvider: ArticleProvider,context: Context,enableBruttoPrice:Boolean = true, shortText:Boolean = true, ischeckDeliveryType:Boolean = false):Pair<String,Article?>{
        return try {
            // Integer.MAX_VALUE marks that no price has been seen yet. Because every comparison is
            // strict, a price equal to it can never win, and on a tie the article seen first is
            // kept.
            var lowestPrice = Integer.MAX_VALUE
            var useSlashePrefix = false
            var lowestPriceArticle : Article? = null
            for (articleId in articleIds) {
                var article: Article? = null
                // A missing id is logged and skipped, so the remaining ids still take part in the
                // search.
                try {
                    article = articleProvider.getArticleById(articleId)
                } catch (ignored: EntityNotFoundException) {
                    LoggerFactory.getLogger(UtilProductInfo::class.java).error("getLowestPrice: could not find the article id: $articleId")
                    continue
                }
                for (price in article!!.getBasePrices().getPrices()){
                    // Unless ischeckDeliveryType is set, only prices whose input source equals the
                    // provider's current input source are considered. With it set, prices of every
                    // input source compete.
                    if(!ischeckDeliveryType){
                        if(price.getInputSource() != articleProvider.getInputSource().getId()){
                            continue
                        }
                    }
                    // A null price entry is skipped; getPrice is read only after priceNullable has
                    // been checked to be non-null.
                    if(price.getPriceNullable() != null && price.getPrice() < lowestPrice){
                        lowestPrice = price.getPrice()
                        lowestPriceArticle = article
                    }
                }
                // Discount prices compete with base prices only when enableBruttoPrice is true.
                if (enableBruttoPrice) {
                    if (article!!.getDiscountPrices() != null) {
                        for (price in article!!.getDiscountPrices().getPrices()){
                            if(!ischeckDeliveryType){
                                if(price.getInputSource() != articleProvider.getInputSource().getId()){
                                    continue
                                }
                            }
                            if(price.getPriceNullable() != null && price.getPrice() < lowestPrice){
                                lowestPrice = price.getPrice()
                                lowestPriceArticle = article
                            }
                        }
                        // Set for any article that has a discount price list, even if none of its
                        // entries passed the filter, and this forces the formatMoneyOf branch
                        // below.
                        useSlashePrefix = true

                    }
                }
            }

            // This return leaves the whole function and skips the formatting step; the outer catch
            // plays no part in it.
            if (lowestPrice == Integer.MAX_VALUE) {
                LoggerFactory.getLogger(UtilProductInfo::class.java).error("getLowestPrice: could not find the lowest price for article ids: $articleIds")
                return Pair.create("",null)
            }

            // Any exception thrown from here on, whether from currency lookup, Money creation or
            // formatting, lands in the Throwable catch and yields ("", null).
            val lowestPriceMoney = Money.moneyOf(articleProvider.getCurrency(), lowestPrice.toLong())


            // formatMoney is used only when exactly one id produced a price and its article had no
            // discount list. An empty id list cannot get this far, because lowestPrice would still
            // be MAX_VALUE.
            if(articleIds.size <= 1 && !useSlashePrefix){
                Pair.create(Formatter.formatMoney(context, lowestPriceMoney, Asterisks.LEVEL_ONE, false, shortText),lowestPriceArticle)
            }else{
                Pair.create(Formatter.formatMoneyOf(context, lowestPriceMoney, Asterisks.LEVEL_ONE, false, shortText),lowestPriceArticle)
            }

        } catch (t: Throwable) {
            LoggerFactory.getLogger(UtilProductInfo::class.java).warn("failed to retrieve lowest price for $articleIds", t)
            Pair.create("",null)
        }
    }

    /**
     * Formats the lowest price of one article and returns an empty string when no price exists or
     * formatting throws. Example: base prices 999 and 1299 are two distinct values, so
     * useSlashePrefix is true and formatMoneyOf is used, with LEVEL_ONE asterisks when shortText
     * is false.
     */
    @JvmStatic
    @JvmOverloads
    fun getLowestPrice(article: Article, articleProvider: ArticleProvider, context: Context,enableBruttoPrice:Boolean = true, shortText:Boolean = false):String {
        // The base list counts distinct values, so two base prices of 999 leave this false. The
        // discount check below counts entries instead, so two equal discount prices still set it.
        var useSlashePrefix = article.basePrices.prices.map { it.price }.distinct().size > 1


        if (enableBruttoPrice) {
            if (article.getDiscountPrices() != null) {
                if(article.discountPrices.prices.size > 1){
                    useSlashePrefix = true
                }
            }
        }

        // Delegates to the Money-returning overload, which ignores input sources, unlike the
        // id-list variant above.
        val lowestPrice = getLowestPrice(article, articleProvider, enableBruttoPrice)
        var thePrice =""

        if (lowestPrice != null) {
            try {
                // shortText matters only in the formatMoneyOf branch, where it lowers the asterisk
                // level to LEVEL_NONE; the single-price branch always uses LEVEL_NONE.
                thePrice = if(useSlashePrefix){
                    Formatter.formatMoneyOf(context, lowestPrice, if(shortText) Asterisks.LEVEL_NONE else Asterisks.LEVEL_ONE)
                }else{
                    Formatter.formatMoney(context, lowestPrice, Asterisks.LEVEL_NONE)
                }
            } catch (t: Throwable) {
                LoggerFactory.getLogger(UtilProductInfo::class.java).warn("failed to retrieve lowest price for " + article.getId(), t)
            }

        }
        return thePrice

    }

    /**
     * Returns the smallest non-null base price as Money in the provider's currency, or the
     * smallest discount price when enableBruttoPrice is set and that one is lower. Prices from
     * every input source are considered. It returns null when no price exists or Money creation
     * throws.
     */
    @JvmStatic
    fun getLowestPrice(article: Article, articleProvider: ArticleProvider,enableBruttoPrice:Boolean):Money? {
        var lowestPrice = Integer.MAX_VALUE
        for (price in article.getBasePrices().getPrices()){
            if(price.getPriceNullable() != null && price.getPrice() < lowestPrice){
                lowestPrice = price.getPrice()
            }
        }

        if (enableBruttoPrice) {
            if (article.getDiscountPrices() != null) {
                for (price in article.getDiscountPrices().getPrices()){
                    if(price.getPriceNullable() != null && price.getPrice() < lowestPrice){
                        lowestPrice = price.getPrice()
                    }
                }


            }
        }

        // Reached when every price was null or both lists were empty.
        if (lowestPrice == Integer.MAX_VALUE) {
            LoggerFactory.getLogger(UtilProductInfo::class.java).error("getLowestPrice: could not find the lowest price for article ids: " + article.getId())
            return null
        }
        try{
            return  Money.moneyOf(articleProvider.getCurrency(), lowestPrice.toLong())
        } catch (t: Throwable) {
            LoggerFactory.getLogger(UtilProductInfo::class.java).warn("failed to retrieve lowest price for " + article.getId(), t)
        }

        return null
    }




    /**
     * Maps the five premium poster papers to their localized description strings from resources.
     */
    @JvmStatic
    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun getSubtitleForPaperType(paper: ArticlePaper, context: Context): String {
        @Suppress("DEPRECATION")
        return  when(paper){
            ArticlePaper.PPremiumMatt -> context.getString(R.string.st_tile_paper_premium_matt_description)
            ArticlePaper.PPremiumGlossy -> context.getString(R.string.st_tile_paper_premium_glossy_description)
            ArticlePaper.PSilkRaster -> context.getString(R.string.st_tile_paper_premium_silk_description)
            ArticlePaper.PFineArtMatt -> context.getString(R.string.st_tile_paper_premium_fine_art_description)
            ArticlePaper.PPremiumPerlmut -> context.getString(R.string.st_tile_paper_premium_pearl_description)
            else -> "TODO Text for Papertype does not exist"
        }
    }

    /**
     * Maps four print categories to localized title strings; getSubProductInfos uses this for the
     * title of each paper-and-print group.
     */
    @JvmStatic
    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun getTitleForPaper(paper: ArticleCategory, context: Context): String {
        @Suppress("DEPRECATION")
        return when(paper){
            ArticleCategory.NormalPrint -> context.getString(R.string.as_paper_print)
            ArticleCategory.GlossyPrint -> context.getString(R.string.as_paper_print_glossy)
            ArticleCategory.FotoPaperPrint -> context.getString(R.string.as_paper_photopaper_glossy)
            ArticleCategory.MatPrint -> context.getString(R.string.as_paper_print_premium)
            else -> "TODO Text for Papertype does not exist"
        }

    }

    /**
     * Reuses the poster description strings for print categories: NormalPrint gets the matt text,
     * GlossyPrint the glossy one and FotoPaperPrint the silk one.
     */
    @JvmStatic
    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun getSubtitleForPaperType(paper: ArticleCategory, context: Context): String {
        @Suppress("DEPRECATION")
        return  when(paper){
            ArticleCategory.NormalPrint -> context.getString(R.string.st_tile_paper_premium_matt_description)
            ArticleCategory.GlossyPrint -> context.getString(R.string.st_tile_paper_premium_glossy_description)
            ArticleCategory.FotoPaperPrint -> context.getString(R.string.st_tile_paper_premium_silk_description)
            else -> "TODO Text for Papertype does not exist"
        }
    }

    /**
     * Only the first keyword found, checked in the order hard, soft, tacked, is replaced, though
     * every occurrence of it is replaced, and matching is case-sensitive. Example: "soft-hard"
     * contains "hard", so it becomes "soft-" followed by the hard-cover string, and "soft" is left
     * as it is.
     */
    @JvmStatic
    fun replaceStringForCover(cover: String, context: Context): String {
        // Shadows the read-only parameter so the text can be reassigned.
        var cover = cover
        if (cover.contains("hard")) {
            cover = cover.replace("hard", context.resources.getString(R.string.as_cover_hard))
        } else if (cover.contains("soft")) {
            cover = cover.replace("soft", context.resources.getString(R.string.as_cover_soft))
        } else if (cover.contains("tacked")) {
            cover = cover.replace("tacked", context.resources.getString(R.string.as_cover_booklet))
        }
        return cover
    }

    /**
     * Finds the first ArticlePaper, in branch order, whose toString occurs in the text and
     * replaces every occurrence of it with its localized name. Later branches are not tried once
     * one matches, so if the text holds two paper names only the earlier-listed one is translated.
     */
    @JvmStatic
    fun replaceStringForPaper(paper: String, context: Context): String {
        var paper = paper
        if (paper.contains(ArticlePaper.BookPrintMatt.toString())) {
            paper = paper.replace(ArticlePaper.BookPrintMatt.toString(), context.getString(R.string.as_paper_print))
        } else if (paper.contains(ArticlePaper.BookPrintGlossy.toString())) {
            paper = paper.replace(ArticlePaper.BookPrintGlossy.toString(), context.getString(R.string.as_paper_print_glossy))
        } else if (paper.contains(ArticlePaper.BookPhotopaperMatt.toString())) {
            paper = paper.replace(ArticlePaper.BookPhotopaperMatt.toString(), context.getString(R.string.as_paper_photopaper))
        } else if (paper.contains(ArticlePaper.BookPhotopaperGlossy.toString()) || paper == ArticlePaper.CalendarPhotopaperGlossy.toString()) {
            paper = paper.replace(ArticlePaper.BookPhotopaperGlossy.toString(), context.getString(R.string.as_paper_photopaper_glossy))
            paper = paper.replace(ArticlePaper.CalendarPhotopaperGlossy.toString(), context.getString(R.string.as_paper_photopaper_glossy))
        } else if (paper.contains(ArticlePaper.BookPrintPremiumMatt.toString())) {
            paper = paper.replace(ArticlePaper.BookPrintPremiumMatt.toString(), context.getString(R.string.as_paper_print_premium))
        } else if (paper.contains(ArticlePaper.PPremiumMatt.toString())) {
            paper = paper.replace(ArticlePaper.PPremiumMatt.toString(), context.getString(R.string.pl_product_premium_poster_matte))
        } else if (paper.contains(ArticlePaper.PPremiumPerlmut.toString())) {
            paper = paper.replace(ArticlePaper.PPremiumPerlmut.toString(), context.getString(R.string.pl_product_premium_poster_pearl))
        } else if (paper.contains(ArticlePaper.PPremiumGlossy.toString())) {
            paper = paper.replace(ArticlePaper.PPremiumGlossy.toString(), context.getString(R.string.pl_product_premium_poster_glossy))
        } else if (paper.contains(ArticlePaper.PSilkRaster.toString())) {
            paper = paper.replace(ArticlePaper.PSilkRaster.toString(), context.getString(R.string.pl_product_premium_poster_silk))
        } else if (paper.contains(ArticlePaper.PFineArtMatt.toString())) {
            paper = paper.replace(ArticlePaper.PFineArtMatt.toString(), context.getString(R.string.pl_product_premium_poster_fine_art))
        }else if(paper.contains(ArticlePaper.PhotoPaperPremiumMatt.toString())) {
            paper = paper.replace(ArticlePaper.PhotoPaperPremiumMatt.toString(), context.getString(R.string.as_paper_photopaper_premium_matte))
        }
        return paper
    }


    /**
     * Returns the provider's name for the article, or an empty string after logging when the id is
     * unknown.
     */
    @JvmStatic
    fun getReadablePrintSize(articleId: Int,prov: ArticleProvider): String  {
        return try {
            prov.getName(articleId)
        } catch (e: EntityNotFoundException) {
            Log.e(UtilProductInfo::class.java, "Article not found : $articleId")
            ""
        }
    }


    /**
     * P categories map to fixed dimension strings, while C categories use the provider's name for
     * the first article in that category. Any other category, an empty C category or a failed
     * lookup yields an empty string.
     */
    @JvmStatic
    fun getReadablePrintSize(context: Context,cat: ArticleCategory, prov: ArticleProvider): String {
        when (cat) {
            ArticleCategory.P9er -> return  context.resources.getString(R.string.creative_photos_format_9)
            ArticleCategory.P10er -> return  context.resources.getString(R.string.creative_photos_format_10)
            ArticleCategory.P11er -> return  context.resources.getString(R.string.creative_photos_format_11)
            ArticleCategory.P13er -> return  context.resources.getString(R.string.creative_photos_format_13)
            ArticleCategory.P20x20 -> return context.resources.getString(R.string.pl_product_premium_poster_20x20_dimensions)
            ArticleCategory.P20x30 -> return context.resources.getString(R.string.pl_product_premium_poster_20x30_dimensions)
            ArticleCategory.P20x60 -> return context.resources.getString(R.string.pl_product_premium_poster_20x60_dimensions)
            ArticleCategory.P20x80 -> return context.resources.getString(R.string.pl_product_premium_poster_20x80_dimensions)
            ArticleCategory.P20x100 -> return context.resources.getString(R.string.pl_product_premium_poster_20x100_dimensions)
            ArticleCategory.P30x30 -> return context.resources.getString(R.string.pl_product_premium_poster_30x30_dimensions)
            ArticleCategory.P30x45 -> return context.resources.getString(R.string.pl_product_premium_poster_30x45_dimensions)
            ArticleCategory.P30x90 -> return context.resources.getString(R.string.pl_product_premium_poster_30x90_dimensions)
            ArticleCategory.P40x40 -> return context.resources.getString(R.string.pl_product_premium_poster_40x40_dimensions)
            ArticleCategory.P40x60 -> return context.resources.getString(R.string.pl_product_premium_poster_40x60_dimensions)
            ArticleCategory.P50x50 -> return context.resources.getString(R.string.pl_product_premium_poster_50x50_dimensions)
            ArticleCategory.P50x75 -> return context.resources.getString(R.string.pl_product_premium_poster_50x75_dimensions)

            ArticleCategory.C9er, ArticleCategory.C10er, ArticleCategory.C11er, ArticleCategory.C13er, ArticleCategory.C15er, ArticleCategory.C20er -> {
                    try {
                        // Only the first article of the category is asked for its name, so the
                        // result follows the provider's ordering.
                        val article = prov.getArticles(cat).firstOrNull()
                        if (article != null) {
                            return prov.getName(article)
                        }
                    } catch (e: EntityNotFoundException) {
                        Log.e(UtilProductInfo::class.java, "Article not found for category: $cat")
                    }
                }
            else -> {}
        }


        return ""
    }

    /**
     * Formats the article's base price as read from the provider. withShort selects formatMoneyOf
     * and passes ischeckDeliveryType as its last argument; otherwise formatMoney is used. An
     * unknown id gives an empty string, and other exceptions propagate.
     */
    @JvmStatic
    fun getPrice(articleId: Int,withShort:Boolean,context: Context,articleProvider: ArticleProvider, ischeckDeliveryType:Boolean):String{
        val money: Money
        var price:String
        try {
            money = articleProvider.getArticleBasePrice(articleId)
            if(withShort){
                price = Formatter.formatMoneyOf(context, money, Asterisks.LEVEL_ONE, false,ischeckDeliveryType)
            }else{
                price = Formatter.formatMoney(context, money, Asterisks.LEVEL_ONE, false)
            }
        } catch (e: EntityNotFoundException) {
            price=""
            e.printStackTrace()
        }
        return price
    }


    //########################## Shipping ##################################

    /**
     * @param @type: The delivery type which the customer chose
     *
     * @return null if the given type does not exist withing the article, otherwise the shortest time
     */
    @JvmStatic
    fun getShortestShippingTime(article: Article, type: DeliveryType):String?{
        // Takes the part before the first '-', so "3-5" yields "3", and a single value such as "4"
        // comes back unchanged. The result is null when the article has no matching non-express
        // entry.
        return getFromToShippingTime(article,type)?.substringBefore("-")
    }

    /**
     * Returns, as a day string, the smallest of the per-article shortest times among the ids, or
     * null. Day strings are compared with toInt, and a NumberFormatException from that is not
     * caught here.
     */
    @JvmStatic
    fun getShortestShippingTime(articles: List<Int>, articleProvider: ArticleProvider, type: DeliveryType): String? {
        var shortest: String? = null
        try {
            // The first article seeds the result and is visited again by the loop below, which
            // cannot change the minimum.
            if (articles.isNotEmpty()) {
                articleProvider.getArticleById(articles[0])?.apply {
                    shortest = getShortestShippingTime(this, type)
                }
            }
            articles.forEach {
                articleProvider.getArticleById(it).apply {
                    val time = getShortestShippingTime(this, type)
                    // A null time never replaces a value already found, but while shortest is
                    // still null any result is taken, even null. Example: times "5", "3" and null
                    // give "3".
                    if (shortest == null || (time != null && time.toInt() < shortest!!.toInt())) {
                        shortest = time
                    }
                }
            }
        } catch (e: EntityNotFoundException) {
            // An unknown id ends the scan early, and the minimum found up to that point is
            // returned.
            e.printStackTrace()
        }
        return shortest
    }


    /**
     * Mirrors the shortest variant but keeps the largest per-article longest time, with the same
     * seeding, null handling and early stop on an unknown id. Example: "3-5" and "4-7" give "7".
     */
    @JvmStatic
    fun getLongestShippingTime(articles: List<Int>, articleProvider: ArticleProvider, type: DeliveryType): String? {
        var longest: String? = null
        try {
            if (articles.isNotEmpty()) {
                articleProvider.getArticleById(articles[0])?.apply {
                    longest = getLongestShippingTime(this, type)
                }
            }
            articles.forEach {
                articleProvider.getArticleById(it).apply {
                    val time = getLongestShippingTime(this, type)
                    if (longest == null || (time != null && time.toInt() > longest!!.toInt())) {
                        longest = time
                    }
                }
            }
        }catch (e: EntityNotFoundException) {
            e.printStackTrace()
        }
        return longest
    }
    /**
     * Takes the part after the first '-', so "3-5" yields "5". A value without '-' comes back
     * whole, because substringAfter returns the input when the delimiter is missing.
     */
    @JvmStatic
    fun getLongestShippingTime(article: Article, type: DeliveryType):String?{
        return getFromToShippingTime(article,type)?.substringAfter("-")
    }

    /**
     * Returns the day string of the last non-express entry whose delivery type id matches type, or
     * null; when several entries match, later ones overwrite earlier ones. A range with equal ends
     * collapses to one value, so "3-3" becomes "3" while "3-5" is kept.
     */
    @JvmStatic
    fun getFromToShippingTime(article: Article?, type: DeliveryType): String? {
        var time :String? = null
        if(article != null && article.shippingTimes != null && article.shippingTimes.shippingTimes != null){
            for(delivery in article.shippingTimes.shippingTimes){
                if(delivery.deliveryType==type.id && delivery.express == 0){
                    time = delivery.days
                }
            }
        }

        /*If this string contains '-' it may look like this: '3-3'. In that case we remove
          the duplicate number and only return '3'. To do so we need to split this string.
         */
        if(time!=null) if(time.contains('-')) time?.split('-')?.let { time = if(it[0]==it[1]){it[0]}else time }
        return time
    }

    /**
     * Builds a range for all articles of the category from separate longest and shortest scans.
     * Example: shortest "2" and longest "7" give "2-7".
     */
    @JvmStatic
    fun getLongestAndShortestShippingTime(category: ArticleCategory,provider: ArticleProvider, type: DeliveryType):String?{
        val longest = getLongestShippingTimeForCategory(category,provider,type)
        val shortest = getShortestShippingTimeForCategory(category,provider,type)

        return joinTimeRangeString(shortest, longest)
    }

    @JvmStatic
    fun getLongestAndShortestShippingTime(articleId: Int,provider: ArticleProvider, type: DeliveryType):String?{
        return getLongestAndShortestShippingTime(arrayListOf<Int>(articleId),provider,type)
    }

    /**
     * Equal values, including both being null, return that single value. Otherwise the non-null
     * values are joined with '-', so a lone value stands alone and "2" with "7" becomes "2-7".
     */
    private fun joinTimeRangeString(
        shortest: String?,
        longest: String?
    ) = when {
        shortest == longest -> shortest
        else -> listOfNotNull(shortest, longest).joinToString("-")
    }

    /**
     * Runs the longest and shortest scans one after the other, so each article is fetched by both,
     * and an unknown id stops each scan at the same position.
     */
    @JvmStatic
    fun getLongestAndShortestShippingTime(articleIds: List<Int>,provider: ArticleProvider, type: DeliveryType):String?{
        val longest = getLongestShippingTime(articleIds,provider,type)
        val shortest = getShortestShippingTime(articleIds,provider,type)

        return joinTimeRangeString(shortest, longest)
    }

    /**
     * Expands the category to its article ids through the provider and then applies the id-list
     * scan.
     */
    @JvmStatic
    fun getShortestShippingTimeForCategory(category:ArticleCategory,articleProvider: ArticleProvider, type: DeliveryType): String? {
        return getShortestShippingTime(articleProvider.getArticles(category),articleProvider,type)
    }

    /**
     * Expands the category to its article ids through the provider and then applies the id-list
     * scan for the longest time.
     */
    @JvmStatic
    fun getLongestShippingTimeForCategory(category:ArticleCategory,articleProvider: ArticleProvider, type: DeliveryType): String? {
        return getLongestShippingTime(articleProvider.getArticles(category),articleProvider,type)
    }

    //#################### Any Delivery Type ###########################
    /**
     * @return null if no shipping time is found for the article, otherwise time window
     * string from shortest till longest (4-20)
     */
    @JvmStatic
    fun getFromToShippingTime(article: Article,provider: ArticleProvider):String?{
        // Collects the day strings for every delivery type the provider lists for this article,
        // express or not, and merges them into one range. Example: entries "2-4" and "5-10" for
        // offered types give "2-10". The delivery types are fetched before the null check, so the
        // provider is queried even for an article without shipping times.
        val times = ArrayList<String>()
        val types = provider.getDeliveryTypes(article.id)

        if(article.shippingTimes == null) return null
        for(delivery in article.shippingTimes.shippingTimes){
            if(types.contains(DeliveryType.fromId(delivery.deliveryType))){
                times.add(delivery.days)
            }
        }
        return getShortestAndLongestTime(times)
    }


    /**
     * Delegates to the id-list variant that filters on one delivery type.
     */
    @JvmStatic
    fun getFromToShippingTime(category: ArticleCategory,provider: ArticleProvider, deliveryType: DeliveryType):String?{
        return getFromToShippingTime(provider.getArticles(category),provider,deliveryType);
    }

    /**
     * Merges each article's own range, which works because getShortestAndLongestTime accepts range
     * strings. Example: per-article ranges "2-4" and "3-8" give "2-8". Any exception from
     * getArticleById propagates.
     */
    @JvmStatic
    fun getFromToShippingTime(category: ArticleCategory,provider: ArticleProvider):String?{
        val times = ArrayList<String>()
        provider.getArticles(category).forEach{
            provider.getArticleById(it).apply {
                val time = getFromToShippingTime(this,provider)
                time?.let{times.add(time)}
            }
        }
        return getShortestAndLongestTime(times)
    }

    /**
     * Works like the category variant but over explicit ids. An unknown id propagates as
     * EntityNotFoundException, which is declared for Java callers.
     */
    @JvmStatic
    @Throws(EntityNotFoundException::class)
    fun getFromToShippingTime(articleIds: List<Int>,provider: ArticleProvider):String?{
        val times = ArrayList<String>()
        articleIds.forEach {
            provider.getArticleById(it).apply {
                val time = getFromToShippingTime(this,provider)
                time?.let{times.add(time)}
            }
        }
        return getShortestAndLongestTime(times)
    }

    /**
     * Collects every entry of the given delivery type, express ones included, unlike the
     * per-article lookup, which skips express entries.
     */
    @JvmStatic
    fun getFromToShippingTime(articleIds: List<Int>,provider: ArticleProvider,deliveryType: DeliveryType):String?{
        val times = ArrayList<String>()
        articleIds.forEach {
            provider.getArticleById(it).apply {
                if(this.shippingTimes != null ) {
                    for(shppingTime in this.shippingTimes.shippingTimes) {
                        if (shppingTime.deliveryType == deliveryType.id) {
                            times.add(shppingTime.days)
                        }
                    }
                }
            }
        }
        return getShortestAndLongestTime(times)
    }
    /**
     * Merges day strings, each either a single number or "a-b", into the smallest start and the
     * largest end. It returns "s-l", a single value when the two agree, or null for an empty list.
     * Example: "3-5", "2" and "4-7" take shortest through 3, 2, 2 and longest through 5, 5, 7, so
     * the result is "2-7".
     */
    @JvmStatic
    fun getShortestAndLongestTime(times: List<String>):String?{
        // 0 means "unset", so a start of 0 is never kept once shortest has a value. Strings that
        // fail toInt throw NumberFormatException to the caller.
        var shortest = 0
        var longest = 0

        times.forEach{
            val time: IntRange

            // Only the first two parts are used, so "2-4-6" is read as 2..4.
            if (it.contains('-')) {
                it.split('-').let {
                    time = IntRange(it[0].toInt(), it[1].toInt())
                }
            } else time = IntRange(it.toInt(), it.toInt())


            // A start replaces shortest only if it is at least 1 and strictly smaller, but while
            // shortest is still 0 any start is taken.
            if(shortest == 0 || (time.first in 1 until shortest)){
                shortest = time.first
            }
            // longest only grows up to a year
            if(longest == 0 || (time.last in longest + 1..365)){
                longest = time.last
            }
        }
        // Example: the single entry "0" leaves both values at 0 and gives null, while "0-5" gives
        // shortest 0 and longest 5 and returns "5".
        if(shortest == 0 && longest == 0) return null
        else if( shortest == 0 || longest == shortest ) return longest.toString()
        else return "$shortest-$longest"
    }

    /**
     * Groups the articles of the given categories by the first paper-and-print category each one
     * belongs to, and articles with none are left out. mutableMapOf keeps insertion order, so
     * groups appear in the order their first article was met, and no group is empty.
     */
    @JvmStatic
    fun getMatchingArticlesWithPaper(
        articleProvider: ArticleProvider,
        vararg categories: ArticleCategory
    ): Map<ArticleCategory, MutableList<Article>> {
        val allInCategories = articleProvider.getArticlesByCategories(*categories)
        val paperCategories = allInCategories.mapNotNull { artId ->
            val categories = articleProvider.getArticleCategories(artId)
            categories.firstOrNull { ArticleCategory.isPaperAndPrintCategory(it) }?.let {
                it to articleProvider.getArticleById(artId)
            }
        }
        return paperCategories.groupByTo(mutableMapOf(), { it.first }, { it.second })
    }

    /**
     * Picks the article with the smallest first base price, counting an article without one as
     * Int.MAX_VALUE. Ties keep the earlier article, and only an empty list gives null. Example:
     * prices [1200, none, 900] pick the third article, and [none, none] picks the first.
     */
    private fun List<Article>.findArticleWithMinBasePrice(): Article? {
        val basePrice = { article: Article -> article.basePrices?.prices?.firstOrNull()?.priceNullable }
        val iterator = iterator()
        if (!iterator.hasNext()) return null
        var minArticle = iterator.next()
        var minPrice = basePrice(minArticle) ?: Int.MAX_VALUE
        while (iterator.hasNext()) {
            val article = iterator.next()
            val price = basePrice(article) ?: Int.MAX_VALUE
            if (minPrice > price) {
                minArticle = article
                minPrice = price
            }
        }
        return minArticle
    }

    /**
     * Builds one SubProductInfo per paper-and-print category group, using the group's cheapest
     * article for the delivery time and the price.
     */
    @JvmStatic
    fun getSubProductInfos(
        articleProvider: ArticleProvider, context: Context, withMoney: Boolean, withMaxPages: Boolean,
        withFormattedPrice: Boolean, withDeliveryTime: Boolean, withSubtitle: Boolean,
        vararg category:ArticleCategory
    ): List<SubProductInfo> {
        val paper = getMatchingArticlesWithPaper(articleProvider,*category)
        val infos = ArrayList<SubProductInfo>(paper.size)
        for ((type, article) in paper) {
            val p = SubProductInfo()

            // groupByTo never creates an empty group, so cheapestArticle is non-null for every entry here.
            val cheapestArticle = article.findArticleWithMinBasePrice()

            if (withDeliveryTime) {
                // The delivery time is set only when the article has shipping times; otherwise
                // deliveryInDays keeps its default.
                if (cheapestArticle!!.shippingTimes != null) {

                    p.deliveryInDays = UtilProductInfo.getFromToShippingTime(cheapestArticle, articleProvider)
                }
            }
            p.title = getTitleForPaper(type, context)
            p.paperAndPrintCategory=type
            if (withSubtitle) {
                p.subTitle = getSubtitleForPaperType(type, context)
            }
            if (withFormattedPrice) {
                try {
                    // The price comes from getArticleBasePrice, not from the first base price that
                    // chose the article. An unknown article leaves price and money unset, and the
                    // info is still added.
                    val articleBasePrice = articleProvider.getArticleBasePrice(cheapestArticle!!.id)
                    p.price = Formatter.formatMoneyOf(context, articleBasePrice, Asterisks.LEVEL_ONE)
                    p.money=articleBasePrice
                } catch (e: EntityNotFoundException) {
                    Log.d(UtilProductInfo::class.java, "Could not get SubProductInfo for article: ${cheapestArticle!!.id}")
                }
            }
            infos += p
        }
        return infos
    }

    /**
     * Returns the same list as getSubProductInfos, reordered by sortSubProductInfos.
     */
    @JvmStatic
    fun getSortedSubProductInfos(
            articleProvider: ArticleProvider, context: Context, withMoney: Boolean, withMaxPages: Boolean,
            withFormattedPrice: Boolean, withDeliveryTime: Boolean, withSubtitle: Boolean,
            vararg category: ArticleCategory
    ): List<SubProductInfo> {

        val infos = UtilProductInfo.getSubProductInfos(articleProvider, context, withMoney,
                withMaxPages, withFormattedPrice,
                withDeliveryTime, withSubtitle, *category)
        return sortSubProductInfos(infos)

    }

    /**
     * Orders first by the position of paper in the premium-paper list, then by the position of
     * paperAndPrintCategory in the print list. indexOf gives -1 for anything not listed, including
     * null, so those sort first. sortedWith is stable, and the constant third key leaves any
     * remaining ties in input order. Example: PPremiumGlossy (0) sorts before PPremiumMatt (1),
     * and infos without a paper all share -1 and are ordered by category.
     */
    private fun sortSubProductInfos(infos: List<SubProductInfo>): List<SubProductInfo> {

        val desiredOrderPaper = arrayOf(ArticlePaper.PPremiumGlossy, ArticlePaper.PPremiumMatt, ArticlePaper.PPremiumPerlmut, ArticlePaper.PSilkRaster, ArticlePaper.PFineArtMatt)
        val paperKey: (SubProductInfo) -> Int = fun(it: SubProductInfo): Int {
            return desiredOrderPaper.indexOf(it.paper)
        }

        val desiredOrderPrintCat = arrayOf(ArticleCategory.NormalPrint, ArticleCategory.MatPrint, ArticleCategory.GlossyPrint, ArticleCategory.FotoPaperPrint)
        val paperCategoryKey: (SubProductInfo) -> Int = fun(it: SubProductInfo): Int {
            return desiredOrderPrintCat.indexOf(it.paperAndPrintCategory)
        }
        val defaultKey: (SubProductInfo) -> Int = fun(it: SubProductInfo): Int {
            return 0
        }
        val comparator = compareBy(paperKey, paperCategoryKey, defaultKey)
        return infos.sortedWith(comparator)

    }

    /**
     * With both withMoney and withMaxPages set, lists every cover and paper combination of the
     * category, each with its own article. Otherwise it lists one entry per paper, using that
     * paper's cheapest article. An EntityNotFoundException anywhere ends the scan and returns the
     * entries built so far.
     */
    @JvmStatic
    fun getSubProductInfos(
        articleProvider: ArticleProvider, context: Context, category: ArticleCategory,
        withMoney: Boolean, withMaxPages: Boolean, withFormattedPrice: Boolean,
        withDeliveryTime: Boolean, withSubtitle: Boolean
    ): List<SubProductInfo> {
        val infos = ArrayList<SubProductInfo>()


        try {
            if (withMoney && withMaxPages) {
                val covers = articleProvider.getCovers(category)

                    for (cover in covers.keys) {
                        for (paper in articleProvider.getPapers(category, cover).keys) {
                            val article = articleProvider.getArticle(category, cover, paper)
                            val p = SubProductInfo()
                            // The title joins the article's cover text and the paper's enum name
                            // with an en dash.
                            p.title = article.cover + " \u2013 " + paper.name
                            // maxPages must be non-null for every article here; a null throws
                            // NullPointerException, which the EntityNotFoundException catch does
                            // not handle.
                            p.maxPages = article.maxPages!!
                            if (withFormattedPrice) {

      //Todo wollen wir das price  hier ehrlich noch drin haben? der ganze Kreis ist durch als diuesen String aus einem Money objekt zu ziehen -.- ->also hier

                                val articleBasePrice = articleProvider.getArticleBasePrice(article.id)
                                p.price = Formatter.formatMoneyOf(context, articleBasePrice, Asterisks.LEVEL_ONE)
                                p.money = articleBasePrice
                            }

                            if(withSubtitle){
                                p.subTitle = getSubtitleForPaperType(paper, context)
                            }

                            if (withDeliveryTime && article.shippingTimes != null) {
                                p.deliveryInDays = UtilProductInfo.getFromToShippingTime(article, articleProvider)
                            }

                            p.cover = cover
                            p.paper = paper
                            infos.add(p)

                            //Todo To Much Debug Output
                            Log.d(UtilProductInfo::class.java, "SubProduct-Cover: ${article.cover}, Paper: ${paper.name}, MaxPages: ${article.maxPages.toString()}")
                        }
                    }
                } else {

                    // papers maps each paper of the category to the ids of its articles.
                    val papers = articleProvider.getPapers(category)

                    for (paper in papers.keys) {
                        val p = SubProductInfo()
                        // Each paper needs at least one article in papers, or
                        // findArticleWithMinBasePrice returns null and the !! throws.
                        val article = papers[paper]!!
                            .map{ articleProvider.getArticleById(it) }
                            .findArticleWithMinBasePrice()!!
                        if (withDeliveryTime) {
                            if (article.shippingTimes != null) {
                                p.deliveryInDays = getFromToShippingTime(article, articleProvider)
                            }
                        }
                        // In this branch the title is the raw enum name, not a translated string.
                        p.title = paper.name
                        p.paper = paper

                        if(withSubtitle){
                            p.subTitle = getSubtitleForPaperType(paper, context)
                        }

                        if (withFormattedPrice) {
                            val articleBasePrice = articleProvider.getArticleBasePrice(article.id)
                            p.price = Formatter.formatMoneyOf(context, articleBasePrice, Asterisks.LEVEL_ONE)
                            p.money= articleBasePrice
                        }
                        infos += p
                    }
                }

        } catch (e: EntityNotFoundException) {
            Log.d(UtilProductInfo::class.java, "Could not get SubProductInfo for category: $category")
        }
        return infos
    }

    /**
     * Wraps the lookup in a Callable, so nothing runs until call() is invoked. call() always
     * returns Result.ok, and any exception other than EntityNotFoundException propagates out of
     * call().
     */
    @JvmStatic
    fun getSubProductInfo(articleProvider: ArticleProvider, context: Context, category: ArticleCategory, hasDifferentCovers: Boolean, hasMaxPages: Boolean, hasPrice: Boolean, hasDeliveryTime: Boolean, hasSubtitle: Boolean): Callable<Result<List<SubProductInfo>, out Err<*>>> {
        // deferred execution
        return object : Callable<Result<List<SubProductInfo>, out Err<*>>> {
            override fun call(): Result<List<SubProductInfo>, Err<*>> {
                return Result.ok(getSubProductInfoInternal(articleProvider, context, category, hasDifferentCovers, hasMaxPages, hasPrice, hasDeliveryTime, hasSubtitle))
            }
        }
    }

    /**
     * Forwards the flags by position: withCover fills withMoney, withPrice fills
     * withFormattedPrice, withMinDeliveryTime fills withDeliveryTime and withPaper fills
     * withSubtitle. Cover enumeration therefore needs both withCover and withMaxPages.
     */
    private fun getSubProductInfoInternal(provider: ArticleProvider, context: Context, category: ArticleCategory,
                                          withCover: Boolean, withMaxPages: Boolean, withPrice: Boolean,
                                          withMinDeliveryTime: Boolean, withPaper: Boolean): List<SubProductInfo> {
        return getSubProductInfos(provider, context, category, withCover, withMaxPages, withPrice, withMinDeliveryTime, withPaper)
    }

    /**
     * Returns the minimum page count of the first article in the category, or -1 when the category
     * is empty or the article cannot be found.
     */
    @JvmStatic
    fun getMinimumPages(articleProvider: ArticleProvider,  category: ArticleCategory): Int {
        var pages = -1
        try {
            articleProvider.getArticles(category).firstOrNull()?.apply{
                articleProvider.getArticleById(this).apply{
                    pages = this.getMinPages()
                }
            }
        } catch (e: EntityNotFoundException) {
            Log.d(UtilProductInfo::class.java, "Could not get SubProductInfo for category: $category")
        }
        return pages
    }

    /**
     * Returns true as soon as one id has an add-on category from PEE_Cewe.ADDONS_VIDEO_STORAGE. An
     * empty id list gives false, and an unknown id ends the loop with false even if a later id
     * would match.
     */
    @JvmStatic
    fun getVideoSupport(articleProvider: ArticleProvider, vararg forId:Int):Boolean{
        try {
            for(i in forId){
                val theAddons = articleProvider.getAddonCategories(i,*PEE_Cewe.ADDONS_VIDEO_STORAGE)
                if(!theAddons.isEmpty()){
                    return true
                }
            }
        }catch(ex : EntityNotFoundException) {
            Log.d(UtilProductInfo::class.java, "Video-Addons not found${ex.stackTrace}")
        }


        return false
    }

    /**
     * Returns the category-based list, reordered by sortSubProductInfos. Both branches of
     * getSubProductInfos set paper, so these entries sort by the premium-paper list first.
     */
    @JvmStatic
    fun getSortedSubProductInfos(
            articleProvider: ArticleProvider, context: Context, category: ArticleCategory,
            withMoney: Boolean, withMaxPages: Boolean, withFormattedPrice: Boolean,
            withDeliveryTime: Boolean, withSubtitle: Boolean
    ): List<SubProductInfo> {
        val infos = getSubProductInfos(articleProvider, context, category, withMoney, withMaxPages,
                withFormattedPrice, withDeliveryTime, withSubtitle)
        return sortSubProductInfos(infos)
    }



    /**
     * Lists one RefinementData for each form of each add-on of the article whose add-on categories
     * include a refinement category, priced with that add-on's first base price. When any are
     * found, a NONE entry with id 0 and a null price is appended last; an empty result gets no
     * NONE entry.
     */
    @JvmStatic
    fun getAvailableRefinements(context: Context, articleId: Int): List<RefinementData> {
        val resources = AbsApplicationCewe.getCeweResources(context)
        val articleProvider = resources.articleProvider

        val refinements = articleProvider.getAddOnByArticle(articleId)

        val availableRefinements = mutableListOf<RefinementData>()
        // Iterate over each add-on to get the prices of its refinements
        for (refinement in refinements) {
            val addonCategories = articleProvider.getAddonCategories(refinement.id)
            if (containsRefinement(addonCategories)) {
                refinement.forms.forms.forEach { form ->
                    val refType = RefinementType.fromString(form.value)
                    val theRefId = refinement.id

                    // Each refinement add-on needs at least one base price, because prices[0]
                    // throws on an empty list.
                    val priceMoney = Money.moneyOf(articleProvider.currency, refinement.basePrices.prices[0].price.toLong())
                    val priceText = Formatter.formatMoney(context, priceMoney)

                    availableRefinements.add(RefinementData(refType, theRefId, priceText))
                }
            }
        }
        if(!availableRefinements.isEmpty()){
            availableRefinements.add(RefinementData(RefinementType.NONE,0, null))
        }

        return availableRefinements
    }


    /**
     * The when covers every RefinementType without an else, so adding a value to that enum makes
     * this fail to compile until a branch is added.
     */
    @JvmStatic
    fun getTranslatedNameForRefinement(context: Context, refinementType: RefinementType): String {
        return when(refinementType){
            RefinementType.GOLD_FOIL -> context.getString(R.string.refinement_option_gold)
            RefinementType.SILVER_FOIL -> context.getString(R.string.refinement_option_silver)
            RefinementType.ROSE_FOIL -> context.getString(R.string.refinement_option_rose)
            RefinementType.DIGITAL_EMBOSSING -> context.getString(R.string.refinement_option_clear)
            RefinementType.NONE -> context.getString(R.string.refinement_option_none)
        }
    }


    /**
     * Returns true when the collection shares at least one category with
     * AddonCategory.getRefinements(); an empty collection gives false.
     */
    @JvmStatic
    fun containsRefinement(categories: Collection<AddonCategory>): Boolean {
        val refinementAddonCategories = AddonCategory.getRefinements()
        return categories.intersect(refinementAddonCategories.toList()).isNotEmpty()
    }

}
