/*
 * Extends the order confirmation screen with a rate-or-complain text row whose first link segment
 * calls onRateItClicked. The row is built after mLoaded fires, and only when the build app store
 * value is not "BILLINGADDRESS_OR_DIRECT". A divider and a frame holding the text are appended
 * through the base class helpers.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilSpanned;

public class ViewOrderSuccessNewV1 extends ViewOrderSuccess {

	public ViewOrderSuccessNewV1(Context context) {
		super(context);
		init();
	}

	private void init() {
		mLoaded.then(() -> {

			if (!AbsApplicationCewe.getInstance(getContext()).getBuildAppstore().equals("BILLINGADDRESS_OR_DIRECT")) {
				TextView rateComplainTextView = new TextView(getContext());
				String rateComplainText = getResources().getString(R.string.todo_placeholder) + ":" + getResources().getString(R.string.order_success_rate_or_complain);

				// The combined text must contain a '<', a '/' and a further '<' after it, or
				// substring throws. The first link runs from the first '<' to two characters past
				// the '/', the plain middle starts one character later, and the second link runs
				// from the next '<' to the end.
				int hrefLinkStart = rateComplainText.indexOf("<");
				int hrefLinkText = rateComplainText.indexOf("/") + 2;
				int hrefLinkEnd = rateComplainText.indexOf("<", hrefLinkText);

				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
				spannableStringBuilder.append(rateComplainText.substring(0, hrefLinkStart));
				spannableStringBuilder.append(UtilSpanned.asClickableLinkText(rateComplainText.substring(hrefLinkStart, hrefLinkText), this::onRateItClicked, () -> {}));
				spannableStringBuilder.append(rateComplainText.substring(hrefLinkText + 1, hrefLinkEnd));
				// The second link is given no-op handlers, so only the first segment does anything
				// when tapped.
				spannableStringBuilder.append(UtilSpanned.asClickableLinkText(rateComplainText.substring(hrefLinkEnd), () -> {}, () -> {}));

				rateComplainTextView.setText(spannableStringBuilder);
				rateComplainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F);
				// LinkMovementMethod is what lets the clickable spans receive taps.
				rateComplainTextView.setMovementMethod(LinkMovementMethod.getInstance());

				// The divider goes in first, so it lies between the previous section and this row.
				addDivider();
				FrameLayout additionalFrame = new FrameLayout(getContext());
				additionalFrame.addView(rateComplainTextView);
				addExtraLayout(additionalFrame);
			}
		});
	}
}
