/*
 * Works out why a network request failed and shows the result in one status line, where a spinner
 * is replaced by an icon once a cause is found. The constructor starts a chain of checks in a
 * fixed order: airplane mode, then network connectivity, then an HTTP probe, and finally a look at
 * the original throwable. Each check does its work in a task on Exec.inBackground() and handles
 * the outcome on Exec.inMain(). It runs the next step only when it found nothing, so the first
 * check that finds a problem writes the text and icon, notifies the optional callback and ends the
 * chain. The name provider and callback are set once in the constructor and may stay null.
 */
package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.Method;

import io.SocketErr;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;

import static std.Lang.is;
import static std.Lang.matchTrace;
import static std.Lang.unmatched;
import static std.Result.err;
import static std.Result.ok;

/**
 * Displays various errors caused by missing network or internet connectivity
 */
public class ViewErrorInternet extends LinearLayout {

	/**
	 * When this is null, service errors show the raw data source id instead of a readable name.
	 */
	private ISourceNameProvider mSourceNameProvider;
	/**
	 * May be null, so every call on it is null-checked. The calls happen inside the Task.create
	 * lambdas, which run on Exec.inBackground(), not on the main executor.
	 */
	private IInternetErrorCallback mCallback;
	/**
	 * This is the only child view, and each check writes its result into it.
	 */
	private ViewCheckLine mViewCheckStatus;

	/**
	 * An absent Optional leaves the matching field null. The diagnosis starts before the
	 * constructor returns, so callbacks can fire soon after construction.
	 */
	public ViewErrorInternet(final Context context, final Throwable errorCause, Optional<ISourceNameProvider> nameProvider, Optional<IInternetErrorCallback> callback) {
		super(context);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);

		if (nameProvider.isPresent()) {
			mSourceNameProvider = nameProvider.get();
		}
		if (callback.isPresent()) {
			mCallback = callback.get();
		}

		// The line keeps this "being determined" text and its spinner until some check calls
		// setStatusIcon.
		mViewCheckStatus = new ViewCheckLine(context);
		mViewCheckStatus.setStatusLineText(R.string.error_nointernet_problem_is_determined);
		this.addView(mViewCheckStatus);

