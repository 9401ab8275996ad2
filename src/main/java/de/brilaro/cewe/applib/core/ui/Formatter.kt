/*
 * Turns prices, asterisk markers, durations and delivery or shipment choices into display text,
 * mostly through Android string resources. All money overloads end in formatMoneyInternal. It
 * returns an empty string when the configuration hides prices; otherwise it builds the amount from
 * cents and fills the chosen price resource with amount, currency symbol and asterisk. The
 * delivery and shipment helpers log any exception and return an empty string instead of throwing.
 */
package de.brilaro.cewe.applib.core.ui

import android.content.Context

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.modules.CWMConfiguration
import de.brilaro.cewe.resources.CWResources
import de.brilaro.cewe.xtci.enums.DeliveryType
import de.brilaro.cewe.xtci.enums.ShipmentMethod
import de.brilaro.core.i18n.Money
import de.brilaro.core.lang.NotYetImplementedException
import de.brilaro.core.log.Log

import java.util.concurrent.TimeUnit

/**
 * Singleton, stateless Formatter object. It allows to print money with currency and localized strings in the same
 * way everywhere.
 */
object Formatter {
    @JvmStatic
    fun formatString(
        context: Context,
        s: String,
        asterix: Asterisks): String {
        // LEVEL_NONE yields an empty marker, in which case s comes back unchanged; otherwise the
        // marker is placed before s, separated by one space.
        val asterisk = getAsterisk(context, asterix)

        return if (asterisk.isNotEmpty()) "$asterisk $s" else s
    }

    @JvmStatic
    fun formatString(
        context: Context,
        stringRes: Int,
        asterix: Asterisks): String {
        return formatString(context, context.getString(stringRes), asterix)
    }

    /**
     * Maps each level to its own price asterisk resource; as an expression over the enum this when
     * must cover every value, so a new level will not compile until it is added here.
     */
    private fun getAsterisk(context: Context, asterisks: Asterisks): String =
        when (asterisks) {
            Asterisks.LEVEL_NONE -> ""
            Asterisks.LEVEL_ONE -> context.getString(de.brilaro.cewe.applib.core.R.string.c_price_asterisk_1)
            Asterisks.LEVEL_TWO -> context.getString(de.brilaro.cewe.applib.core.R.string.c_price_asterisk_2)
            Asterisks.LEVEL_THREE -> context.getString(de.brilaro.cewe.applib.core.R.string.c_price_asterisk_3)
            Asterisks.LEVEL_FOUR -> context.getString(de.brilaro.cewe.applib.core.R.string.c_price_asterisk_4)
        }

    @JvmStatic
    fun formatMoney(
        context: Context,
        money: Money): String {
        return formatMoney(context, money, Asterisks.LEVEL_NONE, false, false)
    }

    @JvmStatic
    fun formatMoney(
        context: Context,
        money: Money,
        asterisks: Asterisks): String {
        return formatMoney(context, money, asterisks, false, false)
    }

    @JvmStatic
    fun formatMoney(
        context: Context,
        money: Money,
        asterisks: Asterisks,
        withPlus: Boolean): String {
        return formatMoney(context, money, asterisks, withPlus, false)
    }

    @JvmStatic
    fun formatMoney(
        context: Context,
        money: Money,
        asterix: Asterisks = Asterisks.LEVEL_NONE,
        withPlus: Boolean = false,
        bold: Boolean = false): String {
        // Uses c_price_string, whereas formatMoneyOf uses c_price_of_string; the two families
        // differ only in this resource.
        return formatMoneyInternal(context, money, asterix, withPlus, bold, de.brilaro.cewe.applib.core.R.string.c_price_string)
    }

    @JvmStatic
    fun formatMoneyCapitalizedOf(
        context: Context,
        money: Money): String {
        return formatMoneyCapitalizedOf(context, money, Asterisks.LEVEL_NONE, false, false)
    }

    @JvmStatic
    fun formatMoneyCapitalizedOf(
        context: Context,
        money: Money,
        asterisks: Asterisks): String {
        return formatMoneyCapitalizedOf(context, money, asterisks, false, false)
    }

    @JvmStatic
    fun formatMoneyCapitalizedOf(
        context: Context,
        money: Money,
        asterisks: Asterisks,
        withPlus: Boolean): String {
        return formatMoneyCapitalizedOf(context, money, asterisks, withPlus, false)
    }

    @JvmStatic
    fun formatMoneyCapitalizedOf(
        context: Context,
        money: Money,
        asterix: Asterisks = Asterisks.LEVEL_NONE,
        withPlus: Boolean = false,
        bold: Boolean = false): String {
        val s = formatMoneyOf(context, money, asterix, withPlus, bold)
        // Upper-cases only the first character of the formatted text; an empty result, as when
        // prices are hidden, stays empty.
        return s.capitalize()
    }

    @JvmStatic
    fun formatMoneyOf(
        context: Context,
        money: Money): String {
        return formatMoneyOf(context, money, Asterisks.LEVEL_NONE, false, false)
    }

