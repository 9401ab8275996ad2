package de.brilaro.cewe.applib.print.ui.task.dfm_order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Result;
import std.datasource.DSErr;

/**
 * Keeps the orders of prints made at a store's photo station (projects of the kind
 * PHOTO_DESK_OMS). Their order code must be entered at the station, so after the purchase the
 * code is shown, and it stays "sticky": until the customer confirms it, the app shows it again
 * on its next start.
 */
public final class DfmOrderManager {

    private static final String PREFERENCES = "dfm_orders";
    private static final String KEY_STICKY_ORDER = "sticky_order";

    private DfmOrderManager() {
    }

    /**
     * @return the order whose code was not confirmed yet, null if there is none
     */
    public static DfmOrder getLastStickyOrder(Context context) {
        String json = getPreferences(context).getString(KEY_STICKY_ORDER, null);
        if (json == null) {
            return null;
        }
        try {
            return DfmOrder.fromJSON(new JSONObject(json));
        } catch (RuntimeException e) {
            Log.w(DfmOrderManager.class, "dropping unreadable sticky order", e);
            clearStickyOrder(context);
            return null;
        }
    }

    public static void setStickyOrder(Context context, DfmOrder order) {
        getPreferences(context).edit().putString(KEY_STICKY_ORDER, order.toJSON().toString()).apply();
    }

    /**
     * Called once the customer confirmed the code.
     */
    public static void clearStickyOrder(Context context) {
        getPreferences(context).edit().remove(KEY_STICKY_ORDER).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The orders of a purchase that were made at a photo station: those with a project of the
     * kind PHOTO_DESK_OMS. Projects that can't be opened are left out.
     */
    public static List<DfmOrder> findDfmOrders(Context context, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds)
            throws InterruptedException {
        List<DfmOrder> orders = new ArrayList<>();
        if (orderInformationToProjectIds == null) {
            return orders;
        }
        CWWorkspace workspace = AbsApplicationCewe.getWorkspace(context);
        for (Map.Entry<DTOrderInformation.CWOrderInfomation, Set<String>> entry : orderInformationToProjectIds.entrySet()) {
            for (String projectId : entry.getValue()) {
                Result<CWProject, DSErr> project = workspace.load(projectId);
                if (!project.isOk()) {
                    project.logErr();
                    continue;
                }
                try {
                    if (PhotoworldProjectType.PHOTODESK_OMS.getId().equals(project.get().getProjectModelKind())) {
                        orders.add(new DfmOrder(entry.getKey().getOrderId(), entry.getKey().getTimestamp()));
                        break;
                    }
                } finally {
                    project.get().destroy();
                }
            }
        }
        return orders;
    }

    /**
     * The view with the codes of the purchase's photo station orders; the last of them becomes
     * the sticky order until the customer confirms with the button, which then runs onNext.
     *
     * @return null if the purchase has no photo station order
     */
    public static View createOrderCodeView(Activity activity, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds,
                                           Runnable onNext) {
        List<DfmOrder> orders;
        try {
            orders = findDfmOrders(activity, orderInformationToProjectIds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (orders.isEmpty()) {
            return null;
        }
        setStickyOrder(activity, orders.get(orders.size() - 1));
        return createOrderCodeView(activity, orders, onNext);
    }

    /**
     * A view with the codes and a confirming button; the button clears the sticky order and runs
     * onNext.
     */
    public static View createOrderCodeView(Context context, List<DfmOrder> orders, Runnable onNext) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = UIProperties.GetPadding();
        layout.setPadding(padding, padding, padding, padding);

        TextView info = new TextView(context);
        info.setText(R.string.dfm_order_code_info);
        info.setGravity(Gravity.CENTER);
        layout.addView(info);

        for (DfmOrder order : orders) {
            TextView code = new TextView(context);
            code.setText(order.getOrderId());
            code.setGravity(Gravity.CENTER);
            code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            code.setPadding(0, padding, 0, padding);
            layout.addView(code);
        }

        Button next = new Button(context);
        next.setText(R.string.pure_back_to_start);
        next.setOnClickListener(v -> {
            clearStickyOrder(context);
            if (onNext != null) {
                onNext.run();
            }
        });
        layout.addView(next, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
