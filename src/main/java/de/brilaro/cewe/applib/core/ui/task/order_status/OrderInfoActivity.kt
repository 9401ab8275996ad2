/*
 * Shows the status of one order. start() puts the order number into the intent, and onCreate reads
 * it back and hands it to the status view in the layout.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.OrderinfoActivityBinding

/**
 * The status of one order as the order service tells it.
 */
class OrderInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = OrderinfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.order_status_order_number)
        // The up arrow just finishes, returning to whatever screen started this one.
        binding.toolbar.setNavigationOnClickListener { finish() }
        // If the extra is missing, getStringExtra gives null to the status view.
        binding.contentXtciOrderStatus.applyOrderId(intent.getStringExtra(EXTRA_ORDER_ID))
    }

    companion object {
        private const val EXTRA_ORDER_ID = "orderId"

        @JvmStatic
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, OrderInfoActivity::class.java).putExtra(EXTRA_ORDER_ID, orderId)
            // Starting an activity from a context that is not an activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
