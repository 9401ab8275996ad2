/*
 * Shows progress and error dialogs for futures and maps failures to user-facing dialogs. prepare
 * wraps a Future in a builder whose callback schedules a progress dialog in onAttached, tracks it
 * in a weak-reference list, and closes it on success, cancellation or an intercepted error. On
 * failure, the callback passes the throwable to showExceptionDialog. showExceptionDialog sorts the
 * throwable by XTCI error code, by network exceptions found in its trace, by login failures, by
 * out-of-memory errors and by data-source error types, and picks the matching dialog or a crash
 * report. The controller must be set before any callback or dismiss runs, because the context and
 * the delayed posting both go through it.
 */
package de.brilaro.cewe.applib.core.ui.views.future;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.brilaro.wdg.DecErr;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.error.ErrorBroadcast;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.ViewErrorInternet;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderFailedException;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.project.ProjectCheckLog;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.error.OAuth2Exception;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIKeyaccount;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.io.TimeoutException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.OutOfMemoryRuntimeException;
import de.brilaro.core.mbus.MessageBusFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.services.Services;

/**
 * UICtrl is the controller type; it supplies the Context for every instance-built dialog and the
 * queue used to post and cancel the delayed progress display.
 */
public class DefaultFutureManager<UICtrl extends UIController<?>> implements FutureManager
{
   /**
    * Weak references to every progress dialog shown by prepare's callbacks, so dismiss can close
    * them without keeping dead dialogs reachable. Every read and write synchronizes on the list
    * itself.
    */
   private List<WeakReference<Dialog>> mDialogTrackingList = new ArrayList<>();
   private Logger                      mLogger             = LoggerFactory.getLogger(DefaultFutureManager.class);

   /**
    * Leaves mController null, so setUIController must run before prepare's callbacks fire;
    * otherwise getContext, postDelayed and removeCallbacks throw NullPointerException.
    */
   public DefaultFutureManager() {}

   private UICtrl mController;

   public DefaultFutureManager(UICtrl controller)
   {
      setUIController(controller);
   }

   public void setUIController(UICtrl controller)
   {
      this.mController = controller;
   }

   /**
    * Each dialog built by the instance callbacks gets its context here, so this depends on
    * mController having been set.
    */
   private Context getContext()
   {
      return mController.getContext();
   }

