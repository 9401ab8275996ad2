/*
 * Selects an article's lowest base price, usable wherever an (Article) -> Int? function is
 * expected.
 */
package de.brilaro.cewe.applib.core.ui.model

import de.brilaro.cewe.xtci.model.Article

object MinBasePriceSelector : (Article) -> Int? {
    override operator fun invoke(article: Article): Int? {
        // Null prices are dropped first, so an empty or all-null list yields null.
        return article.basePrices.prices.mapNotNull { it.priceNullable }.minOrNull()
    }
}