		// This has to run after mViewCheckStatus is created, because every result handler writes
		// into it.
		determineError(errorCause, context);
	}

	// evaluate which step(s) will go up pings to determine error
	private void determineError(final Throwable errorCause, final Context context) {
		// Each Runnable is the step that runs next. For example, with airplane mode off, an active
		// network and a successful probe, control reaches checkService, which decides from the
		// throwable alone.
		checkAirplaneMode(context,
				() -> checkNetwork(context,
						() -> checkInternet(
								() -> checkService(errorCause, context))));
	}

	// determine error when no details were passed to view for whatever reason (valid case)
	// try to nodify the error type by looking at the exception
	private void checkService(final Throwable errorCause, final Context context) {
		// errorCause is matched against three specific cases: a SocketErr of type UnknownHost, and
		// a DSErr of type ChannelError or ServiceUnavailable. Anything else falls to the unmatched
		// branch, which gives the generic message with a check icon.
		Task.create(Exec.inBackground(), () ->
				matchTrace(errorCause,
						unmatched(err -> {
							if (mCallback != null) {
								mCallback.onUnspecificError();
							}
							return ok(new Pair<>(context.getString(R.string.error_nointernet_generic), R.drawable.ic_check_black));
						}),
						is(SocketErr.class, SocketErr.SocketErrType.UnknownHost,
								err -> {
									if (mCallback != null) {
										mCallback.onInternetError();
									}
									return ok(new Pair<>(context.getString(R.string.libcewe_error_unkownhost), R.drawable.ic_signal_cellular_connected_no_internet_4_bar_black));
								}),
						is(DSErr.class, DSErr.DSErrType.ChannelError,
								err -> {
									if (mCallback != null) {
										// The id passed on can be null when the DSErr carries no
										// data source id.
										mCallback.onServiceError(getDatasourceId(err));
									}
									String errText = getServiceName(context, err);
									return ok(new Pair<>(errText, R.drawable.ic_cloud_off_black));
								}),
						is(DSErr.class, DSErr.DSErrType.ServiceUnavailable,
								err -> {
									if (mCallback != null) {
										mCallback.onServiceError(getDatasourceId(err));
									}
									String errText = getServiceName(context, err);
									return ok(new Pair<>(errText, R.drawable.ic_cloud_off_black));
								}))
		).whenDone(Exec.inMain(), res -> {
			if (res.isOk()) {
				mViewCheckStatus.setStatusLineText(res.get().first);
				mViewCheckStatus.setStatusIcon(res.get().second);
			} else {
				mViewCheckStatus.setStatusIcon(R.drawable.ic_check_grey);
			}
			return res;
		});
	}

	// get the datasource id
	private String getDatasourceId(final DSErr err) {
		// Gives null rather than an empty string when the error has no id.
		String serviceId = null;
		if (err.getDataSourceId().isPresent()) {
			serviceId = err.getDataSourceId().get();
		}
		return serviceId;
	}

	// get the name of the datasource that caused the error, get
	// translated human readable name by using the name providers if available
	private String getServiceName(final Context context, final DSErr err) {
		// There are three outcomes, all formatted into the same service message: id and provider
		// give the provider's name, an id alone gives the raw id, and no id gives the
		// undetermined-service placeholder.
		String errText;
		if (err.getDataSourceId().isPresent()) {
			if (mSourceNameProvider != null) { // use name provider to get human readable name
				String serviceName = mSourceNameProvider.getSourceName(context, err.getDataSourceId().get());
				errText = context.getString(R.string.error_nointernet_problem_is_service, serviceName);
			} else { // simply display dataservice id because no name provider present
				errText = context.getString(R.string.error_nointernet_problem_is_service, err.getDataSourceId().get());
			}
		} else { // no name and no name provider available
			errText = context.getString(R.string.error_nointernet_problem_is_service, context.getString(R.string.error_nointernet_undetermined_service));
		}
		return errText;
	}

	// perform a ping to determine if we have internet
	private void checkInternet(final Runnable onCheckedNextStep) {
		Task.create(Exec.inBackground(), () -> {
			Result<HTTPResponse<String>, HTTPErr> res = getPingToGoogleResult();
			// Only an Io-type HTTPErr counts as having no internet. Any other result, including
			// HTTP errors of other types, is treated as reachable and moves on to the next step.
			if (res.hasErr() && res.getErr().getType() == HTTPErr.HTTPErrType.Io) { // no internet => io exception
				if (mCallback != null) {
					mCallback.onInternetError();
				}
				return ok(R.string.error_nointernet);
			}
			// This err value only signals that the chain should continue; its content is never
			// read.
			return err(new DSErr(DSErr.DSErrType.NoData)); // all is well, no errors yet
		}).whenDone(Exec.inMain(), res -> {
			// An ok result shows the message and stops the chain, while an err result hands
			// control to the next step.
			if (res.isOk()) {
				mViewCheckStatus.setStatusLineText(res.get());
				mViewCheckStatus.setStatusIcon(R.drawable.ic_signal_cellular_connected_no_internet_4_bar_black);
			} else if (onCheckedNextStep != null) {
				onCheckedNextStep.run(); // continue error determination
			}
			return res;
		});
	}

	// look for network connection
	private void checkNetwork(final Context context, final Runnable onCheckedNextStep) {
		Task.create(Exec.inBackground(), () -> {
			// A network that is still connecting counts as connected here, so that case goes on to
			// the HTTP probe.
			if (!isConnectedToNetwork(context)) {
				if (mCallback != null) {
					mCallback.onNetworkError();
				}
				return ok(R.string.error_nointernet_problem_is_network);
			}
			return err(new DSErr(DSErr.DSErrType.NoData)); // network available
		}).whenDone(Exec.inMain(), res -> {
			if (res.isOk()) {
				mViewCheckStatus.setStatusLineText(res.get());
				mViewCheckStatus.setStatusIcon(R.drawable.ic_signal_wifi_off_black);
			} else if (onCheckedNextStep != null) {
				onCheckedNextStep.run(); // continue error determination
			}
			return res;

		});
	}

	// look for airplane mode
	private void checkAirplaneMode(final Context context, final Runnable onCheckedNextStep) {
		Task.create(Exec.inBackground(), () -> {
			// When airplane mode is on, the chain stops at this first step and no network or HTTP
			// check runs.
			if (isAirplaneModeOn(context)) {
				if (mCallback != null) {
					mCallback.onFlightModeError();
				}
				return ok(R.string.error_nointernet_problem_is_airplane_mode);
			}
			return err(new DSErr(DSErr.DSErrType.NoData)); // airplane mode off
		}).whenDone(Exec.inMain(), res -> {
			if (res.isOk()) {
				mViewCheckStatus.setStatusLineText(res.get());
				mViewCheckStatus.setStatusIcon(R.drawable.ic_airplanemode_active_black);
			} else if (onCheckedNextStep != null) {
				onCheckedNextStep.run(); // continue error determination
			}
			return res;
		});
	}


	// a line displaying the error status and a status icon
	private class ViewCheckLine extends LinearLayout {

		private TextView mStatusLine;
		private ViewPleaseWait mViewPleaseWait;
		private ImageView mStatusIcon;

		/**
		 * Children are added left to right: the spinner, then the icon (hidden until set), then
		 * the text. The text width stays between 250 and 400 dip.
		 */
		public ViewCheckLine(final Context context) {
			super(context);
			this.setOrientation(HORIZONTAL);
			this.setGravity(Gravity.TOP);

			mStatusLine = new TextView(context);
			mStatusLine.setMinimumWidth(UIProperties.dipToPix(250));
			mStatusLine.setMaxWidth(UIProperties.dipToPix(400));

			mViewPleaseWait = new ViewPleaseWait(context, UIProperties.dipToPix(40), UIProperties.dipToPix(40), 14);
			LayoutParams plzWaitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			plzWaitParams.setMargins(UIProperties.GetMargin(), UIProperties.GetMargin(), UIProperties.dipToPix(10), UIProperties.GetMargin());
			this.addView(mViewPleaseWait, plzWaitParams);

			mStatusIcon = new ImageView(context);

			LayoutParams iconParams = new LayoutParams(UIProperties.dipToPix(40), UIProperties.dipToPix(40));
			iconParams.setMargins(0, 0, UIProperties.dipToPix(10), 0);
			this.addView(mStatusIcon, iconParams);

			LayoutParams statusTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(mStatusLine, statusTextParams);
			// gone initially
			mStatusIcon.setVisibility(GONE);
		}

		public void setStatusLineText(final String text) {
			mStatusLine.setText(text);
		}

		public void setStatusLineText(final int resource) {
			mStatusLine.setText(resource);
		}

		/**
		 * Setting an icon is what ends the waiting state, because it hides the spinner. Calling
		 * setStatusLineText alone keeps the spinner running.
		 */
		public void setStatusIcon(final int resourceId) {
			mViewPleaseWait.setVisibility(GONE);
			mStatusIcon.setImageResource(resourceId);
			mStatusIcon.setVisibility(VISIBLE);
			invalidate();
		}
	}

	// ping google
	private Result<HTTPResponse<String>, HTTPErr> getPingToGoogleResult() {
		// A plain GET to a fixed public URL with the body read as text. The caller looks only at
		// the error type, never at the response.
		HTTPRequestBuilder requestBuidler = new HTTPRequestBuilder();
		requestBuidler.setURL("http://www.google.com");
		requestBuidler.setMethod(Method.GET);
		return HTTPRequestBuilder.asText(requestBuidler.prepare());
	}

	// check if there is a active network connection
	private boolean isConnectedToNetwork(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// connected.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	// check if device is in flight mode
	private static boolean isAirplaneModeOn(Context context) {
		// Any nonzero value means on. When the setting is missing, the default of 0 means off.
		return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
}