   /**
    * Each call creates a fresh anonymous callback with its own per-future state: the shown
    * progress dialog and the builder received in onAttached. The builder drives the callbacks.
    * onAttached schedules the progress dialog, and each terminal callback (success, failure,
    * cancel, intercept) closes it through closeDlg.
    */
   @Override
   public <V> FutureEnvironmentBuilder<V> prepare(Future<V> future)
   {
      return new MyEnvironmentBuilder<>(future, new FutureManagerCallback<V>()
      {
         // Stays null until the show runnable actually runs, so a future that ends before the
         // delay elapses only has its pending runnable removed and no dialog is ever shown.
         Dialog                      mDlgProgress;
         FutureEnvironmentBuilder<V> mBuilder;
         // Gates the error dialog in onFailure; when false, failures are silently ignored by this
         // callback, including the progress dialog staying open.
         private boolean mDoErrorHandling = true;

         @Override
         public void onSuccess(V result)
         {
            closeDlg();
         }

         @Override
         public void onFailure(Throwable e)
         {
            // The progress dialog is closed before the error dialog appears. The builder's
            // try-again and cancel tasks become the retry and cancel actions, and no dismiss
            // listener is passed.
            if (mDoErrorHandling)
            {
               mLogger.warn("got unhandled error", e);
               closeDlg();
               showExceptionDialog(getContext(), e, mBuilder.getFutureFailedTryAgainTask(), mBuilder.getFutureFailedCancelTask(), null);
            }
         }

         @Override
         public void onAttached(final FutureEnvironmentBuilder<V> builder)
         {
            // The builder is stored first, because the show runnable and onFailure later read the
            // future and the failure tasks from mBuilder, not from the parameter.
            mBuilder = builder;
            builder.backtrace();
            // The message object is either a string resource id, resolved through the context, or
            // a String used as is; any other type makes the cast throw ClassCastException, while
            // null passes through as a null message.
            Object msg = builder.getMessageObject();

            String strMsg;
            if (msg instanceof Integer)
            {
               strMsg = getContext().getString((Integer) msg);
            }
            else
            {
               strMsg = (String) msg;
            }

            DialogBuilderFactory.getInstance()
                                .newDialogBuilderProgress(getContext()).setCancelable(builder.isCancelable());
            // mRunShowDlg is one outer field shared by every prepared future. An earlier pending
            // show is removed from the controller's queue before being replaced, so only the
            // latest onAttached keeps a scheduled progress dialog.
            if (mRunShowDlg != null)
            {
               mController.removeCallbacks(mRunShowDlg);
            }
            mRunShowDlg = new Runnable()
            {
               @Override
               public void run()
               {
                  // The cancelable flag picks the task type, the dialog is bound to the builder's
                  // future, and the last argument is the negation of hasProgress.
                  mDlgProgress = Dlg.showFuture(getContext(), Optional.some(strMsg),
                          builder.isCancelable() ? ViewProgressTaskList.TaskType.CANCELABLE : ViewProgressTaskList.TaskType.NOT_CANCELABLE,
                          mBuilder.getFuture(),!builder.hasProgress());
                  mDlgProgress.show();
                  // Registering the dialog lets the outer dismiss close it even if this callback
                  // never reaches closeDlg.
                  synchronized (mDialogTrackingList)
                  {
                     mDialogTrackingList.add(new WeakReference<>(mDlgProgress));
                  }
                  // Clearing the field marks that nothing is pending, so a later closeDlg or
                  // dismiss skips removeCallbacks.
                  mRunShowDlg = null;
               }
            };
            // shortcut task in case we execute in the right thread and returned immediately
            if (builder.getProgressDelay() == 0)
            {
               // Only a zero delay on the Android main thread shows the dialog synchronously and
               // returns. A zero delay on another thread, or any positive delay, goes through
               // postDelayed. For example, a delay of 500 posts the runnable to run 500 later,
               // unless closeDlg removes it first.
               if (Thread.currentThread().equals(Looper.getMainLooper().getThread()))
               {
                  mRunShowDlg.run();
                  return;
               }
            }
            mController.postDelayed(mRunShowDlg, builder.getProgressDelay());
         }

         @Override
         public void onCancelled(V result)
         {
            closeDlg();
         }

         // Intercepted errors are logged and the progress dialog is closed, but unlike onFailure
         // no error dialog is shown.
         @Override
         public void onErrorIntercepted(Throwable throwable)
         {
            mLogger.warn("got intercepted error", throwable);
            closeDlg();
         }

         // Progress values are not forwarded by this callback; the progress dialog receives the
         // future itself in showFuture.
         @Override
         public void onProgress(Object progress)
         {

         }

         // First dismisses a shown dialog and drops its tracking entry by identity. Entries whose
         // dialog was already collected stay in the list until the outer dismiss clears it. Then a
         // still-pending show runnable is cancelled, so no dialog pops up after the future has
         // ended.
         private void closeDlg()
         {
            if (mDlgProgress != null)
            {
               mDlgProgress.dismiss();
               synchronized (mDialogTrackingList)
               {
                  // An index loop is used because an element is removed during the scan; the break
                  // right after the removal keeps the index from running past the shrunken list.
                  for (int i = 0; i < mDialogTrackingList.size(); i++)
                  {
                     Dialog dlg = mDialogTrackingList.get(i).get();
                     if (dlg == mDlgProgress)
                     {
                        mDialogTrackingList.remove(i);
                        break;
                     }
                  }
               }
               mDlgProgress = null;
            }
            if (mRunShowDlg != null)
            {
               mController.removeCallbacks(mRunShowDlg);
               mRunShowDlg = null;
            }
         }
      });
   }

   /**
    * Pending show runnable of the most recent onAttached whose dialog has not appeared yet; null
    * once it has run or been cancelled.
    */
   private Runnable mRunShowDlg;

