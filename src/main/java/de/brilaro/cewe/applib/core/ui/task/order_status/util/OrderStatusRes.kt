package de.brilaro.cewe.applib.core.ui.task.order_status.util

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.cewe.applib.core.R

/**
 * The states that the order service gives an order (OrderInfoList.Order.status holds the name),
 * with the picture and text that show each.
 */
enum class OrderStatusRes(@DrawableRes val drawableRes: Int, @StringRes val textRes: Int) {
    /** Declared, not yet paid and confirmed. */
    OPEN(R.drawable.ic_orderstatus_query, R.string.order_status_paying),

    /** Confirmed: the order is being made. */
    RECEIVED(R.drawable.ic_check_black, R.string.sc_completed_order_intake),

    /** Withdrawn before it was confirmed. */
    CANCELLED(R.drawable.ic_check_used_off, R.string.notification_order_is_canceled)
}
