/*
 * Once mLoaded fires, and unless the build app store is "BILLINGADDRESS_OR_DIRECT", it appends a
 * divider and an inflated addition layout whose link text view calls onRateItClicked.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;

public class ViewOrderSuccessNewV2 extends ViewOrderSuccess {
	public ViewOrderSuccessNewV2(Context context) {
		super(context);
		init();
	}

	private void init() {
		mLoaded.then(() -> {

			if (!AbsApplicationCewe.getInstance(getContext()).getBuildAppstore().equals("BILLINGADDRESS_OR_DIRECT")) {
				addDivider();
				LinearLayout additional = new LinearLayout(getContext());
				// inflate attaches the layout inside the new LinearLayout, which then receives the
				// tile padding through addExtraLayout.
				inflate(getContext(), R.layout.order_success_new_addition, additional);
				additional.findViewById(R.id.order_success_addition_linktext).setOnClickListener(v -> onRateItClicked());

				addExtraLayout(additional);
			}
		});
	}
}
