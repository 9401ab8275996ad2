/*
 * Extensions on the XTCI order model format an order's timestamp, map its status string to
 * drawable and text resources, build a combined id, and describe positions. getXtciOrder fetches
 * an order synchronously, connecting the service first if needed.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status.util

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.xtci.CodeException
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList.Order
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList.Position
import de.brilaro.core.concurrent.Interrupt.ExceptionalCallable
import de.brilaro.dsError.UtilDSError
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.text.Regex

/**
 * Two six-digit groups joined by a hyphen, the shape that combinedOrderId produces.
 */
val ORDER_ID_PATTERN = Regex("^([0-9]{6})-([0-9]{6})$")


fun Order.getFormattedDate(): String {
    val apiDateFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.US)
    // The timestamp is parsed without a time zone in US locale, then shown in the device's short
    // date style.
    val date = apiDateFormat.parse(timestamp)
    return DateFormat.getDateInstance(DateFormat.SHORT).format(date)
}

fun Order.getStatusImageRes(): Int {
    // valueOf throws IllegalArgumentException unless status exactly matches an OrderStatusRes
    // constant name.
    return OrderStatusRes.valueOf(status).drawableRes
}

fun Order.getStatusTextRes(): Int {
    return OrderStatusRes.valueOf(status).textRes
}

/**
 * Each id is zero-padded to six digits: 123 and 4567 give "000123-004567".
 */
val Order.combinedOrderId: String
    get() = "%06d-%06d".format(customer_id, lab_order_id)

fun Position.getDescription(context: Context): String {
    return title?.takeIf { it.isNotBlank() }
            ?: "${context.getString(R.string.order_status_error_unknown_article_number)}: $art_id"
}

@Throws(CodeException::class, InterruptedException::class, EntityNotFoundException::class)
fun getXtciOrder(context: Context, orderId: String): Order {
    val orderInfo = UtilDSError.handleErrors(context, ExceptionalCallable {
        val xtci = AbsApplicationCewe.getMXtciService(context).getXTCI()
        if (!xtci.isConnected) xtci.connect()

        return@ExceptionalCallable xtci.getOrderInfo(orderId)
    }) as OrderInfoList

    // Only the first returned order is used, and an empty list throws.
    return orderInfo.orders.firstOrNull() ?: throw EntityNotFoundException("missing order")
}
