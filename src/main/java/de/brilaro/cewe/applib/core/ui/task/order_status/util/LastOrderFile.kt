package de.brilaro.cewe.applib.core.ui.task.order_status.util

import android.content.Context
import java.io.File

class LastOrderFile {
    companion object {

        /**
         * File name inside filesDir shared by the read and write methods.
         */
        private var LAST_SUCCESSFULL_ORDER = "successfulorders"
        /**
         * Reads the last order id from file
         *
         * @return the last line of the file, or null if the file does not exist
         */
        @JvmStatic
        fun getLastOrderFromFile(context: Context): String? {
            val orderFile = File(context.filesDir, LAST_SUCCESSFULL_ORDER)

            return if(orderFile.exists()) {
                // writeSuccessfulOrderToFile writes a single id, so the last line is that id.
                orderFile.readLines().last()
            } else {
                null
            }
        }


        /**
         * Writes order_id to file, replacing its previous content
         */
        @JvmStatic
        fun writeSuccessfulOrderToFile(context: Context, order_id: String) {
            val orderFile = File(context.filesDir, LAST_SUCCESSFULL_ORDER)
            // Overwrites instead of appending, so only the most recent id is kept.
            orderFile.writeText(order_id)
        }
    }
}