   /**
    * Cancels any pending show, then dismisses every still-reachable tracked dialog and empties the
    * list. The per-future callbacks keep their own mDlgProgress, so a later closeDlg dismisses
    * that dialog again and searches an empty list.
    */
   @Override
   public void dismiss()
   {


      if (mRunShowDlg != null)
      {
         mController.removeCallbacks(mRunShowDlg);
      }
      mRunShowDlg = null;
      synchronized (mDialogTrackingList)
      {
         for (WeakReference<Dialog> dialogWeakReference : mDialogTrackingList)
         {
            Dialog dialog = dialogWeakReference.get();
            if (dialog != null)
            {
               dialog.dismiss();
            }
         }
         mDialogTrackingList.clear();
      }
   }

   public UIController getController()
   {
      return mController;
   }

   /**
    * Probes connectivity with a real load-balancing request built from test server and client
    * data; any XTCIException counts as no network. The call blocks, and showExceptionDialog only
    * invokes it inside Forked.forkRun.
    */
   private static boolean isNetworkAvailable()
   {
      try
      {
         XTCIImpl xtci = new XTCIImpl();
         xtci.getLoadBalancingServer(XTCIServerData.createTest(), XTCIClientData.createTest(XTCIKeyaccount.DE_MC));

      }
      catch (XTCIException e)
      {
         e.printStackTrace();
         return false;
      }

      return true;
   }

   /**
    * Opens the system app-details settings screen for this package; the context must be able to
    * start an activity.
    */
   public static void showPermissions(Context context)
   {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", context.getPackageName(), null);
      intent.setData(uri);
      context.startActivity(intent);
   }

   /**
    * Converts the Err to its exception form and delegates with crash dialogs allowed.
    */
   public static Dialog showExceptionDialog(final Context context, Err<?> e, Runnable runOnRetry, final Runnable cancel, final Dialog.ListenerOnDismiss dismiss)
   {
      return showExceptionDialog(context, e.asException(), runOnRetry, cancel, dismiss);
   }

   public static Dialog showExceptionDialog(final Context context, Throwable e, Runnable runOnRetry, final Runnable cancel, final Dialog.ListenerOnDismiss dismiss)
   {
      return showExceptionDialog(context, true, e, runOnRetry, cancel, dismiss);
   }

