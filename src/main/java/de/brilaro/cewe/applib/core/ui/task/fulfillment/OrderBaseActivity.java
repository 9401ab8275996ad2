/*
 * Base screen for the order fulfillment flow: it registers itself as the frontend of a fulfillment
 * event queue and turns the backend's callbacks into dialogs whose answers are handed back to the
 * waiting caller. init fetches the queue on a background thread, stores it and then sets
 * mIsInitiated; every later use of the queue, including the pause, resume and destroy hooks, goes
 * through that trigger or assumes init has finished. retryAgain and disableDuplicateCheck create a
 * SettableFuture, show a dialog on the main thread and block until a button or dismissal fills the
 * future with true (retry or proceed) or false. onDestroy fails any pending future, and the
 * waiting caller then asks the queue to repeat the current event. Cancel paths cancel purchases in
 * the fulfillment processor, and completion or the last cancellation finishes the activity.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.qos.logback.core.boolex.EvaluationException;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.DecodingException;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.analytics.actions.OrderAction;
import de.brilaro.cewe.applib.core.analytics.actions.ProjectAction;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart.ViewOrderProject;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.GroupCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.TextEmojiIssue;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ppm.validation.ProductionEmojiEmbeddingFailedException;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.concurrent.TriggerValue;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.OutOfMemoryRuntimeException;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Subclasses must provide the toolbar title and call init; until init has run, getEventQueue,
 * getFulfillmentProcessor and the lifecycle hooks wait on mIsInitiated.
 */
