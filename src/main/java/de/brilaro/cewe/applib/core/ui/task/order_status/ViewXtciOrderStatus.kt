/*
 * Shows the status of one order inside a loading frame. The layout is inflated asynchronously and
 * its view holder is published through mBinding, and every view update is passed to
 * thenApply(mBinding) so that it works on that holder. An order can be shown directly, or fetched
 * by id through switchThread and then shown. Showing an order fills in the header, date, order
 * number and one table row per position. Pull-to-refresh fetches the stored id again, failures
 * reset the content to an unknown status, and a tracking link, when present, is opened through an
 * ACTION_VIEW intent.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TableLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.order_status.util.LastOrderFile
import de.brilaro.cewe.applib.core.ui.task.order_status.util.combinedOrderId
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getDescription
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getFormattedDate
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getStatusImageRes
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getStatusTextRes
import de.brilaro.cewe.applib.core.ui.task.order_status.util.getXtciOrder
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame
import de.brilaro.cewe.applib.core.utils.asyncInflate
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.applib.core.utils.thenApply
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList
import de.brilaro.core.concurrent.TriggerValue

class ViewXtciOrderStatus @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LoadingFrame(context, attrs, defStyleAttr) {
    /**
     * Last requested id, which the swipe refresh listener fetches again. It is stored before the
     * fetch starts, so it is kept even when that fetch fails.
     */
    private var mOrderId: String? = null

    // Holds the view holder once the layout has been inflated asynchronously
    private var mBinding: TriggerValue<ViewHolder> = TriggerValue(main::runNow)

    init {
        // Sets the holder from the inflate callback; the blocks passed to thenApply(mBinding)
        // depend on this value.
        asyncInflate(this, R.layout.xtciorderstatus) { layout -> mBinding.set(ViewHolder(layout)) }
    }

    fun applyOrder(order: OrderInfoList.Order) {
        // The block has the ViewHolder as its receiver, so containerView and setOrderInfoContent
        // refer to the holder's members.
        thenApply(mBinding) {
            mOrderId = order.combinedOrderId
            setOrderInfoContent(order)
            switchToView(containerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    fun applyOrderId(orderId: String?, onError: (Throwable) -> Unit = {}
    ) {
        mOrderId = orderId
        // The fetch and the file write run in the block handed to switchThread rather than
        // directly in this call, and errors are sent back to main.
        getViewThreads(this).switchThread(Runnable {
            try {
                // A null id throws MissingOrderIdException and goes down the same error path as a
                // failed fetch.
                val order = getXtciOrder(context, orderId ?: throw MissingOrderIdException())
                applyOrder(order)
                // Runs only after getXtciOrder and applyOrder return without throwing, so a failed
                // fetch never writes its id to the file.
                LastOrderFile.writeSuccessfulOrderToFile(this.context, order.combinedOrderId)
            } catch (e: Throwable) {
                // The caller's onError runs through main.runNow, while the view reset still goes
                // through mBinding like every other view update.
                main.runNow { onError(e) }
                thenApply(mBinding) { setError(e) }
            }
        })
    }

    inner class ViewHolder(val containerView: View) {
        private var mTrackingLink: String? = null

        init {
            containerView.findViewById<SwipeRefreshLayout>(R.id.xos_swipe_refresh)
                .setOnRefreshListener { applyOrderId(mOrderId) }
            containerView.findViewById<AppCompatTextView>(R.id.xos_action_button)
                .setOnClickListener { onClick_trackOrder() }
        }

        fun setError(e: Throwable? = null) {
            containerView.findViewById<SwipeRefreshLayout>(R.id.xos_swipe_refresh).isRefreshing =
                false
            // An interrupted fetch only stops the spinner and leaves the current content in place.
            if (e is InterruptedException) return
            containerView.findViewById<AppCompatImageView>(R.id.xos_header_image)
                .setImageResource(R.drawable.ic_orderstatus_query)
            containerView.findViewById<AppCompatTextView>(R.id.xos_header_title).text =
                context.getString(R.string.order_status_unknown)
            // Removes the previous order's rows so that they do not appear under the unknown
            // status header.
            containerView.findViewById<TableLayout>(R.id.xos_body_positions).removeAllViewsInLayout()
            switchToView(containerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        fun setOrderInfoContent(order: OrderInfoList.Order) {
            // Kept for onClick_trackOrder, and it also decides the visibility of the action button
            // at the end of this method.
            mTrackingLink = order.tracking_link
            containerView.findViewById<SwipeRefreshLayout>(R.id.xos_swipe_refresh).isRefreshing =
                false
            containerView.findViewById<AppCompatImageView>(R.id.xos_header_image)
                .setImageResource(order.getStatusImageRes())
            containerView.findViewById<AppCompatTextView>(R.id.xos_header_title).text =
                context.getString(
                    order.getStatusTextRes()
                )
            containerView.findViewById<AppCompatTextView>(R.id.xos_body_title).text =
                context.getString(
                    R.string.order_status_your_order, order.getFormattedDate()
                )
            containerView.findViewById<AppCompatTextView>(R.id.xos_body_subtitle).text =
                context.getString(R.string.order_status_order_number) + ": " + order.combinedOrderId
            // Clears the old rows first so that a refresh does not add to them: refreshing an
            // order with 2 positions shows 2 rows, not 4.
            containerView.findViewById<TableLayout>(R.id.xos_body_positions).removeAllViewsInLayout()
            val positions: TableLayout = containerView.findViewById(R.id.xos_body_positions)
            for (position in order.positions) {
                // Inflates with attachToRoot false so the row gets the table's layout params, and
                // it is then added explicitly by addView.
                val row: View = LayoutInflater.from(context)
                    .inflate(R.layout.xtciorderstatus_position, positions, false)
                row.findViewById<AppCompatTextView>(R.id.xos_position_number).text = position.quantity.toString()
                row.findViewById<AppCompatTextView>(R.id.xos_position_description).text = position.getDescription(context)
                positions.addView(row)
            }
            // The action button is visible only while the shown order has a tracking link.
            containerView.findViewById<AppCompatTextView>(R.id.xos_action_button).visibility =
                if (mTrackingLink != null) View.VISIBLE else View.GONE
        }

        /**
         * Reachable only while the action button is visible, which setOrderInfoContent allows only
         * when mTrackingLink is non-null.
         */
        fun onClick_trackOrder() {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mTrackingLink))
            context.startActivity(intent)
        }
    }

}
