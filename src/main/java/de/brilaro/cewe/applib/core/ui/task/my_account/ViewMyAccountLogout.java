package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.SilentFutureManager;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.PostFutureCallback;

/**
 * View to show a button for logging out the user from the XTCI. The button shows a Loadingindicator
 * on click and a Dialog when some error occured while logging out.
 */
public class ViewMyAccountLogout extends FrameLayout {

	private FutureManager mFutureManager;

	/**
	 * Constructor of ViewMyAccountLogout.
	 * @param c current context in which the class is instanciated
	 * @param service the corresponding XTCI Service import to logout the user.
	 * @param onError what to do when logging out causes an error
	 * @param onSuccess what to do when logging out is successful
	 */
	public ViewMyAccountLogout(final Context c, final XTCIService service, final Runnable onError,
									  final Runnable onSuccess) {
		super(c);
		final View logoutView = LayoutInflater.from(c).inflate(
				R.layout.my_account_logout, null);
		addView(logoutView);
		mFutureManager = new SilentFutureManager();
		final ButtonWithLoadingIndicator button = logoutView.findViewById(R.id.button_logout);
		button.setText(getContext().getString(R.string.my_account_logout_button_text));

		// The stored cart password is cleared before the logout request is sent, so it is gone
		// even when logout fails. The button stays disabled until the request completes or fails.
		button.setOnClickListener((v) -> {
			UIController.getInstance(c).getCEWE().getModule(CWMCart.class).clearPassword();
			button.setViewState(ButtonWithLoadingIndicator.ViewState.DISABLED_LOADING);
			// Both callbacks re-enable the button. onSuccess and onError may be null. On failure
			// the error dialog is shown before onError runs.
			UIController.getInstance(c).getFutureManager().prepare(service.logoutAsync()).attach().addCallback(
					new PostFutureCallback<Void>() {
						@Override protected void onCompleted(Void res) {
							button.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
							if (onSuccess != null) {
								onSuccess.run();
							}
						}

						@Override protected void onFailed(Throwable th) {
							button.setViewState(ButtonWithLoadingIndicator.ViewState.ENABLED);
							DefaultFutureManager.showExceptionDialog(ViewMyAccountLogout.this.getContext(), th, null, null,
									null
							);
							if (onError != null) {
								onError.run();
							}
						}
					}
					);
		});

	}
}
