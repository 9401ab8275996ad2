/*
 * Builds the retailer info page. It inflates the change_retailer layout and fills the country,
 * payment and shipment tables from one ordering-details response. It also loads the partner logo
 * and name on a forked thread. View changes made from background threads are posted through
 * main.run or through a TriggerCondition bound to main::runLater. Shipment rows wait for delivery
 * types that another forked task loads, so they can appear after the other tables. The change
 * button runs a check under a waiting dialog, and only if the partner may be changed does it ask
 * the user to confirm a reset.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponseContent;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.Result;

public class ViewChangeRetailer extends AbsInfoView {

	public ViewChangeRetailer(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		return getUI();
	}

	@Override
	public View getUI() {
		final UIController controller = UIController.getInstance(getContext());
		// Inflating with a null parent means the XML root's layout params are not resolved against
		// any container.
		final View result = LayoutInflater.from(getContext()).inflate(R.layout.change_retailer, null);
		final ImageView logo = (ImageView) result.findViewById(R.id.logo);
		final TextView changeRetailerButton = (TextView) result.findViewById(R.id.changeRetailerButton);
		final TextView partnerName = (TextView) result.findViewById(R.id.partnerName);

		changeRetailerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The openChangePartnerDialog method may return without showing anything, when the
				// partner is not allowed to change.
				WaitingDialog.forRunnable(getContext(), false, null, ViewChangeRetailer.this::openChangePartnerDialog);

			}
		});

		// The ordering-details request and table filling happen on the calling thread, before the
		// logo fetch is forked.
		displayRetailerDetails(result);

		// run an thread to fetch brand/logo
		Forked.forkInto(new ThreadGroup(Thread.currentThread().getThreadGroup(), ViewChangeRetailer.class.getName()), () -> {
			try {
				final ServiceProvider serviceProvider;
				final CWMResources resources = controller.getCEWE().getModule(CWMResources.class);

				final CWResources factory = resources.getFactory();
				serviceProvider = factory.getServiceProvider();

				// Decodes the square key-account logo, scaled to match a height of 200. A decoding
				// failure comes back as a DecErr in the Result rather than being thrown.
				final Result<IBitmap, DecErr> logoResult = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), factory.getResources(), serviceProvider.getKeyaccountLogo(ServiceProvider.LogoType.Square, true), Scale.scaleToMatchHeight(200));
				if (logoResult.isOk()) {
					Bitmap logoBitmap = AndroidBitmap.createAndroidBitmap(logoResult.get()).unwrap();

					if (logoBitmap.getWidth() > 1 && logoBitmap.getHeight() > 1) { // dont just assign bullshit to the view that never got loaded
						main.run(() -> logo.setImageBitmap(logoBitmap));
					}

					// The partner name is set only after a successful decode, so a failed logo
					// also leaves the name text empty.
					showPartnerName(getContext(), logo, partnerName, factory);
				} else {
					LoggerFactory.getLogger(getClass()).warn("failed to load menubar bitmap");
				}


			} catch (Exception e) {
				// Any failure here, including EntityNotFoundException from the service provider,
				// is wrapped in a RuntimeException inside the forked task. It does not reach the
				// caller of getUI.
				throw new RuntimeException("Failed to get the logo partner", e);
			}


		});

		return result;
	}

	/**
	 * Reads the key-account name on the calling forked thread and posts only the setText to the
	 * main thread. An EntityNotFoundException propagates to the catch in getUI.
	 */
	private void showPartnerName(Context context, ImageView logo, TextView partnerName, CWResources factory) throws EntityNotFoundException {
		String name = factory.getServiceProvider().getKeyaccountName();

		main.run(() -> partnerName.setText(name));
	}

	/**
	 * Decides whether the partner may be changed, then asks for confirmation and resets it. A
	 * setup that is not multi-customer, and whose customization already has everything for setup,
	 * returns here without any dialog.
	 */
	protected void openChangePartnerDialog() {
        final UIController controller = UIController.getInstance(getContext());
        final CWMCustomization cwmCustomization = controller.getCEWE().getModule(CWMCustomization.class);
        final CWMResources cwmResources = controller.getCEWE().getModule(CWMResources.class);
        boolean enabled = true;
        try {
            if (!UtilCountrySelection.isMulticustomer(controller, cwmCustomization) &&
                    cwmCustomization.hasAlreadyEverythingForSetup(cwmResources) != null) {
                enabled = false;
            }
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(ViewChangeRetailer.class).error("Could not determine, if partner can be changed!", e);
            // fail-safe: assume, we can change the partner
        }

        if (!enabled) {
            // partner can't be changed, don't offer the dialog
            return;
        }

        // Creating and showing the yes/no dialog is handed to main.runNow. The no handler only
        // dismisses the dialog.
        main.runNow(() -> DialogBuilderFactory.showYesNoDialog(getContext(),
                TextRes.from(R.string.view_partner_change_title),
                TextRes.from(R.string.view_partner_change_message),
                dlg -> {
                    dlg.dismiss();
                    // resetPartner runs forked after the dialog is dismissed. An IOException is
                    // printed and reported to the user.
                    Forked.forkRun(() -> {
                        try {
                            UtilPartnerSelection.resetPartner(controller);
                        } catch (IOException e) {
                            e.printStackTrace();
                            main.run(() -> Dlg.fixShowError(getContext(), e, Optional.none()));
                        }
                    });
                },
                Dialog::dismiss
        ).show());
	}

	/**
	 * Fills the three tables and the partner country from one getOrderingDetails response. On an
	 * XTCI failure it logs and returns, leaving the views exactly as inflated. The countries and
	 * pay-method blocks must be present. Only the shipment-method block may be null, which gives
	 * an empty shipment list.
	 */
	private void displayRetailerDetails(View contentView) {
		final UIController controller = UIController.getInstance(getContext());
		XTCIService xtci = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI();
		OrderingDetailsResponseContent orderingDetails;
		// Callbacks registered with deliveryTypesLoaded.then are dispatched through main.runLater, so they may
		// change views.
		TriggerCondition deliveryTypesLoaded = new TriggerCondition(main::runLater);

		// get retailer data from online engine
		try {
			orderingDetails = xtci.getOrderingDetails().getContent();
		} catch (XTCIException | XTCIServiceException e) {
			Log.i(ViewChangeRetailer.class.getSimpleName(),
					"Getting Ordering Details to display Retailer information not possible");
			return;
		}
		// Written only by the forked task below and read only inside deliveryTypesLoaded.then after the signal.
		List<DeliveryType> deliveryTypes = new ArrayList<>();

		Forked.forkRunIgnoreInterrupt(() -> {
			ArticleProvider articleProvider = controller.getApplication().getCeweResources().getArticleProvider();
			try {
				deliveryTypes.addAll(articleProvider.getDeliveryTypes());
				deliveryTypesLoaded.signal();
			} catch (EntityNotFoundException e) {
				e.printStackTrace();
				// Signalling on EntityNotFoundException as well lets the then-callback still fill
				// the shipment table, just without a POS row.
				deliveryTypesLoaded.signal();
			}
		});

		final TextView payMethodsInfoText = (TextView) contentView.findViewById(R.id.payMethodsInfoText);
		final TextView shipmentMethodsInfoText = (TextView) contentView
				.findViewById(R.id.shipmentMethodsInfoText);
		final LinearLayout countriesTable = (LinearLayout) contentView.findViewById(R.id.countriesTable);
		final LinearLayout shipmentMethodsTable = (LinearLayout) contentView.findViewById(R.id.shipmentMethodsTable);
		final LinearLayout payMethodsTable = (LinearLayout) contentView.findViewById(R.id.payMethodsTable);

		// get the retailer data
		List<String> allCountryNames = Collections.map(orderingDetails.getCountries().getCountries(), Country::getName);
		List<String> allShipmentMethodNames = orderingDetails.getShipmentMethods() != null
				? Collections.map(orderingDetails.getShipmentMethods().getMethods(), ShipmentMethod::getName)
				: new ArrayList<>();
		List<String> allPayMethodNames = Collections.map(orderingDetails.getPayMethods().getPaymethods(), PayMethod::getName);

		TextView partnerCountry = (TextView) contentView.findViewById(R.id.partnerCountry);


		deliveryTypesLoaded.then(() -> {
			// Add POS if available
			if (deliveryTypes.contains(DeliveryType.POINT_OF_SALES)) {
				// POS goes in at index 0 so it heads the list, and the divider pass below covers
				// it too. For example, Standard and Express plus POS give three rows, three
				// dividers and a bottom divider.
				allShipmentMethodNames.add(0, getContext().getString(R.string.delivery_point_of_sales));
			}
			fillTable(allShipmentMethodNames, shipmentMethodsTable);
			addDivider(allShipmentMethodNames, shipmentMethodsTable);
		});

		// display the data
		fillTable(allCountryNames, countriesTable);
		addDivider(allCountryNames, countriesTable);
		fillTable(allPayMethodNames, payMethodsTable);
		addDivider(allPayMethodNames, payMethodsTable);
		// Requires at least one country, since get(0) on an empty list throws
		// IndexOutOfBoundsException. The first country in the response is shown in parentheses,
		// e.g. "(Germany)".
		partnerCountry.setText("(" + allCountryNames.get(0) + ")");
		payMethodsInfoText.setText(R.string.paymethods_disclaimer);
		shipmentMethodsInfoText.setText(R.string.delivery_types_disclaimer);
	}

	/**
	 * Appends one simple_txt cell per string, in list order, and the inflated root must be a
	 * TextView. The table is not cleared first, so a second call adds the rows again.
	 */
	private void fillTable(List<String> allText, LinearLayout table) {
		for (int i = 0; i < allText.size(); i++) {
			CharSequence cellText = allText.get(i);

			TextView cell = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.simple_txt, null);
			cell.setText(cellText);

			table.addView(cell);
		}
	}

	/**
	 * Inserts a divider above each row, assuming the table holds exactly the allText.size() rows
	 * from fillTable and nothing else. Each insert at pos shifts that row to pos+1, so pos moves
	 * on by two. Example with rows c0 and c1: inserting at 0 gives D,c0,c1, then inserting at 2
	 * gives D,c0,D,c1, and the bottom divider goes to index 4, the end. An empty list adds only
	 * the bottom divider.
	 */
	private void addDivider(List<String> allText, LinearLayout table) {
		int pos = 0;
		for (int i = 0; i < allText.size(); i++) {
			View divider = new View(getContext());
			// This is 1dp in pixels, truncated. A density of 2.75 gives 2 px, and any density
			// below 1.0 gives 0.
			int height = (int)(1.0f * getResources().getDisplayMetrics().density);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			divider.setLayoutParams(param);
			divider.setBackgroundColor(getResources().getColor(R.color.light_gray));
			table.addView(divider, pos++);
			pos++;
		}

		// Closing divider under the last row, in a different color from the row dividers.
		View bottomDevider = new View(getContext());
		int height = (int)(1.0f * getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		bottomDevider.setLayoutParams(param);
		bottomDevider.setBackgroundColor(getResources().getColor(R.color.filepicker_source_offline));
		table.addView(bottomDevider, pos);
	}
}
