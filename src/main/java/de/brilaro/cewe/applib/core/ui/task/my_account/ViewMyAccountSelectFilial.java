package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.shoppingcart.Cart;

import java.io.IOException;

/**
 * View to display if the my account overview page should show a dialog to change the last photo factory location.
 */
public class ViewMyAccountSelectFilial extends View {
	/**
	 * Constructor of ViewMyAccountSelectFilial.
	 *
	 * @param c                  current context in which the class is instanciated
	 * @param service            import of XTCIService for storing the changes of last ff in the service and the local cart
	 * @param onError            what to do when some error when changing the ff happened
	 * @param onSuccess          what to do when changing the ff was successfull
	 * @param onUserAborts       what to do when the user aborts changing the ff
	 */
	public ViewMyAccountSelectFilial(final Context c, final XTCIService service,
	                                 final Runnable onError, final Runnable onSuccess, final Runnable onUserAborts
	) {
		// The view draws nothing. Creating it opens the store finder dialog at once, and the
		// outcome is reported only through the three callbacks.
		super(c);

		LocationFinderFactory.getInstance().showDialog(
				c, true, R.string.my_account_change_last_store_button_text,
				R.string.my_account_overview_change_last_shop,
				finder -> {
					// Stores are searched with the configuration of the CWMXTCIService module.
					finder.search(LocationQuery.queryStores(
							UIController.getInstance(c).getCEWE().getModule(CWMXTCIService.class).getConfigurationAbstraction()));
				}, (result, canceld) -> {
					// Only a result that is present, has a location id and was not cancelled
					// counts as a choice. Anything else runs onUserAborts.
					if (result.isPresent() && result.get().getLocId() != null && !canceld) {

						final int id = result.get().getLocId().getValue();
						// The server update and cart commit block, so they run on a forked thread.
						// Callbacks are passed back to the main thread.
						Forked.forkRunIgnoreInterrupt(() -> {
							try {
								// The server is updated first. If this throws, the local cart is
								// left unchanged and the error dialog is shown before onError.
								service.updateUserLastLocationId(service.getLoginName(), id);

								final Cart shoppingcart = AbsApplicationCewe.getMCart(c).getCartmanager()
										.getCart();

								// Without a cart or cart properties only the server value changes,
								// and onSuccess still runs.
								if (shoppingcart != null && shoppingcart.getProperties() != null) {
									final TypedMap propertyMap = shoppingcart.getProperties();

									final CEWECartProperties prop = new CEWECartProperties(propertyMap);

									prop.setPointOfSalesLocationId(id);

									shoppingcart.setProperties(prop.getProperties());
									shoppingcart.commit();
								}

								main.run(onSuccess);

							} catch ( final XTCIServiceException | XTCIException | IOException ex ) {
								main.run(() -> {
											 DefaultFutureManager.showExceptionDialog(getContext(), ex, null, null,
			                                         null
											 );
											 if (onError != null) {
												 onError.run();
											 }
										 }
								);

							}
						});
					} else {
						main.run(onUserAborts);

					}
				}
				);
	}
}
