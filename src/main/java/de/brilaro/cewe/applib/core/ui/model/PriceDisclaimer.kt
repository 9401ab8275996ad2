package de.brilaro.cewe.applib.core.ui.model

import android.content.Context

import de.brilaro.android.sourcemanager.ContextProvider
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.modules.CWMConfiguration
import de.brilaro.cewe.applib.core.ui.Asterisks
import de.brilaro.cewe.applib.core.ui.Formatter
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.xtci.EntityNotFoundException

/**
 * The note that goes with prices (taxes, shipping costs) under product tiles and price lists.
 * Where the prices carry the first-level asterisk, the note starts with it. The price list names
 * its shipping costs in a footnote of its own, so its note leaves them out. With prices hidden,
 * and for type NONE, the note is empty.
 */
object PriceDisclaimer {

    /**
     * Which note a place shows: the one of product tiles and bars, the one of the price list, or
     * none.
     */
    enum class DisclaimerType {
        NORMAL,
        PRICELIST,
        NONE
    }

    /**
     * The full note, e.g. "* All prices in EUR incl. VAT, plus shipping costs."; the currency is
     * the order service's, left out while it is not known.
     *
     * @param withAsterisk      true where the prices carry the first-level asterisk
     * @param withVat           true to say that the prices include VAT
     * @param withShippingCosts true to say that shipping costs come on top (type NORMAL only)
     */
    @JvmStatic
    fun getPriceDisclaimer(
        articleProvider: ArticleProvider, context: Context, type: DisclaimerType,
        withAsterisk: Boolean, withVat: Boolean, withShippingCosts: Boolean
    ): String {
        if (type == DisclaimerType.NONE || arePricesHidden(context)) {
            return ""
        }
        val currency = try {
            articleProvider.currency
        } catch (e: EntityNotFoundException) {
            null
        }
        val parts = ArrayList<String>()
        parts.add(
            if (currency.isNullOrEmpty()) context.getString(R.string.price_disclaimer_all_prices)
            else context.getString(R.string.price_disclaimer_all_prices_in, currency)
        )
        if (withVat) {
            parts.add(" " + context.getString(R.string.price_disclaimer_incl_vat))
        }
        if (withShippingCosts && type == DisclaimerType.NORMAL) {
            parts.add(", " + context.getString(R.string.price_disclaimer_plus_shipping_costs))
        }
        return withAsterisk(context, parts.joinToString("") + ".", withAsterisk)
    }

    /**
     * The full note with VAT and shipping costs; waits for the app's resources.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun getPriceDisclaimer(context: Context, type: DisclaimerType, withAsterisk: Boolean): String {
        val articleProvider = AbsApplicationCewe.getCeweResources(context).articleProvider
        return getPriceDisclaimer(articleProvider, context, type, withAsterisk, true, true)
    }

    /**
     * Like [getPriceDisclaimer] with a context, waiting for the app's resources without being
     * interrupted.
     */
    @JvmStatic
    fun getPriceDisclaimer(contextProvider: ContextProvider, type: DisclaimerType, withAsterisk: Boolean): String {
        val context = contextProvider.context
        val articleProvider = AbsApplicationCewe.getCeweResourcesInMain(context).articleProvider
        return getPriceDisclaimer(articleProvider, context, type, withAsterisk, true, true)
    }

    /**
     * The short note for narrow places, e.g. "* Prices incl. VAT, plus shipping costs.".
     */
    @JvmStatic
    fun getShortDisclaimer(context: Context, type: DisclaimerType, withAsterisk: Boolean): String {
        if (type == DisclaimerType.NONE || arePricesHidden(context)) {
            return ""
        }
        val text = if (type == DisclaimerType.NORMAL) context.getString(R.string.c_price_disclaimer)
        else context.getString(R.string.c_price_disclaimer_pricelist)
        return withAsterisk(context, text, withAsterisk)
    }

    private fun withAsterisk(context: Context, text: String, withAsterisk: Boolean): String =
        Formatter.formatString(context, text, if (withAsterisk) Asterisks.LEVEL_ONE else Asterisks.LEVEL_NONE)

    private fun arePricesHidden(context: Context): Boolean {
        val controller = UIController.getInstance(context) ?: return false
        return controller.cewe.getModule(CWMConfiguration::class.java).photoworldConfiguration.arePricesHidden()
    }
}