public abstract class OrderBaseActivity
		extends AppCompatActivity
		implements XTCIFulfillmentFrontendService
{

	/**
	 * Once the activity becomes initialized, this variable holds true perpetually for the activity's
	 * entire lifetime
	 */
	protected TriggerValue<Boolean> mIsInitiated = new TriggerValue<>();

	/**
	 * The actual layout of this activity
	 */
	protected LinearLayout mContent;

	/**
	 * Assigned only inside init's forked task. cancelOrder, onCancelOrderWithoutDialog and
	 * delayOrderFinish read it directly without waiting on mIsInitiated, so they require init to
	 * have completed first.
	 */
	private FulfillmentEventQueue mFulfillmentEventQueue;
	/**
	 * The identifier of the currently active purchase
	 */
	private ConditionalValue<String> mActivePurchaseId = new ConditionalValue<>();
	/**
	 * Whether to change activity or not
	 */
	protected ConditionalBoolean mChangeActivity = new ConditionalBoolean();

	/**
	 * Kept so that disableDuplicateCheck can close an open cancel prompt before it shows its own
	 * duplicate-order dialog.
	 */
	private Dialog mDialogCancel;
	/**
	 * The future that retryAgain or disableDuplicateCheck is blocked on. It is cleared after a
	 * normal answer, and onDestroy fails it so the blocked caller is released.
	 */
	private SettableFuture<Boolean> mDialogSyncLock;
	/**
	 * Each purchase id reported by onPurchaseCanceled is added here; as a TreeSet it keeps a
	 * repeated id only once.
	 */
	private Set<String> mCanceledPurchases = new TreeSet<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Activity changes are allowed by default until the cancel prompt resets this flag.
		mChangeActivity.set(true);

		// Inflated without a parent; setContentView then attaches the root LinearLayout, and
		// addView and removeAllViews work on it.
		mContent = (LinearLayout)LinearLayout.inflate(this, R.layout.order_activity_layout, null);

		setContentView(mContent);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(getActionbarTitle());
		// The toolbar's navigation icon leads to the same cancel confirmation as the back button,
		// so neither one leaves the screen without asking.
		toolbar.setNavigationOnClickListener(v -> {
			onCancelOrder();
		});

		//Show action bar
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().show();
		}
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract String getActionbarTitle();

	@Override
	protected void onPause()
	{
		super.onPause();

		// Uses the same call as onResume with the two arguments swapped. Routing it through
		// mIsInitiated.then avoids touching mFulfillmentEventQueue while it may still be null.
		mIsInitiated.then(isInitiated -> mFulfillmentEventQueue.setFrontend(this, null));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-attaches this activity as the frontend. Like onPause, it goes through mIsInitiated,
		// so it waits for init instead of touching a null queue.
		mIsInitiated.then(isInitiated -> mFulfillmentEventQueue.setFrontend(null, this));
	}

	/**
	 * Sets the currently active purchase id
	 *
	 * @param purchaseId {@link String} that holds the purchase identifier of currently active purchase that
	 *               backend handles
	 */
	protected void setActivePurchaseId(String purchaseId)
	{
		mActivePurchaseId.set(purchaseId);
	}

	/**
	 * Returns currently active purchase id that backend handles
	 *
	 * @return {@link String}
	 */
	protected String getActivePurchaseId()
	{
   		// Waits without reacting to interruption until setActivePurchaseId has been called.
   		// Calling this on the main thread before an id exists would hang the UI.
   		return mActivePurchaseId.getUninterruptibly();
	}

	protected String peekAndGetActivePurchaseId(){
		// peek gives a non-null value only once an id has been set, so this never blocks.
		if (mActivePurchaseId.peek() != null){
			return mActivePurchaseId.getUninterruptibly();
		}else{
			return null;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back does not finish the activity directly; it opens the cancel confirmation via
		// onCancelOrder.
		onCancelOrder();
	}

	protected void addView(View view, LinearLayout.LayoutParams layoutParams)
	{
		mContent.addView(view, layoutParams);
	}

	protected void addView(View view)
	{
		mContent.addView(view);
	}

	protected void removeAllViews()
	{
		mContent.removeAllViews();
	}

	protected void post(Runnable runnable)
	{
		// Puts the runnable on the main thread for later; disableDuplicateCheck uses this to build
		// its dialog while the calling thread waits.
		main.runLater(runnable);
	}

	protected void init()
	{
		// The module lookup runs off the UI thread. The steps inside are ordered on purpose: the
		// queue field is assigned before the trigger fires, so anything released by mIsInitiated
		// sees a non-null queue.
		Forked.forkRun(() -> {
			CWMFulfillment module = AbsApplicationCewe
					.getInstance(this)
					.getCEWEModuleManager()
					.getModule(CWMFulfillment.class);
			mFulfillmentEventQueue = module.getEventQueue();
			mIsInitiated.set(true);
			// Registration comes last, so the queue can only reach this frontend once the activity
			// is fully initialised.
			mFulfillmentEventQueue.setFrontend(this);
		});
	}

	protected void goBackToConfirmation()
	{
		try
		{
			// getEventQueue can block until init has finished. The finally block makes sure the
			// activity still closes if that wait is interrupted.
			getEventQueue().setFrontend(null);
		}
		catch (InterruptedException e)
		{
			//well, we had enough
		}
		finally
		{
			finish();
		}
	}

	@Override
	public void onPurchaseComplete(XTCIFulfillmentProcessor.PurchaseResult result,
								   Map<DTOrderInformation.CWOrderInfomation, Set<String>> projectsToRemoveFromIndex,
								   String purchaseId)
	{
		/* close callbackQueue list */
		try
		{
			getEventQueue().close();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}

		/* clear shopping cart */
		CWMCart cartModule =
			AbsApplicationCewe.getInstance(this).getCEWEModuleManager().getModule(CWMCart.class);
		cartModule.clear();

		/* track success in analytics */
		AbsApplicationCewe.getInstance(this).getCEWEModuleManager().getModule(CWMAnalytics.class).getAnalytics().eventOrder(OrderAction.SUCCESSFUL);

		// The raw cast requires the caller to pass a HashMap instance; any other Map
		// implementation fails here with a ClassCastException.
		OrderSuccessActivity.launch(this, result, (HashMap)projectsToRemoveFromIndex, purchaseId);
		finish();
	}

	protected FulfillmentEventQueue getEventQueue() throws InterruptedException
	{
		// The value itself is ignored; get is used only to block until init has stored the queue.
		mIsInitiated.get();
		return mFulfillmentEventQueue;
	}

	protected XTCIFulfillmentProcessor getFulfillmentProcessor() throws InterruptedException
	{
		// Waits for init like getEventQueue and then asks the queue for its processor.
		mIsInitiated.get();
		return mFulfillmentEventQueue.getXTCIFulfillmentProcessor();
	}

	/**
	 * Method cancels current order and forwards it to fulfillment backend
	 *
	 * @param force {@link Boolean} passed on to the fulfillment processor for each active purchase
	 */
	private void cancelOrder(boolean force)
	{
		// Cancels every purchase the processor still reports as active, passing force through
		// unchanged; with no active purchases it does nothing.
		final XTCIFulfillmentProcessor fulfillmentProcessor = mFulfillmentEventQueue.getXTCIFulfillmentProcessor();
		Set<String> activePurchases = fulfillmentProcessor.getActivePurchases();
		for (String activePurchase : activePurchases)
		{
			fulfillmentProcessor.cancel(activePurchase, force);
		}
	}

	@Override
	public boolean retryAgain(Throwable throwable)
	{
		// Classifies the failure, asks the user on the main thread and blocks until the answer
		// arrives: true tells the fulfillment side to retry and false tells it not to. The
		// branches are tested in order and only the first one that matches runs.
		LoggerFactory.getLogger(getClass()).error("got retryable error", throwable);

		// Callbacks capture this local future rather than the field, so a later call that replaces
		// mDialogSyncLock cannot redirect their answers.
		final SettableFuture<Boolean> dialogSyncLoc = SettableFuture.create();
		mDialogSyncLock = dialogSyncLoc;
		main.runNow(new Runnable()
		{
			@Override
			public void run()
			{
				// A late-payment failure can only be acknowledged: OK force-cancels all active
				// purchases and answers false.
				if (Objects.traceContains(throwable, XTCIFulfillmentProcessor.LatePaymentFailedException.class))
				{
					DialogBuilderMessage builderMessage = DialogBuilderFactory.getInstance().newDialogBuilderMessage(OrderBaseActivity.this);
					builderMessage.setMessage(R.string.libcewe_ordermanager_orderfailed);
					builderMessage.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER);
					builderMessage.setCancelable(false);
					builderMessage.addButton(R.string.button_okay, new OnClickListener()
					{
						@Override
						public void onClick(Dialog dialog)
						{
							cancelOrder(true);
							dialogSyncLoc.set(false);
							dialog.dismiss();
						}
					});
					builderMessage.create().show();
				}
				else if (XTCIException.isException(throwable, 2))
				{
					DialogBuilderMessage builderMessage = DialogBuilderFactory.getInstance().newDialogBuilderMessage(OrderBaseActivity.this);
					builderMessage.setMessage(R.string.session_expired);
					builderMessage.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER);
					builderMessage.setCancelable(false);
					builderMessage.addButton(R.string.button_okay, new OnClickListener()
					{
						@Override
						public void onClick(Dialog dialog)
						{
							cancelOrder(true);
							dialogSyncLoc.set(false);
							dialog.dismiss();
						}
					});
					builderMessage.create().show();
				}
				else if (Objects.traceContains(throwable, XTCIFulfillmentProcessor.PaymentFailedException.class))
				{
					DialogBuilderFactory.getInstance()
										.newDialogBuilderMessage(OrderBaseActivity.this)
										.setMessage(R.string.message_payment_failed_try_again)
										.addButton(TextRes.from(android.R.string.ok), dialog -> {
											dialogSyncLoc.set(true);
											dialog.dismiss();
										})
										.addButton(TextRes.from(android.R.string.cancel), dialog -> {
											cancelOrder(true);
											dialogSyncLoc.set(false);
											dialog.dismiss();
										})
										.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
										.setCancelable(false)
										.create()
										.show();
				}
				else if(XTCIException.isNetworkException(throwable)){
					// The two flags are set by the buttons but are not read on this path. Cancel
					// answers false and then opens the cancel confirmation, so the user is asked a
					// second time. Dismissal goes through onDismiss, which answers false and
					// cancels the active purchase without a prompt.
					final RefBoolean gotCancelled = new RefBoolean(false);
					final RefBoolean gotOkay = new RefBoolean(false);
					DefaultFutureManager.showExceptionDialog(OrderBaseActivity.this, throwable,
						new Runnable()
						{
							@Override
							public void run()
							{
								gotOkay.set(true);
								dialogSyncLoc.set(true);
							}
						},
						new Runnable()
						{
							@Override
							public void run()
							{
								gotCancelled.set(true);
								dialogSyncLoc.set(false);
								onCancelOrder();
							}
						},
						new Dialog.ListenerOnDismiss()
						{
							@Override
							public void onDismiss(Dialog dialog,
												  boolean consumed)
							{
								OrderBaseActivity.this.onDismiss(dialogSyncLoc);

							}
						});
				}
				else if (XTCIException.isException(throwable, 10))
				{
					// not retryable: cancel without asking
					cancelOrder(true);
					// No dialog is shown, so the blocked caller is released immediately with
					// false.
					dialogSyncLoc.set(false);
				}
				else if (Objects.traceContains(throwable, CertificateException.class))
				{

					// Unlike the other dialogs, this one keeps the orientation locked. Continue
					// answers true; the other button answers false and cancels without a prompt.
					DialogSSLFail
							.createSSLFailDialog(
									AbsApplicationCewe.getInstance(OrderBaseActivity.this).getCEWEModuleManager().getModule(CWMAnalytics.class).getAnalytics(),
									OrderBaseActivity.this,
									new OnClickListener()
									{
										@Override
										public void onClick(Dialog dialog)
										{
											dialogSyncLoc.set(true);
											dialog.dismiss();
										}
									},
									new OnClickListener()
									{
										@Override
										public void onClick(Dialog dialog)
										{
											dialogSyncLoc.set(false);
											dialog.dismiss();
											onCancelOrderWithoutDialog();
										}
									}
							)
							.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.KEEP_LOCKED)
							.setCancelable(false)
							.create()
							.show();
				}
				else if (Objects.traceContainsMessage(throwable, "No space left on device"))
				{
					Dlg.buildMessage(OrderBaseActivity.this)
					   .setMessage(R.string.not_enough_memory_general)
					   .addButtonOk(new OnClickListener()
					   {
						   @Override
						   public void onClick(Dialog dialog)
						   {
							   dialogSyncLoc.set(false);
							   dialog.dismiss();
							   onCancelOrderWithoutDialog();
						   }
					   })
					   .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
					   .setCancelable(false)
					   .create()
					   .show();
				}
				else
				{
					// A decoding failure gets the image-specific message only when nothing in its
					// own trace is a DSErr or IOException; otherwise it falls through to the
					// type-based matching below.
					DecodingException decodingEx = Lang.firstInTrace(throwable, DecodingException.class);
					if (decodingEx != null && !Lang.traceContains(decodingEx, DSErr.class, IOException.class))
					{
						showDecodingError(decodingEx.getImageName(), dialogSyncLoc);
					}
					else {

						// Lang.matchTrace dispatches on the exception types found in the
						// throwable's trace. Anything with no matching handler falls back to the
						// generic exception dialog in onOtherError.
						Lang.matchTrace(throwable,
								Lang.unmatched(err -> onOtherError(throwable, dialogSyncLoc)),
								Lang.is(ProductionEmojiEmbeddingFailedException.class, err -> {
									onProductionEmojiEmbeddingFailedException(err, dialogSyncLoc);
									return None.NIL;
								}),
								Lang.is(XTCIFulfillmentProcessor.FulfillmentException.class, err -> onFulfillmentException(throwable, dialogSyncLoc)),
								Lang.is(IOException.class, err -> {
									// An IOException is first offered to the datasource handler
									// through its cause. If that handler declines, for example for
									// ResourceNotFound, which shows its own message and returns
									// false, the error is logged and the order is cancelled with a
									// false answer.
									if (throwable.getCause() != null && handleDataSourceError(throwable.getCause(), dialogSyncLoc, true))
									{return None.NIL;}

									Log.e(getClass(), throwable);

									return onDismiss(dialogSyncLoc);
								}),
								Lang.is(DSErr.class, err -> {
									// Same fallback as the IOException case, but the cause is
									// always forwarded, even when it is null.
									if (handleDataSourceError(throwable.getCause(), dialogSyncLoc, true))
									{return None.NIL;	}

									Log.e(getClass(), throwable);

									return onDismiss(dialogSyncLoc);
								}),
								Lang.is(DecErr.class, DecErrType.DataSource, err -> {
							// Unlike the IOException and DSErr cases, this one passes the whole
							// throwable to the datasource handler, not its cause.
							if (handleDataSourceError(throwable, dialogSyncLoc, true))
							{return None.NIL;}

							err.print();
							onDismiss(dialogSyncLoc);
							return None.NIL;
						}),
								Lang.is(DecErr.class, DecErrType.Io, err -> {
									// dismissOnExit is true, so cancelling the internet dialog
									// also cancels the order instead of only answering false.
									showInternetDialog(throwable, dialogSyncLoc, true);
									return None.NIL;
								}),
								Lang.is(DecErr.class, err -> {
									// The pool is fetched on a background thread, then the error's
									// id is resolved to a readable name on the main thread. If the
									// id is absent or DS.get fails, imageName stays null and the
									// message has no name prefix.
									Forked.forkRunIgnoreInterrupt(() -> {
										DataSourcePool datasourcePool = AbsApplicationCewe.getDatasourcePool(OrderBaseActivity.this);
								main.runLater(() -> {

										String imageName = null;
										// resolve a readable name of the failing image, if possible
										if (err.getId().asNullable() != null) {
											Result<DTO, DSErr> getResult = DS.get(datasourcePool, err.getId().get());

											if (getResult.isOk()) {
												DTO dto = getResult.get();
												imageName = DS.getReadableName(dto);
											}
										}

										showDecodingError(imageName, dialogSyncLoc);

								});
									});
									return None.NIL;
								})
						);
					}
				}
			}
		});

		try
		{
			// Blocks the calling thread until some dialog path fills the future.
			boolean res = dialogSyncLoc.get();
			mDialogSyncLock = null;
			return res;
		}
		catch (Exception e)
		{
			// onDestroy fails the pending future with EvaluationException. In that case the
			// current event is queued again and true is returned, so a later frontend can handle
			// it. Any other failure is rethrown unchecked.
			if (e instanceof ExecutionException && e.getCause() instanceof EvaluationException)
			{
				try
				{
					getEventQueue().repeatCurrentEvent();
					return true;
				}
				catch (InterruptedException interruption)
				{
					return false;
				}
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shows an internet error depending on whether there was a user-button click
	 * @param throwable a network error
	 * @param retry a lock for dialog answer - can be interpreted differently depending of action onCancel
	 * @param dismissOnExit flag indicating whether retry should be escaped if cancelled
	 */
	private void showInternetDialog(Throwable throwable, SettableFuture<Boolean> retry, boolean dismissOnExit){
		// The flags let the dismiss listener tell a button press from a plain dismissal, so a
		// dismissal after Retry does not overwrite the true answer. retry may be null; every use
		// of it is guarded here, and onDismiss also checks for null.
		final RefBoolean gotCancelled = new RefBoolean(false);
		final RefBoolean gotOkay = new RefBoolean(false);
		DefaultFutureManager
				.getDialogErrorInternet(this,
										() -> {
											if (retry != null) {retry.set(true);}
											gotOkay.set(true);},
										() -> {
											gotCancelled.set(true);

											if (dismissOnExit) {
												onDismiss(retry);
											} else if (retry != null) {
												retry.set(false);
											}
										},
										throwable,
										(dialog, consumed) -> {
											if (!gotOkay.get() && !gotCancelled.get()) {
												if (dismissOnExit) {
													OrderBaseActivity.this.onDismiss(retry);
												} else {
													if (retry != null) {retry.set(false);}
												}
											}

										}, false)
				.show();
	}

	/**
	 * Standardized error handling for datasources
	 * @param throwable a throwable that may carry a DSErr in its trace
	 * @param retry a lock for dialog answer - can be interpreted differently depending of action onCancel
	 * @param dismissOnExit flag indicating whether retry should be escaped if cancelled
	 * @return boolean indicating whether the error was handled
	 */
	private boolean handleDataSourceError(Throwable throwable, SettableFuture<Boolean> retry, boolean dismissOnExit) {
		// Returns true when a dialog has taken over and will fill retry itself, and false when the
		// caller must still answer, as for ResourceNotFound and NoData, which only show a notice.
		// A failed match result also counts as not handled.
		Result<Boolean, Err> result = Lang.matchTrace(
				throwable,
				Lang.unmatched(err -> {
					onOtherError(throwable, retry);
					return Result.ok(true);
				}),
				Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, err -> {
					// The datasource id is taken from the error's entity id first and from its own
					// datasource field second. With neither, the generic exception dialog is used
					// instead of a login.
					String dataSourceId = null;
					if (err.getId().isPresent()) {
						dataSourceId = err.getId().get().getDataSourceId();
					} else if (err.getDataSourceId().isPresent()) {
						dataSourceId = err.getDataSourceId().get();
					}

					if (dataSourceId == null) {
						onOtherError(throwable, retry);
						return Result.ok(true);
					}

					loginToDataSource(dataSourceId, retry, dismissOnExit);

					return Result.ok(true);
				}),
				Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, err ->{
					showInternetDialog(throwable, retry, dismissOnExit);
					return Result.ok(true);
				}),
				Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, err ->{
					showInternetDialog(throwable, retry, dismissOnExit);
					return Result.ok(true);
				}),
				Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, err -> {
					DialogBuilderMessage builder = DialogBuilderFactory
							.getInstance()
							.newDialogBuilderMessage(this);
					// Quantity 1 selects the singular "file not found" text. The OK button only
					// closes the notice and does not touch retry.
					builder.setMessage(getResources().getQuantityString(R.plurals.pb_check_files_not_found, 1));
					builder.setCancelable(false);
					builder.addButton(R.string.button_okay, new OnClickListener()
					{
						@Override
						public void onClick(Dialog dialog)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
					return Result.ok(false);
				}),
				Lang.is(DSErr.class, DSErr.DSErrType.NoData, err -> {
					DialogBuilderMessage builder = DialogBuilderFactory
							.getInstance()
							.newDialogBuilderMessage(this);
					builder.setMessage(getResources().getQuantityString(R.plurals.pb_check_files_not_found, 1));
					builder.setCancelable(false);
					builder.addButton(R.string.button_okay, new OnClickListener()
					{
						@Override
						public void onClick(Dialog dialog)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
					return Result.ok(false);
				})
		);

		if (result.isOk()) {
			return result.get();
		}

		return false;
	}

	/**
	 * Logs in to a data source by getting the auth information from the source manager
	 * @param dataSourceId the target data source id
	 * @param retry a lock for dialog answer - can be interpreted differently depending of action onCancel
	 * @param dismissOnExit flag indicating whether retry should be escaped if the login is given up
	 */
	private void loginToDataSource(String dataSourceId, SettableFuture<Boolean> retry, boolean dismissOnExit) {

		// No known source for the id means no login can be tried, so false is answered at once.
		// retry must not be null on this path.
		final Optional<ISourceManager.ISource> maybeSource = SourceManager.get().guessSourceByDataSourceId(dataSourceId);

		if (!maybeSource.isPresent()) {
			retry.set(false);
			return;
		}

		// Logs in on a background thread until it succeeds or gives up. Success answers true and
		// returns. An interrupt stops the loop. Unmatched errors set doAgain and try again at
		// once. ChannelError shows the internet dialog and blocks on a separate future for the
		// user's choice.
		Task.create(Exec.inBackground(), () -> {
			final RefBoolean doAgain = new RefBoolean(true);

			do {
				Result loginResult = maybeSource.get()
						.login(new AuthContextProvider(OrderBaseActivity.this))
						.await();

				if (loginResult.isOk()) {
					retry.set(true);
					return Result.none();
				} else if (UtilDSError.isInterrupt((Err)loginResult.getErr())) {
					doAgain.set(false);
				} else {
					Lang.matchTrace((Err)loginResult.getErr(),
							Lang.unmatched(err -> {
								doAgain.set(true);
								return Result.none();
							}),
							Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, err -> {
								final SettableFuture<Boolean> tryAgainOrCancel = SettableFuture.create();
								Throwable asException = err.asException();
								// The dialog must be built on the main thread, while this
								// background task waits for the answer. dismissOnExit is false, so
								// cancelling only answers false and ends the loop. Example: a
								// ChannelError, then Retry, leaves doAgain true, and a second
								// successful login answers true.
								main.run(() -> handleDataSourceError(asException, tryAgainOrCancel, false));
								try {
									if (!tryAgainOrCancel.get()) {
										doAgain.set(false);
									}
								} catch (InterruptedException e) {
									doAgain.set(false);
								} catch (ExecutionException e) {
									// An ExecutionException leaves doAgain unchanged, so the login
									// is attempted again.
									e.printStackTrace();
								}
 								return Result.none();
							})
					);
				}

			} while (doAgain.get());

			// Reached only after giving up. dismissOnExit decides whether the order is also
			// cancelled or retry is just answered false.
			if (dismissOnExit) {
				onDismiss(retry);
			} else {
				if (retry != null) {
					retry.set(false);
				}
			}

			return Result.none();
		});
	}

	/**
	 * Allows to exit constructed dialog but as well awakens retry
	 * @param throwable cancelation cause
	 * @param retry lock that is awakened
	 * @return nil (to allow Match-Lambdas)
	 */
	private None onOtherError(Throwable throwable, final SettableFuture<Boolean> retry)
	{
		// These flags are written but not read in this method. OK answers true. Cancel answers
		// false and then picks a follow-up from the trace: DecErr and DSErr cancel without a
		// prompt, out-of-memory errors do nothing more, and anything else opens the cancel
		// confirmation.
		final RefBoolean gotCancelled = new RefBoolean(false);
		final RefBoolean gotOkay = new RefBoolean(false);
		DefaultFutureManager.showExceptionDialog(
				this,
				throwable,
				new Runnable()
				{
					@Override
					public void run()
					{
						gotOkay.set(true);
						retry.set(true);
					}
				},
				new Runnable()
				{
					@Override
					public void run()
					{
						gotCancelled.set(true);
						retry.set(false);

						Lang.matchTrace(throwable,
								Lang.unmatched(err -> {
									onCancelOrder();
									return Result.none();
								}),
								Lang.is(DecErr.class, err -> {
									onCancelOrderWithoutDialog();
									return Result.none();
								}),
								Lang.is(DSErr.class, err -> {
									onCancelOrderWithoutDialog();
									return Result.none();
								}),
								Lang.is(OutOfMemoryRuntimeException.class, err -> Result.none()),
								Lang.is(OutOfMemoryError.class, err -> Result.none())
						);
					}
				},
				new Dialog.ListenerOnDismiss()
				{
					@Override
					public void onDismiss(Dialog dialog, boolean consumed)
					{
						// Dismissing the dialog counts as giving up: onDismiss answers false and
						// cancels the order.
						OrderBaseActivity.this.onDismiss(retry);
					}
				});
		return None.NIL;
	}

	/**
	 * Allows to exit the currently visible dialog (on the highest level of the activity as the relevant
	 * dialogs are shown in the activity and not some nested on menu-level) and to awaken a thread waiting
	 * for this dialog to be completed
	 * @param retry observed variable describing a lock by some decision being made
	 * @return nil (to allow Match-Lambdas)
	 */
	private None onDismiss(SettableFuture<Boolean> retry)
	{
		// A null future is allowed, so callers with no pending decision can still use this to
		// cancel.
		if (retry != null)
		{
			retry.set(false);
		}

		// This blocks until an active purchase id has been set, because onCancelOrderWithoutDialog
		// reads it uninterruptibly.
		onCancelOrderWithoutDialog();

		return None.NIL;
	}

	/**
	 * Displays an error dialog that allows to cancel the order and tries awakening the runnable waiting
	 * for this dialog to be cancelled.
	 * @param throwable cancelation cause
	 * @param retry observed variable describing a lock by some decision being made
	 * @return nil (to allow Match-Lambdas)
	 */
	private None onFulfillmentException(Throwable throwable, final SettableFuture<Boolean> retry)
	{
		// The cast requires the throwable passed in to be the FulfillmentException itself, not
		// merely to wrap one.
		XTCIFulfillmentProcessor.FulfillmentException fulfillmentException =
				(XTCIFulfillmentProcessor.FulfillmentException)throwable;

		// A cancellation already under way needs no dialog; the caller is simply told not to
		// retry.
		if (fulfillmentException.isException(XTCIFulfillmentProcessor.FulfillmentCancellationException.class))
		{
			retry.set(false);
		}
		else
		{
			final RefBoolean gotCancelled = new RefBoolean(false);
			final RefBoolean gotOkay = new RefBoolean(false);
			DefaultFutureManager.showExceptionDialog(
					this,
					throwable,
					new Runnable()
					{
						@Override
						public void run()
						{
							gotOkay.set(true);
							retry.set(true);
						}
					},
					new Runnable()
					{
						@Override
						public void run()
						{
							// Cancel does not fill retry itself; the answer comes from the dismiss
							// listener through onDismiss.
							gotCancelled.set(true);

							onCancelOrderWithoutDialog();
						}
					},
					new Dialog.ListenerOnDismiss()
					{
						@Override
						public void onDismiss(Dialog dialog, boolean consumed)
						{
							OrderBaseActivity.this.onDismiss(retry);
						}
					});
		}

		return None.NIL;
	}

	/**
	 * Displays message regarding wrong emojis in text pages
	 * Has an option to redirect user to the project to correct
	 * @param e error
	 * @param retry observed variable describing a lock by some decision being made
	 */
	private void onProductionEmojiEmbeddingFailedException(ProductionEmojiEmbeddingFailedException e, SettableFuture<Boolean> retry)
	{
		RefBoolean gotCancelled = new RefBoolean(false);

		DialogBuilderMessage message = Dlg.buildMessage(this);
		message.setCancelable(false);
		// Going to the project force-cancels all purchases, answers false, records a
		// TextEmojiIssue for the failing area so the editor can show it, and then opens the
		// project through openWorkspaceProject.
		message.setMessage(R.string.pb_text_broken_emoji).addButton(R.string.check_goto_first_page, dialog -> {
			dialog.dismiss();
			cancelOrder(true);
			gotCancelled.set(true);
			retry.set(false);

			UtilProject.setPendingProjectIssues(this,
												Collections.singletonList(
														new TextEmojiIssue(e.getArea(),
																		   GroupCheck.getAreaPlanes(e.getArea()),
																		   e)));

			AbsCWMWorkspace workspaceModule =
							AbsApplicationCewe
									.getInstance(this)
									.getCEWEModuleManager()
									.getModule(AbsCWMWorkspace.class);
			openWorkspaceProject(workspaceModule.getWorkspace(), e.getProjectId());
		});
		message.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
			   .setOnDismissListener((dialog, consumed) -> {
				   if (!gotCancelled.get())
				   {
					   retry.set(false);
					   onDismiss(retry);
				   }
			   });
		message.create().show();
		// The analytics event is sent on a forked thread so that it cannot delay the dialog.
		Forked
				.forkRunIgnoreInterrupt(
						() -> AbsApplicationCewe.getAnalytics(this).eventIssue(IssueAction.EMOJI_ORDER));
	}

	/**
	 * Displays message about not-decodable images.
	 */
	private void showDecodingError(String imageName, SettableFuture<Boolean> doRetry){
		// With imageName "a.jpg" the text is "a.jpg: " followed by the decoding-error string; with
		// null it is the string alone.
		String message =
				(imageName != null ? imageName+": " : "") +
						this.getResources().getString(R.string.error_decoding_image);

		Dlg.buildMessage(this)
				.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
				.setMessage(message)
				.addButtonOk(new OnClickListener()
				{
					@Override
					public void onClick(Dialog dialog)
					{
						dialog.dismiss();

						// OK is the only choice: it answers false and cancels the active purchase
						// without a prompt.
						doRetry.set(false);
						onCancelOrderWithoutDialog();
					}
				})
				.create()
				.show();
	}

	/**
	 * Opens a project on error of type incorrect emoji
	 * @param workspace the workspace holding the project
	 * @param projectId the id of the project to open
	 */
	public void openWorkspaceProject(CWWorkspace workspace, String projectId)
	{
		throw new NotYetImplementedException();
	}

	/**
	 * Shows a dialog asking the user whether to cancel the order. If agreed the passed
	 * calls and an added method adjusted by the particular activity are executed.
	 *
	 * @return nil
	 */

	public None onCancelOrder()
	{
		// On confirmation the unconfirmed-order token is removed and the cancelSyncLocks hook
		// runs; no action is given for keeping the order. The None return lets this be used inside
		// match lambdas.
		onCancelOrder(() ->
					  {
						  UnconfirmedOrdersToken.removeUnconfirmed();
						  cancelSyncLocks();
					  }, null);
		return None.NIL;
	}

	/**
	 * Hook that runs after a confirmed cancel, so subclasses can release waits of their own.
	 */
	protected void cancelSyncLocks(){
		//empty for extended classes
	}

	/**
	 * Cancels an order but without any dialog and without retaining the order
	 * @return nil (to allow Match-Lambdas)
	 */
	public None onCancelOrderWithoutDialog()
	{
		try
		{
			// Cancels only the current active purchase id, not every active purchase as
			// cancelOrder does, and waits until that id is set. Errors are printed and swallowed,
			// so dialog callbacks that call this always continue.
			mFulfillmentEventQueue.getXTCIFulfillmentProcessor().cancel(mActivePurchaseId.getUninterruptibly(), true);
			UnconfirmedOrdersToken.removeUnconfirmed();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return None.NIL;
	}

	protected void delayOrderFinish(boolean enabled)
	{
		// Applies the delay flag to each purchase that is active right now; a purchase that starts
		// later is not affected.
		for (String activePurchase : mFulfillmentEventQueue.getXTCIFulfillmentProcessor().getActivePurchases())
		{
			mFulfillmentEventQueue.getXTCIFulfillmentProcessor().setDelayOrderFinishOf(activePurchase, enabled);
		}
	}

	/**
	 * Shows a dialog asking the user whether to cancel the order. If agreed the passed runnable is executed.
	 *
	 * @param onCancelConfirmed called when the user confirms cancelling the order
	 * @param onKeepOrder       called when the user does not want to cancel the order
	 */

	private void onCancelOrder(Runnable onCancelConfirmed, final Runnable onKeepOrder)
	{
		// Turning on the finish delay before the prompt appears keeps an order from completing
		// while the user is still deciding; the dismiss listener turns it off again.
		mChangeActivity.reset();

		delayOrderFinish(true);

		mDialogCancel = Dlg.buildMessage(this)
						   .setMessage(R.string.fulfillment_msg_cancel)
						   .addButton(TextRes.from(R.string.cancel), dialog -> {
							   // Force-cancels every active purchase. The finally block runs
							   // onCancelConfirmed even if cancelling throws, so the unconfirmed
							   // token and sync locks are still cleaned up.
							   try
							   {
								   for (String activePurchase :
										   mFulfillmentEventQueue.getXTCIFulfillmentProcessor().getActivePurchases())
								   {
									   mFulfillmentEventQueue.getXTCIFulfillmentProcessor()
															 .cancel(activePurchase, true);
								   }
							   }
							   catch (Exception e)
							   {
								   e.printStackTrace();
							   }
							   finally
							   {
								   if (onCancelConfirmed != null)
								   {
									   onCancelConfirmed.run();
								   }
							   }
							   dialog.dismiss();
							   mChangeActivity.set(false);
						   }).addButton(TextRes.from(R.string.dialog_result_btn), dialog -> {
								dialog.dismiss();

								if (onKeepOrder != null)
								{
									onKeepOrder.run();
								}

								mChangeActivity.set(true);
							}
						  )
						   .freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER)
						   .setOnDismissListener((dialog, consumed) -> delayOrderFinish(false))
						   .setCancelable(false)
						   .create();

		mDialogCancel.show();
	}

	@Override
	public boolean disableDuplicateCheck(Throwable throwable)
	{
		// Returns true when the user chooses to order again despite a duplicate, and false to
		// stop. An open cancel prompt is closed first so the two dialogs do not overlap.
		LoggerFactory.getLogger(getClass()).error("got duplicate check error", throwable);
		final SettableFuture<Boolean> dialogSyncLoc = SettableFuture.create();
		mDialogSyncLock = dialogSyncLoc;

		if (mDialogCancel != null && mDialogCancel.isShowing())
		{
			mDialogCancel.dismiss();
		}

		post(() -> {
			// Any error other than code 10 gets no dialog and answers false straight away.
			if (XTCIException.isException(throwable, 10))
			{
				DialogBuilderContent contentDuplicateOrder =
						DialogBuilderFactory.getInstance().newDialogBuilderContent(this);
				contentDuplicateOrder.setSizeSpec(
						DialogBuilderContent.SizeSpecDlg.contentMaxWidth(UIProperties.dipToPix(600)));
				// The response may be null; then the message holds only the cancel text and no
				// earlier project can be matched.
				OrderDeclarationResponse response =
						(OrderDeclarationResponse)XTCIException.getResponseFromThrowable(throwable,
																						 10);

				StringBuilder stringBuilder = new StringBuilder();

				stringBuilder.append(getString(R.string.fulfillment_msg_cancel));

				if (response != null)
				{
					// Adds the earlier order's time, shown only as HH:mm by getFormattedDate, and
					// its order id.
					stringBuilder.append("\n\n")
								 .append(getString(R.string.fulfillment_msg_duplicate_order,
												   getFormattedDate(response.getContent()
																			.getPreviousOrderTimeStamp()
																			.getValue()),
												   response.getContent().getPreviousOrderId()));
				}

				Id previousOrderProjectId = null;

				Result<List<DTO>, DSErr> result = DS.list(AbsApplicationCewe.getInstance(this).getCEWEModuleManager().getModule(AbsCWMWorkspace.class).getWorkspace().getIndex().get(), DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()));

				// The whole workspace index is listed; assertOk throws if the listing failed.
				result.assertOk();
				List<DTO> projectsInIndex = result.get();

				for (DTO currentDTO : projectsInIndex)
				{
					DTOrderInformation.CWOrderInformations infomations =
							currentDTO.get(DTOrderInformation.class, null);
					if (infomations != null && response != null)
					{
						for (DTOrderInformation.CWOrderInfomation info : infomations.getOrderInformations())
						{
							// A project matches only when both the timestamp and the order id are
							// equal. If several match, the last one in the index wins.
							if (info.getTimestamp()
									.equals(response.getContent()
													.getPreviousOrderTimeStamp()
													.getValue()) && info.getOrderId()
																   .equals(response.getContent()
																				   .getPreviousOrderId()
																				   .getValue()))
							{
								previousOrderProjectId = currentDTO.get(DTId.class, null);
							}
						}
					}
				}

				LinearLayout linearLayout = new LinearLayout(this);
				int padding = UIProperties.dipToPix(10);
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				TextView textView = new TextView(this);
				textView.setPadding(padding, padding, padding, padding);
				textView.setText(stringBuilder.toString());
				textView.setTextSize(18f);

				linearLayout.addView(textView);

				if (previousOrderProjectId != null)
				{
					linearLayout.addView(getProjectLayout(previousOrderProjectId));
				}

				contentDuplicateOrder.setContent(linearLayout);

				contentDuplicateOrder.setCancelable(false);
				// Cancel answers false. The reorder button answers true and logs a REORDER
				// analytics event.
				contentDuplicateOrder.addButton(TextRes.from(getString(R.string.cancel)), new OnClickListener()
				{
					@Override
					public void onClick(Dialog dialog)
					{
						dialogSyncLoc.set(false);
						dialog.dismiss();
					}
				});
				contentDuplicateOrder.addButton(TextRes.from(getString(R.string.dialog_result_btn)),
												new OnClickListener()
												{
													@Override
													public void onClick(Dialog dialog)
													{
														dialogSyncLoc.set(true);
														dialog.dismiss();
														AbsApplicationCewe
																		   .getInstance(OrderBaseActivity.this)
																		   .getCEWEModuleManager()
																		   .getModule(CWMAnalytics.class).getAnalytics()
																										  .eventProject(
																												  ProjectAction.REORDER);
													}
												});

				contentDuplicateOrder.freezeOrientation(DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER);

				contentDuplicateOrder.create().show();
			}
			else
			{
				dialogSyncLoc.set(false);
			}
		});

		try
		{
			// Same wait and destroy handling as in retryAgain: a failure caused by onDestroy
			// repeats the current event and returns true.
			boolean res = dialogSyncLoc.get();
			mDialogSyncLock = null;
			return res;
		}
		catch (Exception e)
		{
			if (e instanceof ExecutionException && e.getCause() instanceof EvaluationException)
			{
				try
				{
					getEventQueue().repeatCurrentEvent();
					return true;
				}
				catch (InterruptedException interruption)
				{
					return false;
				}
			}
			throw new RuntimeException(e);
		}
	}

	private LinearLayout getProjectLayout(Id id)
	{
		LinearLayout layout = null;
		int padding = UIProperties.dipToPix(10);

		String description = "";
		ViewOrderProject viewOrderProject = null;
		ViewImage2 viewTeaser = null;

		// The project is loaded by the last segment of the index id, and get requires that load to
		// succeed. The teaser id points into the project's extra-image folder.
		CWProject cwProject = AbsApplicationCewe.getInstance(this).getCEWEModuleManager().getModule(AbsCWMWorkspace.class).getWorkspace().load(id.getLastSegment()).get();

		DataSourcePool pool = DataSourcePool.create(cwProject.getData());
		Id teaserId = Id.create(cwProject.getData().getId(), Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID));

		try
		{
			// A missing entity leaves the description empty rather than failing the preview.
			description = createDescriptionOther(cwProject);
		}
		catch (EntityNotFoundException e)
		{
		}

		viewOrderProject = new ViewOrderProject(this);
		viewOrderProject.setShowQuantity(false);

		ModelProject modelProject = new ModelProject();
		modelProject.setTitle(cwProject.getDisplayName());
		modelProject.setDescription(description);

		viewOrderProject.setModel(modelProject);
		viewOrderProject.setPadding(padding, padding, padding, padding);

		viewTeaser = new ViewImage2(this);
		viewTeaser.setImageAsync(pool, teaserId);

		layout = new LinearLayout(this);

		layout.setPadding(0, 0, 0, UIProperties.GetMarginMin());
		// In landscape the teaser sits at a fixed 100dp height next to the project text; in
		// portrait both are stacked at full width.
		if (UtilOrientation.isDeviceInLandscapeMode(this))
		{
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			layout.addView(viewTeaser, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																	 UIProperties.dipToPix(100)));
			// A width of 1 with weight 1 lets the project view fill the rest of the row after the
			// teaser.
			layout.addView(viewOrderProject, new LinearLayout.LayoutParams(1,
																		   ViewGroup.LayoutParams.WRAP_CONTENT,
																		   1));
		}
		else
		{
			layout.setOrientation(LinearLayout.VERTICAL);

			layout.addView(viewTeaser, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																	 ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(viewOrderProject, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																		   ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		return layout;
	}

	private String createDescriptionOther(CWProject<?> project) throws EntityNotFoundException
	{

		StringBuilder stringBuilder = new StringBuilder();

		CWResources factory =
				AbsApplicationCewe.getInstance(this).getCEWEModuleManager().getModule(
						CWMResources.class).getFactory();
		// only the first article is described
		for (int articleId : project.getArticleIds())
		{
			String name = factory.getArticleProvider().getName(articleId);
			boolean isArticle = factory.getArticleProvider().hasArticle(articleId);
			boolean isAddon = factory.getArticleProvider().hasAddon(articleId);

			if (!isAddon && !isArticle)
			{
				throw new InternalError("you have to check and repair using cartmanager.scrubForCalculation");
			}
			else if (isArticle && isAddon)
			{
				throw new InternalError(articleId + " is article AND addon at the same time");
			}
			else
			{
				stringBuilder.append(name).append("\n");
				break;
			}
		}

		return stringBuilder.toString();
	}

	private String getFormattedDate(String orderDate)
	{
		// The input is parsed as CET and printed in the device's default zone, keeping only hour
		// and minute. Outside daylight saving, a time part of 14:30:00 prints as 13:30 on a device
		// set to UTC. Unparseable input returns null.
		SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat outDateFormat = new SimpleDateFormat("HH:mm");
		inDateFormat.setTimeZone(TimeZone.getTimeZone("CET"));

		try
		{
			Date date = inDateFormat.parse(orderDate);
			Date newDate = new Date(date.getTime());

			return outDateFormat.format(newDate);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	@Override
	public void onPurchaseCanceled(String purchaseId, boolean cancelForServer, Throwable reason)
	{
		// Stays on this screen while the processor still reports active purchases. Once none
		// remain, or the wait for init is interrupted, goBackToConfirmation closes the activity.
		mCanceledPurchases.add(purchaseId);

		try
		{
			//Current order has more purchases to process: stay in order activity
			if (getFulfillmentProcessor().getActivePurchases().size() > 0)
			{
				return;
			}
		}
		catch (InterruptedException e)
		{
			//UIEvents canceled --> return to confirmation activity anyway
		}

		//No active purchases left: cancel order process
		LoggerFactory.getLogger(OrderBaseActivity.class)
					 .info("Received cancellation. Going back to former activity");
		goBackToConfirmation();
	}

	@Override
	public SessionEndReason getSessionEndReason()
	{
		// Logs under OrderPreparationActivity's logger name and returns BLANK in every case.
		LoggerFactory.getLogger(OrderPreparationActivity.class).info("Trying to get SessionEndReason");
		return SessionEndReason.BLANK;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Waits for init, then detaches this frontend. Failing the pending dialog future
			// releases a thread blocked in retryAgain or disableDuplicateCheck, which then repeats
			// the current event.
			getEventQueue().setFrontend(this, null);
			if (mDialogSyncLock != null)
			{
				mDialogSyncLock.setException(new EvaluationException("Dialog was destroyed"));
			}
		}
		catch (InterruptedException e)
		{
			//event queue empty --> just go ahead
		}
	}
}
