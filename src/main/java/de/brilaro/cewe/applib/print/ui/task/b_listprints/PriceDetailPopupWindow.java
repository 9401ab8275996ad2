/*
 * Shows price breakdowns in a dimmed, dismissable bubble popup and builds the HTML text for it. A
 * caller creates the window once, may set click and dismiss callbacks, then calls show with ready
 * text or with article summaries. The summary overloads build the text inside Forked.fork and pass
 * it to the string overload. That overload defers its work through main.runLater and creates the
 * PopupWindow only if none is held; the dismiss listener clears it so the next show builds a new
 * one.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.UtilPopup;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.i18n.Money;

import java.util.List;

public class PriceDetailPopupWindow {

	public static final float DIM_AMOUNT = 0.50F;
	private Runnable mOnDismiss;
	private View.OnClickListener mOnClickListener;

	/**
	 * Bubble with a bottom arrow holding one text view; a single instance is made per window
	 * object and reused by every show.
	 */
	protected class PriceDetailPopup extends BubbleLayout {
		 TextView mText;

		public PriceDetailPopup(final Context context) {
			this(context, null);
		}

		public PriceDetailPopup(final Context context, final AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public PriceDetailPopup(final Context context, final AttributeSet attrs, final int defStyle) {
			super(context, attrs, defStyle);
			int defaultPadding = getContext().getResources().getDimensionPixelSize(de.brilaro.cewe.applib.print.R.dimen.defaultPadding);
			// The builders below produce <b> and <br> markup, which is handed to this HtmlTextView
			// through setText.
			mText = new HtmlTextView(getContext());

			this.addView(mText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mText.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

			setCornersRadius(UIProperties.dipToPix(10));
			setArrowDirection(ArrowDirection.BOTTOM);

			super.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mText.setText("");
		}

		public void setText(final String text) {
			mText.setText(text);
		}

		public void setText(final int id) {
			mText.setText(id);
		}

	}

	private int mContentGravity;
	private int mGravity;
	/**
	 * Null while no popup is open: set on the first show and cleared by the dismiss listener, so
	 * it also marks whether a window exists.
	 */
	private PopupWindow mPopupWindow;
	private PriceDetailPopup mPriceDetailPopup;

	public PriceDetailPopupWindow(final Context context) {
		mPriceDetailPopup = new PriceDetailPopup(context);
		mGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		mContentGravity = Gravity.BOTTOM | Gravity.LEFT;
	}

	public void show(final View anchorView, final String text, final int xOff, final int yOff) {
		// The arrow centre lies getArrowPosition() plus half getArrowWidth() from the bubble's
		// edge, so that distance is taken off xOff; with xOff 100, position 20 and width 16 the
		// value passed on is 100 - (20 + 8) = 72.
		int arrowPos = xOff - (int) (mPriceDetailPopup.getArrowPosition() + mPriceDetailPopup.getArrowWidth() / 2F);
		main.runLater(() -> {
			// Text is set before the null check, so calling show while a popup is open only
			// replaces its text and keeps its window and position.
			mPriceDetailPopup.setText(text);
			if (mPopupWindow == null)
			{
				mPopupWindow = UtilPopup.showCancelablePopup(anchorView,
						mGravity, mPriceDetailPopup, mContentGravity, arrowPos, yOff);
				// Runs the extra callback first, then drops the reference so popupIsShowing
				// reports false and a later show creates a fresh window.
				mPopupWindow.setOnDismissListener(() -> {
					if (mOnDismiss != null) {
						mOnDismiss.run();
					}
					mPopupWindow = null;
				});

				// set window properties
				// The root view is the popup window's own view, also where a background wraps the
				// content; it holds the window-level layout params.
				View container = mPopupWindow.getContentView().getRootView();

				// The root view holds WindowManager.LayoutParams only once the popup has been
				// added, which is why this follows showCancelablePopup; FLAG_DIM_BEHIND with
				// DIM_AMOUNT darkens what lies behind, and updateViewLayout applies it to the live
				// window.
				WindowManager wm = (WindowManager) mPopupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
				params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				params.dimAmount = DIM_AMOUNT;
				wm.updateViewLayout(container, params);
			}
		});
	}

	public void show(final View anchorView, final String text) {
		show(anchorView, text, 0, 0);
	}

	/**
	 * Offsets behave as in the string overload, which receives the text once getStringForPopup has
	 * finished inside the fork.
	 */
	public void show(final Context context, final View anchorView, List<ModelArticleSummary> data, int xOffset, int yOffset) {
		Forked.fork(() -> {
			String popupText = getStringForPopup(context, data);
			show(anchorView, popupText, xOffset, yOffset);
		});
	}

	public void show(final Context context, final View anchorView, List<ModelArticleSummary> data) {
		show(context, anchorView, data, 0, 0);
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	public boolean popupIsShowing () {
		if (mPopupWindow == null) {
			return false;
		} else {
			return mPopupWindow.isShowing();
		}
	}

	/**
	 * The wrapper dismisses the popup before forwarding the click; because it sits on the reused
	 * bubble view, one call covers later popups too.
	 */
	public void setOnClick(View.OnClickListener onClickListener) {
		mPriceDetailPopup.setOnClickListener(view -> {
			mPopupWindow.dismiss();
			onClickListener.onClick(view);
		});
	}

	// runs additionally whenever the popup is dismissed
	public void setOnDismissExtra(final Runnable onDismiss) {
		// The field is read at dismiss time, so a callback set after show still runs for the open
		// popup.
		mOnDismiss = onDismiss;
	}

	/**
	 * One HTML string: a block per summary, then the bold total and a price disclaimer. The list
	 * must be non-empty and each summary needs a price entry, since get(0) is called on them and
	 * the first summary's first entry supplies the total's currency.
	 */
	public static String getStringForPopup(final Context context, final List<ModelArticleSummary> data) {
		StringBuilder builder = new StringBuilder();
		int total = 0;
		for (ModelArticleSummary item : data) {
			List<ImplArticleProvider.PriceWithQuantity> overview = item.getPriceWithQuantities();

			String basicName = overview.get(0).getName();
			// A non-null type on the first entry selects the tiered layout listing every entry;
			// otherwise only the first entry is shown and counted. The summary's own quantity
			// appears only in the header and never enters the total.
			if (overview.get(0).getPrice().getType() != null) {
				builder.append("<b>" + item.getQuantity() + "\u00d7 " + basicName + "</b><br>");
				for (ImplArticleProvider.PriceWithQuantity priceWithQuantity : overview) {
					String priceLine;
					String type = priceWithQuantity.getPrice().getType();
					Money money = Money.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
					String moneyFormatted = Formatter.formatMoney(context, money, Asterisks.LEVEL_NONE);
					// The base price line shows package size and price with no quantity prefix,
					// yet its quantity is still multiplied into the total.
					if (type.equals(DiscountType.PHOTO_BASE_PRICE.getId())) {
						priceLine = context.getString(R.string.basic_price_x_photos_for, "" + priceWithQuantity.getBasePackageSize(), moneyFormatted);
					}
					else {
						builder.append(priceWithQuantity.getQuantity() + "\u00d7 ");
						if (type.equals(DiscountType.PHOTO_ADDITIONAL_PRICE.getId())) {
							priceLine = context.getString(R.string.each_additional_photo) +" "+ moneyFormatted;
						}
						else {
							priceLine = context.getString(R.string.every_photo_price, moneyFormatted);
						}
					}
					builder.append(priceLine);
					builder.append("<br>");
					// Integer sum of price times quantity over all entries; entries priced 12 with
					// quantity 1 and 3 with quantity 5 add 12 + 15 = 27.
					total += priceWithQuantity.getPrice().getPrice() * priceWithQuantity.getQuantity();
				}
			} else {
				ImplArticleProvider.PriceWithQuantity priceWithQuantity = overview.get(0);
				Money subtotal = Money.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
				builder.append("<b>" + basicName + "</b><br>");
				builder.append(priceWithQuantity.getQuantity() + "\u00d7 ");
				builder.append(context.getString(R.string.every_photo_price, Formatter.formatMoney(context, subtotal, Asterisks.LEVEL_NONE)));
				builder.append("<br>");

				total += priceWithQuantity.getQuantity() * priceWithQuantity.getPrice().getPrice();
			}
			builder.append("<br>");
		}
		Money totalMoney = Money
				.moneyOf(data.get(0).getPriceWithQuantities().get(0).getCurrency(), total);
		// The total uses Asterisks.LEVEL_ONE while line prices use LEVEL_NONE; the disclaimer
		// follows directly.
		builder.append("<br><b>" + Formatter.formatMoney(context, totalMoney, Asterisks.LEVEL_ONE) + "</b><br><br>");
		builder.append(PriceDisclaimer.getPriceDisclaimer(AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider(),
				context, PriceDisclaimer.DisclaimerType.NORMAL, true, true, false));
		return builder.toString();
	}

	/**
	 * Same walk as getStringForPopup, returned as [0] the per-summary HTML, [1] the formatted
	 * total alone and [2] the disclaimer. In the untyped branch the price line here has no
	 * quantity prefix.
	 */
	public static String[] getStringForPopupInParts(final Context context, final List<ModelArticleSummary> data) {
		String[] result = new String[3];
		StringBuilder builder = new StringBuilder();
		int total = 0;
		for (ModelArticleSummary item : data) {
			List<ImplArticleProvider.PriceWithQuantity> overview = item.getPriceWithQuantities();

			String basicName = overview.get(0).getName();
			ImplArticleProvider.PriceWithQuantity firstPriceWithQuantity = overview.get(0);
			if (firstPriceWithQuantity.getPrice().getType() != null) {
				builder.append("<b>" + item.getQuantity() + "\u00d7 " + basicName + "</b><br>");
				for (ImplArticleProvider.PriceWithQuantity priceWithQuantity : overview) {
					String priceLine;
					String type = priceWithQuantity.getPrice().getType();
					Money money = Money.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
					String moneyFormatted = Formatter.formatMoney(context, money, Asterisks.LEVEL_NONE);
					if (type.equals(DiscountType.PHOTO_BASE_PRICE.getId())) {
						priceLine = context.getString(R.string.basic_price_x_photos_for, "" + priceWithQuantity.getBasePackageSize(), moneyFormatted);
					}
					else {
						builder.append(priceWithQuantity.getQuantity() + "\u00d7 ");
						if (type.equals(DiscountType.PHOTO_ADDITIONAL_PRICE.getId())) {
							priceLine = context.getString(R.string.each_additional_photo) +" "+ moneyFormatted;
						}
						else {
							priceLine = context.getString(R.string.every_photo_price, moneyFormatted);
						}
					}
					builder.append(priceLine);
					builder.append("<br>");
					total += priceWithQuantity.getPrice().getPrice() * priceWithQuantity.getQuantity();
				}
			} else {
				ImplArticleProvider.PriceWithQuantity priceWithQuantity = overview.get(0);
				Money subtotal = Money
						.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
				builder.append("<b>" + basicName + "</b><br>");
				builder.append(context.getString(R.string.every_photo_price,
						Formatter.formatMoney(context, subtotal, Asterisks.LEVEL_NONE)));
				builder.append("<br>");

				total += priceWithQuantity.getQuantity() * priceWithQuantity.getPrice().getPrice();
			}
			builder.append("<br>");
		}
		Money totalMoney = Money
				.moneyOf(data.get(0).getPriceWithQuantities().get(0).getCurrency(), total);
		result[1] = Formatter.formatMoney(context, totalMoney, Asterisks.LEVEL_ONE);
		result[2] = PriceDisclaimer.getPriceDisclaimer(AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider(),
				context, PriceDisclaimer.DisclaimerType.NORMAL, true, true, false);
		result[0] = builder.toString();
		return result;
	}
}