    @JvmStatic
    fun formatMoneyOf(
        context: Context,
        money: Money,
        asterisks: Asterisks): String {
        return formatMoneyOf(context, money, asterisks, false, false)
    }

    @JvmStatic
    fun formatMoneyOf(
        context: Context,
        money: Money,
        asterisks: Asterisks,
        withPlus: Boolean): String {
        return formatMoneyOf(context, money, asterisks, withPlus, false)
    }

    @JvmStatic
    fun formatMoneyOf(
        context: Context,
        money: Money,
        asterix: Asterisks = Asterisks.LEVEL_NONE,
        withPlus: Boolean = false,
        bold: Boolean = false): String {
        return formatMoneyInternal(context, money, asterix, withPlus, bold, de.brilaro.cewe.applib.core.R.string.c_price_of_string)
    }

    private fun formatMoneyInternal(
        context: Context,
        money: Money,
        asterisks: Asterisks,
        withPlus: Boolean,
        bold: Boolean,
        stringRes: Int): String {
        val uiController = UIController.getInstance(context)
        val cwmConfiguration = uiController.cewe.getModule(CWMConfiguration::class.java)
        // Hidden prices short-circuit before any formatting, so every money function returns an
        // empty string in that case.
        if (cwmConfiguration.photoworldConfiguration.arePricesHidden()) {
            return ""
        }
        var amount = preFormatMoney(context, money)
        if (withPlus) amount = "+$amount"
        val currency = money.currency
        // A missing currency gives the placeholder symbol "?".
        var currencySymbol = currency?.symbol ?: "?"

        val asterisk = getAsterisk(context, asterisks)

        // The <b> tags become literal text in the returned string, wrapped around the amount
        // (including any plus sign) and the symbol but not the asterisk.
        if (bold) {
            amount = String.format("<b>%s</b>", amount)
            currencySymbol = String.format("<b>%s</b>", currencySymbol)
        }
        // The resource receives amount, currency symbol and asterisk as its three format
        // arguments, in that order.
        return context.getString(stringRes, amount, currencySymbol, asterisk)
    }

    // value is in cents: whole units, decimal mark, then two-digit cents
    private fun preFormatMoney(context: Context, money: Money): String {
        val value = money.value
        val upper = value / 100
        // Integer division truncates toward zero, so for 1234 upper is 12 and lower 34, and for
        // -150 upper is -1 and lower 50.
        val lower = Math.abs(value % 100)
        val lowerString: String
        // Pads single-digit cents, so 1205 gives a lower part of "05".
        if (lower < 10) {
            lowerString = "0$lower"
        } else {
            lowerString = lower.toString() + ""
        }
        // For -99 to -1 the whole part is 0 and loses its sign, so the minus is added back: -50
        // gives "-0", the decimal mark and "50". Below -99 the negative upper already carries the
        // minus.
        val sign = if (value < 0 && value > -100) "-" else ""
        return (sign + upper.toString() + context.getString(R.string.c_price_decimalmark) + lowerString)
    }

    @JvmStatic
    fun formatMilliSecondsToReadableTime(millis: Long): String {
        // Switches to an hours:minutes:seconds layout once the duration reaches a full hour.
        return if (TimeUnit.MILLISECONDS.toHours(millis) > 0) {
            String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)) - TimeUnit.HOURS.toSeconds(
                    TimeUnit.MILLISECONDS.toHours(millis)))
        } else {
            // Under one hour only minutes and seconds are shown; 125000 ms gives 2 minutes and 125
            // - 120 = 5 seconds, so "02:05".
            String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))
        }
    }

    @JvmStatic
    fun formatDeliveryType(context: Context, resources: CWResources, deliveryType: DeliveryType): String {
        // Any exception, including the one thrown for unlisted delivery types, is logged and
        // turned into an empty string.
        try {
            when (deliveryType) {
                DeliveryType.ON_SITE,
                DeliveryType.POINT_OF_SALES -> {
                    // ON_SITE and POINT_OF_SALES share the point-of-sales text, filled with the
                    // service provider's key account name.
                    return String.format(context.getString(R.string.delivery_format_point_of_sales), resources.serviceProvider.keyaccountName)
                }
                DeliveryType.MAIL_ORDER -> {
                    return context.getString(R.string.delivery_format_mail_oder)
                }
                else -> throw NotYetImplementedException("NOT )IMPLEMENTED(")
            }
        } catch (e: Exception) {
            Log.e(Formatter::class.java, e)
            return ""
        }
    }

    @JvmStatic
    fun formatShipmentMethod(context: Context, resources: CWResources, shipmentMethod: ShipmentMethod): String {
        try {
            when (shipmentMethod) {
                // Standard delivery reuses the mail-order text from formatDeliveryType; every
                // other method takes its name from the article provider.
                ShipmentMethod.STANDARD_DELIVERY -> {
                    return context.getString(R.string.delivery_format_mail_oder)
                }

                else -> {
                    return resources.articleProvider.getNameForShipmentMethod(shipmentMethod)
                }
            }
        } catch (e: Exception) {
            Log.e(Formatter::class.java, e)
            return ""
        }
    }
}
