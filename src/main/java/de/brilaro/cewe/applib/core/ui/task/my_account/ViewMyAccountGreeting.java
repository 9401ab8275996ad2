/*
 * Builds the account overview header as a vertical layout. Its first child is a padded container
 * holding a greeting that starts as the nav_account text and is replaced once the billing address
 * loads. If the address load fails, the greeting gets an empty name, the exception dialog is shown
 * and onError runs. The last store is requested separately; a non-null result appends a
 * ViewLastFilial below the container, and a failure is ignored.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.PostFutureCallback;

public class ViewMyAccountGreeting extends LinearLayout {


    public ViewMyAccountGreeting(final UIController controller, final XTCIService xtciService, final Runnable onError) {
        super(controller.getContext());
        super.setOrientation(VERTICAL);

        final LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(VERTICAL);

        // greeting view
        final TextView greeting = new TextView(getContext());
        greeting.setGravity(Gravity.CENTER_VERTICAL);
        greeting.setText(R.string.nav_account);
        greeting.setTextAppearance(getContext(), R.style.TextAppearance_Small);
        container.addView(greeting);

        //calculate margins
        final int margin = UIProperties.GetMargin() * 2;
        container.setPadding(margin, margin, margin, margin);

        //fill view
        xtciService.getBillingAddressAsync().addCallback(new PostFutureCallback<Address>() {
            @Override
            protected void onCompleted(final Address address) {
                final String greetingText = getContext().getString(R.string.my_account_overview_greeting_text,
                        address.getFirstname() + " " + address.getLastname());
                greeting.setText(greetingText);
            }

            @Override
            protected void onFailed(final Throwable throwable) {
                final String greetingText = getContext().getString(R.string.my_account_overview_greeting_text, "");
                greeting.setText(greetingText);
                DefaultFutureManager.showExceptionDialog(getContext(), throwable, null, null, null);
                if (onError != null) {
                    onError.run();
                }
            }
        });
        // Added synchronously here, while the store view is added later from a callback, so the
        // store always appears below the greeting.
        addView(container);
        xtciService.getLastStoreAsync().addCallback(new FutureCallback<StoreLocation>() {
            @Override
            public void onSuccess(final StoreLocation storeLocation) {
                if (storeLocation != null) {

                    // Wrapped in main.run because this callback builds a view and adds it to the
                    // hierarchy.
                    main.run(() -> {
                        final LinearLayout layout = new ViewLastFilial(controller.getContext(), storeLocation);
                        layout.setPadding(margin, margin, margin, margin);
                        ViewMyAccountGreeting.this.addView(layout);

                    });

                }
            }

            @Override
            public void onFailure(final Throwable throwable) {
                //silently ignore a failure to load the last store
            }
        });

    }
}
