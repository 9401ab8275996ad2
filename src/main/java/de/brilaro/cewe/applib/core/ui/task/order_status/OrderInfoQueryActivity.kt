package de.brilaro.cewe.applib.core.ui.task.order_status

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.OrderinfoqueryActivityBinding

/**
 * Asks for an order number and opens its status. Opened with an order number (e.g. from an order
 * notification), it shows that order's status at once. Opened while the app wasn't running, going
 * back leads into the app instead of out of it.
 */
class OrderInfoQueryActivity : AppCompatActivity() {

    private lateinit var binding: OrderinfoqueryActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OrderinfoqueryActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.order_status_order_number)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        if (savedInstanceState == null) {
            binding.queryView.setPresetOrderId(intent, null)
        } else {
            binding.queryView.handleSavedInstances(savedInstanceState.getString(EXTRA_ORDER_ID), savedInstanceState.getString(STATE_INPUT))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_ORDER_ID, intent.getStringExtra(EXTRA_ORDER_ID))
        outState.putString(STATE_INPUT, binding.queryView.getcurrentOrderId())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (intent.getBooleanExtra(EXTRA_APP_OPENED_BY_INTENT, false)) {
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
            finish()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /** The order number that ViewOrderInfoQuery opens (its "value" extra). */
        private const val EXTRA_ORDER_ID = "value"
        private const val EXTRA_APP_OPENED_BY_INTENT = "appOpenedByIntent"
        private const val STATE_INPUT = "input"

        @JvmStatic
        fun start(context: Context, orderId: String?, appOpenedByIntent: Boolean) {
            val intent = Intent(context, OrderInfoQueryActivity::class.java)
                .putExtra(EXTRA_ORDER_ID, orderId)
                .putExtra(EXTRA_APP_OPENED_BY_INTENT, appOpenedByIntent)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
