package de.brilaro.cewe.applib.core.ui.task.order_status

/**
 * The status of an order was asked for without an order number.
 */
class MissingOrderIdException : IllegalArgumentException("no order id given")
