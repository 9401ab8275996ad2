/*
 * Builds HTML price breakdowns for a list of article summaries, either as one string or split into
 * details, total and disclaimer. Both methods walk each summary's price entries, title each block
 * with a header, add one line per entry and sum price times quantity into an integer total. The
 * total is formatted in the currency of the first summary's first entry and followed by a price
 * disclaimer.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.core.i18n.Money;

import java.util.List;

public class UtilPriceDetailPopup {

	/**
	 * Generates a Formatted Popup-Text from a List of ModelArticleSummary
	 */
	public static String getStringForPopup(final Context context, final List<ModelArticleSummary> data) {
		// An empty list, or a summary without price entries, makes the get(0) calls throw.
		StringBuilder builder = new StringBuilder();
		int total = 0;
		for(ModelArticleSummary item : data) {
			List<ImplArticleProvider.PriceWithQuantity> overview = item.getPriceWithQuantities();

			String basicName = overview.get(0).getName();
			// Resolved from the first entry's article id through PrintType and UtilPrintInfo; here
			// it titles only the tiered branch, while the untyped branch uses the entry name.
			String productName = UtilPrintInfo.getProductName(context, PrintType.fromArticleId(context, overview.get(0).getArtId()));
			// Tiered layout when the first entry has a type: a price_details_titles header with
			// the summary quantity and product name, then one line per entry. The summary quantity
			// does not enter the total.
			if (overview.get(0).getPrice().getType() != null) {
				builder.append("<b>" + context.getString(R.string.price_details_titles, item.getQuantity(), productName ) + "</b><br>");
				for (ImplArticleProvider.PriceWithQuantity priceWithQuantity : overview) {
					String priceLine;
					String type = priceWithQuantity.getPrice().getType();
					Money money = Money.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
					String moneyFormatted = Formatter.formatMoney(context, money, Asterisks.LEVEL_NONE);
					// The base price line carries the package size and no quantity prefix; other
					// lines get a quantity prefix followed by the additional-photo text or the
					// per-photo price.
					if(type.equals(DiscountType.PHOTO_BASE_PRICE.getId())) {
						priceLine = context.getString(de.brilaro.cewe.applib.core.R.string.basic_price_x_photos_for, ""+priceWithQuantity.getBasePackageSize(), moneyFormatted);
					} else {
						builder.append(priceWithQuantity.getQuantity() + "\u00d7 ");
						if (type.equals(DiscountType.PHOTO_ADDITIONAL_PRICE.getId())) {
							priceLine = context.getString(de.brilaro.cewe.applib.core.R.string.each_additional_photo) +" "+moneyFormatted;
						} else {
							priceLine = context.getString(de.brilaro.cewe.applib.core.R.string.every_photo_price, moneyFormatted);
						}
					}
					builder.append(priceLine);
					builder.append("<br>");
					// Entries priced 10 with quantity 1 and 4 with quantity 3 add 10 + 12 = 22.
					total += priceWithQuantity.getPrice().getPrice() * priceWithQuantity.getQuantity();
				}
			} else {
				// With a null type only the first entry is shown and counted.
				ImplArticleProvider.PriceWithQuantity priceWithQuantity = overview.get(0);
				Money subtotal = Money.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
				builder.append("<b>" + basicName + "</b><br>");
				builder.append(priceWithQuantity.getQuantity() + "\u00d7 ");
				builder.append(context.getString(de.brilaro.cewe.applib.core.R.string.every_photo_price, Formatter.formatMoney(context, subtotal, Asterisks.LEVEL_NONE)));
				builder.append("<br>");
				total += priceWithQuantity.getQuantity()*priceWithQuantity.getPrice().getPrice();
			}
			builder.append("<br>");
		}
		Money totalMoney = Money.moneyOf(data.get(0).getPriceWithQuantities().get(0).getCurrency(), total);
		// LEVEL_ONE asterisk on the total, LEVEL_NONE on the line prices.
		builder.append("<br><b>" + Formatter.formatMoney(context, totalMoney, Asterisks.LEVEL_ONE) + "</b><br><br>");
		builder.append(PriceDisclaimer.getPriceDisclaimer(AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider(),
				context, PriceDisclaimer.DisclaimerType.NORMAL, true, true, false));
		return builder.toString();
	}

	/**
	 * Generates the Popup-Text from a List of ModelArticleSummary, split into details, total price and notes
	 */
	public static String[] getStringForPopupInParts(final Context context, final List<ModelArticleSummary> data) {
		String[] result = new String[3]; // 0 = details, 1 = Gesamtpreis, 2 = notes
		StringBuilder builder = new StringBuilder();
		int total = 0;
		for(ModelArticleSummary item : data) {
			List<ImplArticleProvider.PriceWithQuantity> overview = item.getPriceWithQuantities();

			overview.get(0).getName();
			String productName = UtilPrintInfo.getProductName(context, PrintType.fromArticleId(context, overview.get(0).getArtId()));
			ImplArticleProvider.PriceWithQuantity firstPriceWithQuantity = overview.get(0);
			if (firstPriceWithQuantity.getPrice().getType() != null) {
				builder.append("<b>" + context.getString(R.string.price_details_titles, item.getQuantity(), productName) + "</b><br>");
				for (ImplArticleProvider.PriceWithQuantity priceWithQuantity : overview) {
					String priceLine;
					String type = priceWithQuantity.getPrice().getType();
					Money money = Money.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
					String moneyFormatted = Formatter.formatMoney(context, money, Asterisks.LEVEL_NONE);
					if (type.equals(DiscountType.PHOTO_BASE_PRICE.getId())) {
						priceLine = context.getString(de.brilaro.cewe.applib.core.R.string.basic_price_x_photos_for, "" + priceWithQuantity.getBasePackageSize(), moneyFormatted);
					} else {
						builder.append(priceWithQuantity.getQuantity() + "\u00d7 ");
						if (type.equals(DiscountType.PHOTO_ADDITIONAL_PRICE.getId())) {
							priceLine = context.getString(de.brilaro.cewe.applib.core.R.string.each_additional_photo) +" "+moneyFormatted;
						} else {
							priceLine = context.getString(de.brilaro.cewe.applib.core.R.string.every_photo_price, moneyFormatted);
						}
					}
					builder.append(priceLine);
					builder.append("<br>");
					total += priceWithQuantity.getPrice().getPrice() * priceWithQuantity.getQuantity();
				}
			} else {
				ImplArticleProvider.PriceWithQuantity priceWithQuantity = overview.get(0);
				// Unlike getStringForPopup, this branch also uses the price_details_titles header
				// and puts no quantity prefix before the per-photo price.
				builder.append("<b>" + context.getString(R.string.price_details_titles, item.getQuantity(), productName) + "</b><br>");
				Money subtotal = Money.moneyOf(priceWithQuantity.getCurrency(), priceWithQuantity.getPrice().getPrice());
				builder.append(context.getString(de.brilaro.cewe.applib.core.R.string.every_photo_price, Formatter.formatMoney(context, subtotal, Asterisks.LEVEL_NONE)));
				builder.append("<br>");
				total += priceWithQuantity.getQuantity()*priceWithQuantity.getPrice().getPrice();
			}
			builder.append("<br>");
		}
		Money totalMoney = Money.moneyOf(data.get(0).getPriceWithQuantities().get(0).getCurrency(), total);
		// The total is returned alone, without the bold tags and breaks of the single-string form.
		result[1] = Formatter.formatMoney(context, totalMoney, Asterisks.LEVEL_ONE);
		result[2] = PriceDisclaimer.getPriceDisclaimer(AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider(),
				context, PriceDisclaimer.DisclaimerType.NORMAL, true, true, false);
		result[0] = builder.toString();
		return result;
	}
}