   /**
    * Branches are tried top to bottom and the first returning one wins; without a UIController for
    * the context, IllegalStateException is thrown before any check. The return can be null: after
    * the asynchronous -10012 and data-source login paths, or when crash dialogs are disallowed. A
    * crash report returns a do-nothing placeholder dialog.
    */
   public static Dialog showExceptionDialog(final Context context, boolean allowCrashDlg, Throwable e, Runnable runOnRetry, final Runnable cancel, final Dialog.ListenerOnDismiss dismiss)
   {

      final UIController controller = UIController.getInstance(context);

      if (controller == null)
      {
         throw new IllegalStateException("Controller can't be null here!");
      }
      // For XTCI error -10012 the answer is not known synchronously. The probe runs on a forked
      // thread, and its outcome comes back to the main thread through main.runNow. A working
      // network gets a non-cancelable hint whose okay button runs cancel; no network gets the
      // internet dialog. The caller receives null, so it cannot reach this dialog through the
      // return value.
      if (XTCIException.isException(e, -10012))
      {
         Forked.forkRun(() -> {
            boolean isNetworkAvailable = isNetworkAvailable();
            main.runNow(() -> {
               if (isNetworkAvailable)
               {
                  DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
                  builder.setTitle(TextRes.from(R.string.message_title_hint));
                  builder.setMessage(TextRes.from(R.string.message_ssl_error));
                  builder.setCancelable(false);
                  builder.addButton(TextRes.from(R.string.button_okay), new OnClickListener()
                  {
                     @Override
                     public void onClick(Dialog dialog)
                     {
                        dialog.dismiss();
                        if (cancel != null)
                        {
                           cancel.run();
                        }
                     }
                  });
                  DialogMessage dialog = builder.create().show();
                  dialog.setOnDismissListener(dismiss);
                  // The error text is published on the standard broadcasting bus, as the other
                  // error dialogs in this class do when built.
                  MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(e.toString());
               }
               else
               {
                  showInternetDialog(context, runOnRetry, cancel, dismiss, e);
               }
            });
         });


         return null;
      }
      else if (XTCIException.isNetworkException(e)
              || Objects.traceContains(e, UnknownHostException.class)
              || Objects.traceContains(e, "java.net.ProtocolException")
              || Objects.traceContains(e, ConnectException.class)
              || Objects.traceContainsMessage(e, "BufferedInputStream is closed")
              || Objects.traceContainsMessage(e, "unexpected end of stream")
              || Objects.traceContains(e, SocketException.class)
              || Objects.traceContains(e, "java.net.SocketTimeoutException")
              || Objects.traceContains(e, "org.xml.sax.SAXParseException")
              || Objects.traceContains(e, SSLHandshakeException.class)
              || Objects.traceContains(e, SSLException.class)
              || (Objects.traceContains(e, TimeoutException.class) && Objects.traceContainsMessage(e, "XTCIImpl"))
              || (Objects.traceContains(e, java.util.concurrent.TimeoutException.class) && Objects.traceContainsMessage(e, "ImplClientEngineURLConnection"))
              || (Objects.traceContains(e, InterruptedIOException.class) && Objects.traceContainsMessage(e, "ImplClientEngineURLConnection"))
      )
      {
         return showInternetDialog(context, runOnRetry, cancel, dismiss, e);
      }
      else if (XTCIException.isException(e, 1005))
      {
         return getDialogForMaintenance(context, runOnRetry, e, cancel, dismiss).show();
      }
      else if (XTCIException.isException(e, 1))
      {
         CWResources resources = controller.getCEWE().getModule(CWMResources.class).getFactory();
         String keyAccountName = "";
         if (resources != null)
         {
            try
            {
               keyAccountName = resources.getServiceProvider().getKeyaccountName();
            }
            catch (Exception e1)
            {
               e1.printStackTrace();
            }
         }

         DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context).setTitle(TextRes.from(R.string.say_error));
         String text = context.getString(R.string.error_partner_disabled, keyAccountName);
         builder.setMessage(text);
         builder.addButton(TextRes.from(R.string.button_next), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
               controller.restartModules();
               dialog.dismiss();
            }
         });
         Dialog dialog = builder.create().show();
         dialog.setOnDismissListener(dismiss);
         return dialog;
      }
      else if (OAuth2Exception.isAuthenticationDenied(e)
              || XTCIException.isException(e, 2, 93)
              || (e.getMessage() != null) && e.getMessage().contains("INVALID_EMAIL") || e.getMessage() != null && e.getMessage().contains("INVALID_PASSWORD")
      )
      {
         // When partner name and country resolve, they fill the first and second placeholders of
         // the message; otherwise the plain message without them is used.
         Result<Pair<String, String>, ?> partnerInfo = UtilPartnerSelection.getPartnerNameAndCountry(context);
         String errorMsg;
         if (partnerInfo.isOk())
         {
            errorMsg = context.getString(R.string.form_login_user_password_invalid_new, partnerInfo.get().first, partnerInfo.get().second);
         }
         else
         {
            errorMsg = context.getString(R.string.form_login_user_password_invalid);
         }
         return Dlg.buildMessage(context).setMessage(errorMsg).addButton(R.string.button_okay, Dialog::dismiss).setOnDismissListener(dismiss).create().show();
      }
      else if (Lang.traceContains(e, EmojiCompatProviderFailedException.class))
      {

         int fontprovider = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
         int libversion = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
         int clientversion = GoogleApiAvailability.getInstance().getClientVersion(context);
         int servicesapk = GoogleApiAvailability.getInstance().getApkVersion(context);
         LoggerFactory.getLogger(DefaultFutureManager.class).error("failed loading emoji font. play-services status: " + fontprovider + " libVersion: " + libversion + " clientVersion: " + clientversion + " apkVersion: " + servicesapk, e);


         if (fontprovider != ConnectionResult.SUCCESS)
         {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(UtilsAndroid.contextToActivity(context));
         }

      }

      // This is a separate if, not part of the else-if chain, so it sees the emoji case and every
      // throwable that no earlier branch returned for. The okay button runs cancel before
      // dismissing.
      if (Lang.traceContains(e, OutOfMemoryRuntimeException.class, OutOfMemoryError.class))
      {
         MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(e.toString());

         DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context).setTitle(TextRes.from(R.string.say_error));
         builder.setMessage(TextRes.from(R.string.out_of_memory));
         builder.addButton(TextRes.from(R.string.button_okay), (dialog) ->
         {
            if (cancel != null)
            {
               cancel.run();
            }
            dialog.dismiss();
         });
         Dialog dialog = builder.create().show();
         dialog.setOnDismissListener(dismiss);
         return dialog;
      }

      // The unmatched handler yields the crash dialog, or runs cancel when crash dialogs are
      // disallowed. ServiceUnavailable reuses the internet dialog, and ResourceLocked is logged
      // and gets the locked-repository dialog with the caller's retry.
      return Lang.matchTrace(e,
              Lang.unmatched((unmatched) -> getCrashDialogIfAllowed(context, allowCrashDlg, e, cancel, dismiss)),
              Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, err ->
                      showInternetDialog(context, runOnRetry, cancel, dismiss, e)),
              Lang.is(DSErr.class, DSErr.DSErrType.ResourceLocked, err ->
              {
                 Dialog dlg;
                 LoggerFactory.getLogger(DefaultFutureManager.class).error("ResourceLocked!", e);
                 dlg = getDialogForLockedRepository(context, e, cancel, dismiss, runOnRetry).show();

                 return dlg;
              }),
              Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, err ->
              {
                 // The data source id comes from the error's id if present, else from its own
                 // data-source id. Without either, or without a source the SourceManager can
                 // guess, the crash path is used instead.
                 String dataSourceId = null;
                 if (err.getId().isPresent())
                 {
                    dataSourceId = err.getId().get().getDataSourceId();
                 }
                 else if (err.getDataSourceId().isPresent())
                 {
                    dataSourceId = err.getDataSourceId().get();
                 }

                 if (dataSourceId == null)
                 {
                    return getCrashDialogIfAllowed(context, allowCrashDlg, e, cancel, dismiss);
                 }

                 Optional<ISourceManager.ISource> sourceByDataSource = SourceManager.get().guessSourceByDataSourceId(dataSourceId);
                 if (!sourceByDataSource.isPresent())
                 {
                    return getCrashDialogIfAllowed(context, allowCrashDlg, e, cancel, dismiss);
                 }

                 // Login is awaited inside a background task, so the main thread is not blocked.
                 // The caller's dismiss listener then gets a null dialog with cancelled false on
                 // success and true on failure. The method returns null at once and does not keep
                 // the task.
                 Task.create(Exec.inBackground(), () ->
                 {
                    Result loginOrNot = sourceByDataSource.get().login(controller).await();
                    if (loginOrNot.isOk())
                    {
                       if (dismiss != null)
                       {
                          dismiss.onDismiss(null, false);
                       }
                       return Result.none();
                    }
                    else
                    {
                       if (dismiss != null)
                       {
                          dismiss.onDismiss(null, true);
                       }
                       return Result.err(loginOrNot.getErr());
                    }
                 });

                 return null;
              }),
              Lang.is(DecErr.class, (err) -> {
                 // Image decoding errors get a message dialog with a single okay button.
                 return Dlg.buildMessage(context).setMessage(R.string.error_decoding_image).addButtonOk(Dialog::dismiss).setOnDismissListener(dismiss).create().show();
              })

      );
   }

   /**
    * When crash dialogs are not allowed, the caller's cancel runs instead and null is returned, so
    * callers must accept a null dialog.
    */
   private static Dialog getCrashDialogIfAllowed(Context context, boolean allowCrashDlg, Throwable e, Runnable cancel, Dialog.ListenerOnDismiss dismiss)
   {
      if (allowCrashDlg)
      {
         return showCrashDialog(context, e, dismiss);
      }
      else
      {
         if (cancel != null)
         {
            cancel.run();
         }
         return null;
      }
   }

   /**
    * Returns the dialog unshown; callers call show themselves. The retry button appears only
    * with a retry task, otherwise a single okay button.
    */
   public static Dialog getDialogForLockedRepository(Context context, Throwable e, final Runnable cancel, final Dialog.ListenerOnDismiss dismiss, final Runnable retryTask)
   {
      // The error is broadcast when the dialog is built, not when it is shown.
      MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(e.toString());
      DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
      builder.setMessage(TextRes.from(R.string.repository_locked));
      builder.setCancelable(false);
      if (retryTask != null)
      {
         builder.addButton(TextRes.from(R.string.retry), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
         dialog.dismiss();
         retryTask.run();
            }
         });
      }
      else
      {
         builder.addButton(TextRes.from(R.string.button_okay), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
         dialog.dismiss();
            }
         });
      }
      Dialog dialog = builder.create();
      // cancel runs only when the dismissal reports cancelled; the caller's listener always
      // receives the dismissal after that.
      dialog.setOnDismissListener((dismissedDialog, cancelled) -> {
         if (cancelled && cancel != null)
         {
            cancel.run();
         }
         if (dismiss != null)
         {
            dismiss.onDismiss(dismissedDialog, cancelled);
         }
      });
      return dialog;
   }

   /**
    * Builds and immediately shows the internet dialog, never with the to-start-screen button.
    */
   private static Dialog showInternetDialog(final Context context, Runnable runOnRetry, final Runnable cancel, final Dialog.ListenerOnDismiss dismiss, Throwable e)
   {
      return getDialogErrorInternet(context, runOnRetry, cancel, e, dismiss, false).show();
   }

   /**
    * Runs once the crash report is submitted: the caller's dismiss listener, if any, is told with
    * a null dialog and cancelled false.
    */
   static void notifyDismissAfterCrashSubmission(Dialog.ListenerOnDismiss dismiss, Result res)
   {
      if (dismiss != null)
      {
         dismiss.onDismiss(null, false);
      }
   }

   /**
    * The report is submitted through the crash UI service run once on the controller. When
    * submission completes, the dismiss listener is handed to DismissResultFunction on the main
    * executor. The returned placeholder claims to be showing and ignores show, dismiss and any
    * listener, so calls callers make on it have no effect.
    */
   private static Dialog showCrashDialog(final Context context, Throwable e, final Dialog.ListenerOnDismiss dismiss)
   {

      Services.runOnce(UIController.getInstance(context),ServiceAndroidCrashUI.class,(crash) ->
         crash.submit(context,Thread.currentThread(),e).whenDone(Exec.inMain(), new DismissResultFunction(dismiss)));

      Dialog emptyDlg = new Dialog()
      {
         @Override
         public Dialog dismiss()
         {
            return this;
         }

         @Override
         public boolean isShowing()
         {
            return true;
         }

         @Override
         public Dialog show()
         {
            return this;
         }

         @Override
         public void setOnDismissListener(ListenerOnDismiss dismiss)
         {
         }
      };
      return emptyDlg;
   }

   /**
    * Has no cancel task or dismiss listener, so cancellation and dismissal reach no caller code.
    */
   public static Dialog getDialogForMaintenance(Context context, Throwable e, Runnable retryTask)
   {
      return getDialogForMaintenance(context, retryTask, e, null, null);
   }

   /**
    * Each build also records a NETWORK_UNKNOWNSERVICE analytics issue event. The dialog is built
    * non-cancelable. With a retry task it offers retry and cancel buttons; without one it offers
    * only okay, and the wrapped listener runs cancel only on a dismissal reported as cancelled.
    */
   public static Dialog getDialogForMaintenance(Context context, Runnable retryTask, Throwable e, final Runnable cancel, final Dialog.ListenerOnDismiss dismiss)
   {
      MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(e.toString());


      DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
      builder.setTitle(TextRes.from(R.string.error_noservers_title));
      builder.setMessage(TextRes.from(R.string.error_noservers_generic));
      builder.setCancelable(false);
      if (retryTask != null)
      {
         builder.addButton(TextRes.from(R.string.retry), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
         dialog.dismiss();
         retryTask.run();
            }
         });
         builder.addButtonCancel(dialog ->
         {
            dialog.dismiss();
            if (cancel != null)
            {
               cancel.run();
            }
         });
      }
      else
      {
         builder.addButton(TextRes.from(R.string.button_okay), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
         dialog.dismiss();
            }
         });
      }

      CWMAnalytics analytics = UIController.getInstance(context).getCEWE().getModule(CWMAnalytics.class);
      analytics.getAnalytics().eventIssue(IssueAction.NETWORK_UNKNOWNSERVICE);


      Dialog dialog = builder.create();
      dialog.setOnDismissListener((dismissedDialog, cancelled) -> {
         if (cancelled && cancel != null)
         {
            cancel.run();
         }
         if (dismiss != null)
         {
            dismiss.onDismiss(dismissedDialog, cancelled);
         }
      });
      return dialog;
   }

   /**
    * The content view receives the error, a source-name provider and a callback bound to the
    * controller. Button order is the optional to-start-screen, open settings, then the optional
    * retry. Open settings clears the project check log and opens network settings but leaves the
    * dialog open. Unlike the other builders here, this dialog is cancelable.
    */
   public static Dialog getDialogErrorInternet(final Context context, Runnable runOnRetry, final Runnable cancel, Throwable e, final Dialog.ListenerOnDismiss dismiss, final boolean showToStartScreen)
   {
      final UIController controller = UIController.getInstance(context);


      MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(e.toString());


      DialogBuilderContent builder = DialogBuilderFactory.getInstance().newDialogBuilderContent(context);
      builder.setTitle(TextRes.from(R.string.error_nointernet_title));
      builder.setContent(new ViewErrorInternet(context, e, Optional.some(new DefaultSourceNameProvider()),Optional.some(new CWInternetErrorCallback(controller))));
      builder.setCancelable(true);

      if (showToStartScreen)
      {
         builder.addButton(TextRes.from(R.string.tostartscreen), dialog -> {
            dialog.dismiss();
            controller.goBackToHome();
         });
      }

      builder.addButton(TextRes.from(R.string.button_opensettings), (dialog) ->
      {
         ProjectCheckLog.getInstance().clear();
         controller.openNetworkSettings();
      });
      if (runOnRetry != null)
         builder.addButton(TextRes.from(R.string.retry), (dialog) ->
         {
            dialog.dismiss();
            runOnRetry.run();

         });

      Dialog dialog = builder.create();
      dialog.setOnDismissListener((dismissedDialog, cancelled) -> {
         if (cancelled && cancel != null)
         {
            cancel.run();
         }
         if (dismiss != null)
         {
            dismiss.onDismiss(dismissedDialog, cancelled);
         }
      });
      return dialog;
   }

   /**
    * The close button marks setup incomplete, commits the configuration, resets the application,
    * and only then dismisses. An IOException from the commit is rethrown unchecked, so the reset
    * and dismiss are skipped in that case. The broadcast carries no error text.
    */
   public static Dialog getDialogClientDisabled(final Context context)
   {
      final UIController controller = UIController.getInstance(context);
      MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(null);
      DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
      builder.setTitle(TextRes.from(R.string.say_error));
      builder.setMessage(TextRes.from(R.string.error_partner_unavailable));
      builder.setCancelable(false);
      builder.addButton(TextRes.from(R.string.button_close), dialog -> {
         CWMSetup setup = controller.getCEWE().getModule(CWMSetup.class);
         setup.getConfiguration().setSetupComplete(false);
         try
         {
            controller.getCEWE().getModule(CWMConfiguration.class).commit();
         }
         catch (IOException e)
         {
            throw new RuntimeException(e);
         }
         controller.resetApplication();
         dialog.dismiss();
      });
      return builder.create();
   }

   public static Dialog getDialogNotEnoughSpace(final Context context, long freeBytes, final Runnable closeTask, final Runnable tryagainTask)
   {
      MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(null);
      DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
      builder.setTitle(TextRes.from(R.string.message_title_hint));
      // Megabytes are decimal and rounded up, with a floor of 1. For example, 2,500,000 bytes
      // gives 2.5, shown as 3; 0 or negative bytes give 1.
      long mbfree = (long) Math.max(Math.ceil(freeBytes / 1000.0 / 1000.0), 1L);
      builder.setMessage(context.getString(R.string.not_enough_space_free_at_least_x, Long.toString(mbfree)));
      // Retry is offered only with a try-again task; close always dismisses and then runs
      // closeTask if given. The dialog is non-cancelable.
      if (tryagainTask != null)
         builder.addButton(TextRes.from(R.string.retry), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
         dialog.dismiss();
         tryagainTask.run();
            }
         });
      builder.addButton(TextRes.from(R.string.button_close), new OnClickListener()
      {
         @Override
         public void onClick(Dialog dialog)
         {
            dialog.dismiss();
            if (closeTask != null)
            {
               closeTask.run();
            }
         }
      });
      builder.setCancelable(false);
      return builder.create();
   }


   /**
    * Maps the listed XTCI error codes to string resources; any other code returns an empty string,
    * which callers can test for.
    */
   public static String getLocalizedMessage(Context context, XTCIException xtciExc)
   {
      switch (xtciExc.getErrorcode())
      {
         case 2:
         {
            return context.getString(R.string.libcewe_error_xtci_2);
         }
         case 5:
         {
            return context.getString(R.string.libcewe_error_xtci_5);
         }
         case 14:
         {
            return context.getString(R.string.libcewe_error_xtci_14);
         }
         case 68:
         {
            return context.getString(R.string.libcewe_error_xtci_68);
         }
         case 70:
         {
            return context.getString(R.string.libcewe_error_xtci_70);
         }
         case 72:
         {
            return context.getString(R.string.libcewe_error_xtci_72);
         }
         case 74:
         {
            return context.getString(R.string.libcewe_error_xtci_74);
         }
         case 75:
         {
            return context.getString(R.string.libcewe_error_xtci_75);
         }
         case 76:
         {
            return context.getString(R.string.libcewe_error_xtci_76);
         }
         case 80:
         {
            return context.getString(R.string.libcewe1_error_xtci_80);
         }
         case 81:
         {
            return context.getString(R.string.libcewe1_error_xtci_81);
         }
         case 95:
         {
            return context.getString(R.string.libcewe_error_xtci_95);
         }
         case 1000:
         {
            return context.getString(R.string.libcewe_error_xtci_1000);
         }
         case 1002:
         {
            return context.getString(R.string.libcewe_error_xtci_1002);
         }
         case -10000:
         {
            return context.getString(R.string.libcewe_error_termsnotloadable);
         }
         case -10002:
            return context.getString(R.string.libcewe_error_unkownhost);

         case -10004:
            return context.getString(R.string.libcewe_error_networkunreachable);
      }
      return "";
   }

   /**
    * Shows a generic exception message under the caller's title. With a cause, the report button
    * submits a crash report while leaving the dialog open. Close dismisses and then runs
    * closeTask; the dialog is non-cancelable.
    */
   public static Dialog getDialogRetryAgain(Context context, String title, Runnable closeTask, Runnable tryAgainTask, Throwable cause)
   {


      MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(null);


      DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
      builder.setTitle(title);
      builder.setMessage(context.getString(R.string.libwdy1_CrashHandler_exception_occured));
      if (tryAgainTask != null)
         builder.addButton(TextRes.from(R.string.retry), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
         dialog.dismiss();
         tryAgainTask.run();
            }
         });
      if (cause != null)
      {
         builder.addButton(TextRes.from(R.string.report_error), new OnClickListener()
         {
            @Override
            public void onClick(Dialog dialog)
            {
               Services.runOnce(UIController.getInstance(context),ServiceAndroidCrashUI.class,(crash) ->
                  crash.submit(context,Thread.currentThread(),cause));
            }
         });
      }
      builder.addButton(TextRes.from(R.string.button_close), new OnClickListener()
      {
         @Override
         public void onClick(Dialog dialog)
         {
            dialog.dismiss();
            if (closeTask != null)
            {
               closeTask.run();
            }
         }
      });
      builder.setCancelable(false);
      return builder.create();
   }

   /**
    * Adds no behaviour; it only passes the future and callback to FutureEnvironmentBuilder's
    * constructor.
    */
   private class MyEnvironmentBuilder<V> extends FutureEnvironmentBuilder<V>
   {
      protected MyEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> callback)
      {
         super(future, callback);
      }
   }
}
