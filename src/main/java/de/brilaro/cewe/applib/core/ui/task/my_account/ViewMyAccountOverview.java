package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.PostFutureCallback;

import java.util.List;

/**
 * Displays a short overview of information and a list of entries to navigate to the other account details pages.
 */
public class ViewMyAccountOverview extends LinearLayout {

	ViewThreads mViewThreads;


	/**
	 * Constructor of ViewMyAccountOverview.
	 * @param c current context in which the class is instanciated
	 * @param service the corresponding XTCI Service import to get information about last FF and the user for the greeting text.
	 * @param onItemClickListener what to do when one of the list entries was clicked
	 * @param isUserLoggedIn if the user is logged in
	 */
	public ViewMyAccountOverview(final Context c, final XTCIService service,
										final AdapterView.OnItemClickListener onItemClickListener, final boolean isUserLoggedIn) {
		super(c);
		// Used to build the page list off the main thread and to touch views only from the main
		// thread.
		mViewThreads = new ViewThreads(this);

		setWillNotDraw(false);
		setOrientation(VERTICAL);

		//Only show this part if the user is logged in
		if (isUserLoggedIn) {
			LinearLayout myAccountTextLayout = new LinearLayout(c);
			myAccountTextLayout.setOrientation(VERTICAL);
			final TextView myAccount = new TextView(c);
			myAccount.setText(R.string.nav_account);
			myAccount.setTextAppearance(c,
					UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium :
							R.style.TextAppearance_SmallerMedium
			);
			myAccountTextLayout.addView(myAccount);

			// Padding is twice the UI margin on every side; a margin of 8 gives 16.
			final int pad = UIProperties.GetMargin() * 2;
			myAccountTextLayout.setPadding(pad, pad, pad, pad);

			// If the address cannot be loaded, the greeting is still shown, with an empty name. A
			// loaded address also goes to user property tracking.
			service.getBillingAddressAsync().addCallback(new PostFutureCallback<Address>() {
				@Override protected void onCompleted(final Address address) {
					ViewMyAccountChangeBilling.trackUserProperties(c, address);
					myAccount.setText(c.getString(R.string.my_account_overview_greeting_text,
							address.getFirstname() + " " + address.getLastname()
					)
					);
				}

				@Override protected void onFailed(Throwable throwable) {
					myAccount.setText(
							c.getString(R.string.my_account_overview_greeting_text, ""));
				}

			});
			addView(myAccountTextLayout);
		}

		final ListView listView = new ListView(getContext());
		listView.setOnItemClickListener(onItemClickListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		addView(listView, params);

		// The page list is built through mViewThreads and the adapter is attached on the main
		// thread, so the list stays empty until then.
		mViewThreads.switchThreadIgnoreInterrupt(() -> {

			final List<ViewMyAccount.DetailPage> validValues = ViewMyAccount.DetailPage
					.getValidValues(c);

			final BaseAdapter adapter = new BaseAdapter() {
				@Override public int getCount() {
					return validValues.size();
				}

				@Override public String getItem(final int position) {
					return c.getString(validValues.get(position).stringRes);
				}

				@Override public long getItemId(final int position) {
					// Item ids are DetailPage ordinals, so a click listener can map the id back to
					// its page.
					return validValues.get(position).ordinal();
				}

				@Override public View getView(final int position, final View convertView,
														final ViewGroup parent) {

					// A new entry is built on every call; convertView is not reused.
					final ViewPriceListEntry entry = new ViewPriceListEntry(c);
					final int pad = UIProperties.GetMargin() * 2;
					entry.setPadding(pad, pad, pad, pad);
					entry.setTitle(getItem(position));
					return entry;
				}
			};

			mViewThreads.main(() -> {
				listView.setAdapter(adapter);

			});
		});

		// This FutureCallback does not switch threads for views, so the footer is built and added
		// through mViewThreads.main. A null store adds no footer, and a failure is only printed.
		if (isUserLoggedIn) {
			//add the last ff to the list as footer if the user is logged in.
			service.getLastStoreAsync().addCallback(new FutureCallback<StoreLocation>() {
				@Override public void onSuccess(final StoreLocation storeLocation) {
					if (storeLocation == null) {
						return;
					}
					mViewThreads.main(() -> {
						final ViewLastFilial filial = new ViewLastFilial(c, storeLocation);
						final int pad = UIProperties.GetMargin() * 2;
						filial.setPadding(pad, pad, pad, pad);
						listView.addFooterView(filial);
					});
				}

				@Override public void onFailure(Throwable th) {
					th.printStackTrace();
				}
			});
		}
	}

}
