/*
 * Shows crash reports to the user and sends them through a submission engine, using a
 * ServiceCrashDataCollector as the store of crash incidents. The constructor wraps the given
 * engine so that every submit first publishes an error broadcast and, after a successful result,
 * notifies the registered listeners on the main thread. Entry points record a new crash with
 * notifyCrash and then do one of four things: show the blocking crash dialog, submit without UI,
 * submit behind a waiting dialog, or only collect. The crash dialog is built on the main thread
 * while the calling thread waits until it is dismissed. Sent incidents are deleted from the
 * collector, and closed ones are moved to the Ignored category.
 */
package de.brilaro.android.core.app2.service;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.error.ErrorBroadcast;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.ProgressWithTextCallback;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.dsError.UtilDSError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.concurrent.TaskContext;
import std.concurrent.TaskWithProgress;
import std.services.services.ServiceCrashDataCollector;
import std.services.services.ServiceCrashDataCollector.CollectorContext;
import std.services.services.ServiceCrashDataCollector.CrashData;
import std.services.services.ServiceCrashDataCollector.CrashDataCategory;
import std.services.services.ServiceCrashDataCollector.CrashIncident;
import std.services.services.ServiceCrashDataCollector.DataCollector;

/**
 * The WDY CrashUI is responsible for displaying crashes to the user
 * and enable him to interact (or not) with the error submission.
 */
public class ServiceAndroidCrashUI {
    /**
     * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, which is below the int
     * limit of 2,147,483,647, so the int multiplication does not overflow before widening to long.
     */
    private static final long EXPIRE_DURATION = 1000 * 60 * 60 * 24 * 7;


    /**
     * Holds the id that an engine returns for one submission; the dialogs show these ids to the
     * user as tracking numbers.
     */
    public static class Submission {
        private final String mId;

        public Submission(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

    }

    /**
     * submit produces the submissions with Float progress in the range 0 to 1, and submitOnIgnored
     * is called when the user closes the crash dialog without sending.
     */
    public interface CrashSubmissionEngine {
        TaskWithProgress<List<Submission>, Float> submit(final ServiceCrashDataCollector collector, List<ServiceCrashDataCollector.CrashIncident> crashes);

        TaskWithProgress<String, Float> submitOnIgnored(final ServiceCrashDataCollector collector, List<ServiceCrashDataCollector.CrashIncident> crashes);

    }

    /**
     * Fake engine that sleeps 200 ms per incident and always returns exactly one Submission whose
     * id is the current time in milliseconds, whatever the number of incidents.
     */
    public static class MockSubmissionEngine implements CrashSubmissionEngine {

        @Override
        public TaskWithProgress<List<Submission>, Float> submit(ServiceCrashDataCollector collector, final List<ServiceCrashDataCollector.CrashIncident> crashes) {
            return TaskWithProgress.create(Exec.inBackground(), Float.class, (TaskContext<Float> progress) -> {
                int count = 0;
                for (ServiceCrashDataCollector.CrashIncident crash : crashes) {
                    Lang.println("submitting fake {}", crash);
                    Lang.sleep(200, TimeUnit.MILLISECONDS);
                    // Progress is published before count is incremented, so 4 crashes publish 0,
                    // 0.25, 0.5 and 0.75; an empty list publishes nothing and never divides by
                    // zero.
                    final float percent = count / (float) crashes.size();
                    progress.publishProgress(percent);
                    count++;
                }

                List<Submission> submissions = new ArrayList<>();
                submissions.add(new Submission("" + System.currentTimeMillis()));
                return Result.ok(submissions);
            });
        }

        @Override
        public TaskWithProgress<String, Float> submitOnIgnored(ServiceCrashDataCollector collector, final List<ServiceCrashDataCollector.CrashIncident> crashes) {
            //TODO implement
            return null;
        }

    }

    /**
     * onShownException fires after the crash dialog is shown, and onCrashSubmitted fires after a
     * submit through the wrapped engine succeeds.
     */
    public interface CrashSubmissionListener {
        void onShownException();

        void onCrashSubmitted();
    }

    /**
     * Inner collector that writes the user's email and message into the incident as message.json
     * under the keys "email" and "msg".
     */
    public class CollectorUserMessage implements DataCollector {
        private final String mEMail;
        private final String mMessage;

        public CollectorUserMessage(String eMail, String message) {
            mEMail = eMail;
            mMessage = message;
        }

        @Override
        public void collect(CollectorContext context) {
            JSONObject object = new JSONObject();
            object.put("email", mEMail);
            object.put("msg", mMessage);
            context.write("message.json", object);
        }

    }

    /**
     * Lets subclasses supply the dialog body; attachCrashData copies whatever the user entered
     * into the collector for one incident.
     */
    public interface ContentView {
        View getView();

        void attachCrashData(ServiceCrashDataCollector collector, CrashIncident crashIncident);

    }

    /**
     * A copy-on-write list, so register and unregister can run on any thread while the main-thread
     * loops iterate over a stable snapshot.
     */
    private final List<CrashSubmissionListener> mListener;
    private final ServiceCrashDataCollector mCollector;
    private final CrashSubmissionEngine mEngine;
    private final Executor mExecutor;

    /**
     * Wraps the engine, then checks for active crashes right away, so construction blocks until
     * the crash dialog is dismissed whenever the collector already holds active incidents.
     */
    public ServiceAndroidCrashUI(Context ctx, Executor executor, final CrashSubmissionEngine engine, ServiceCrashDataCollector collector) {
        mExecutor = executor;
        mCollector = collector;
        mListener = new CopyOnWriteArrayList<>();

        mEngine = new CrashSubmissionEngine() {

            @Override
            public TaskWithProgress<List<Submission>, Float> submit(ServiceCrashDataCollector collector, List<CrashIncident> crashes) {
                // Publishes onSendError on the "erb" channel of the standard broadcasting bus
                // before each submission starts.
                ErrorBroadcast bc = MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class);
                bc.onSendError(null);

                TaskWithProgress<List<Submission>, Float> task = engine.submit(collector, crashes);
                // Listeners are told only about an ok result, and they are told on the main
                // thread; failures notify nobody.
                task.whenDone(Exec.inMain(), result -> {
                    if (result.isOk()) {
                        //after successful submission inform the listeners
                        for (CrashSubmissionListener listener : mListener) {
                            listener.onCrashSubmitted();
                        }
                    }
                    return Result.none();
                });
                // The delegate's own task is returned, so callers can still attach their own
                // progress and completion handlers to it.
                return task;
            }

            @Override
            public TaskWithProgress<String, Float> submitOnIgnored(ServiceCrashDataCollector collector, List<CrashIncident> crashes) {
                ErrorBroadcast bc = MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class);
                bc.onSendError(null);


                TaskWithProgress<String, Float> task = engine.submitOnIgnored(collector, crashes);
                // The completion handler only returns none; ignoring crashes does not notify the
                // listeners.
                task.whenDone(Exec.inMain(), result -> {
                    return Result.<AsyncErr>none();
                });
                return task;
            }
        };
        blockUntilSubmissionComplete(ctx);
        cleanupCrashes();
    }

    /**
     * Checks for crashes in background and shows the crash dialog if there are any.
     *
     * @param ctx the context used for the dialog
     */
    public Task<None> checkForCrashes(final Context ctx) {
        // Runs the blocking check on a background executor, so the caller's thread does not wait
        // for the dialog to be dismissed.
        return Task.create(Exec.inBackground(), () -> {
            blockUntilSubmissionComplete(ctx);
            return Result.none();
        });
    }

    private void blockUntilSubmissionComplete(Context ctx) {

        // Only Active incidents are shown; those moved to Ignored or deleted after sending do not
        // come back.
        List<CrashIncident> crashIncidents = mCollector.getCrashIncidents(CrashDataCategory.Active);
        if (crashIncidents.size() > 0) {
            for (CrashIncident crashIncident : crashIncidents) {
                Lang.println("should submit {}", crashIncident);
            }
            showDialog(ctx, crashIncidents);
        }
    }

    private void cleanupCrashes() {
        //is called after all crashes are checked!
    }

    public Task<None> submit(final Context ctx, final Thread originThread, final Throwable throwable) {
        // A three-stage chain. On the main thread it shows a full-screen, non-cancelable overlay
        // whose black view fades between alpha 0 and 0.5 every 1000 ms in reverse forever. On a
        // background thread it records the crash and waits for the crash dialog. Back on the main
        // thread it dismisses the overlay.
        return Task.create(Exec.inMain(), () -> {
                    Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    View lasagna = new View(ctx);
                    lasagna.setBackgroundColor(Color.BLACK);
                    final AlphaAnimation a = new AlphaAnimation(0f, 0.5f);
                    a.setDuration(1000);
                    a.setRepeatCount(Animation.INFINITE);
                    a.setRepeatMode(AlphaAnimation.REVERSE);
                    lasagna.startAnimation(a);
                    dialog.setContentView(lasagna, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    dialog.setCancelable(false);
                    dialog.show();

                    return Result.ok(dialog);
                }
        ).whenDone(Exec.inBackground(), dialog -> {
                    mCollector.notifyCrash(originThread, throwable);
                    blockUntilSubmissionComplete(ctx);
                    // The overlay result is passed through unchanged so the last stage can dismiss
                    // it.
                    return dialog;
                }
        ).whenDone(Exec.inMain(), dialog -> {
                    // The overlay is dismissed only when the first stage produced a dialog.
                    if (dialog.isOk()) {
                        dialog.get().dismiss();
                    }
                    return dialog.ifOk(dl -> Result.none());
                }
        );
    }

    /**
     * Records the crash and submits every active incident without UI; because this uses the
     * wrapped engine, the broadcast and listener notifications still happen.
     */
    public Task<List<Submission>> submitSilently(Thread originThread, Throwable throwable) {
        Task<List<Submission>> task = Task.create(Exec.inBackground(), () -> {
            mCollector.notifyCrash(originThread, throwable);
            List<CrashIncident> crashIncidents = mCollector.getCrashIncidents(ServiceCrashDataCollector.CrashDataCategory.Active);

            //just submit every crash directly
            Result<List<Submission>, AsyncErr> submitResult = mEngine.submit(mCollector, crashIncidents).await();
            // On failure the error is returned as is and the incidents stay Active, so a later
            // check can show or send them again.
            if (!submitResult.isOk()) {
                return submitResult;
            }
            List<Submission> submissions = submitResult.get();


            //submission succeeded, so the incidents have been sent
            for (CrashIncident crashIncident : crashIncidents) {
                onIncidentSent(crashIncident);
            }
            Lang.println("silently submitted");
            return Result.ok(submissions);
        });
        task.printOnError();
        return task;
    }

    /**
     * Records the crash and submits all active incidents while a waiting dialog is shown, then
     * reports the first submission id to the user.
     */
    public void submitWithTicketAndProgressOnly(final Context ctx, final Thread originThread, final Throwable throwable) {
        ProgressDialog dialog = createProgressDialog(ctx, R.string.libwdy1_CrashHandler_pleaseWait);
        dialog.setIndeterminate(false);

        WaitingDialog.forProgressRunnable(ctx, false, TextRes.from(R.string.libwdy1_CrashHandler_pleaseWait).getText(ctx), new WaitingDialog.ProgressRunnable() {
            @Override
            public void run(ProgressWithTextCallback progressCallback) {
                mCollector.notifyCrash(originThread, throwable);

                final List<CrashIncident> crashIncidents = mCollector.getCrashIncidents(CrashDataCategory.Active);
                final List<Submission> submissions = new ArrayList<>();
                // The runnable fills the shared submissions list, which the success message reads
                // after handleErrors returns.
                Interrupt.ExceptionalRunnable crashRunnable = () -> {
                    Result<List<Submission>, AsyncErr> result = mEngine.submit(mCollector, crashIncidents).await();
                    submissions.addAll(result.get());
                    for (CrashIncident crashIncident : crashIncidents) {
                        onIncidentSent(crashIncident);
                    }
                };
                try {
                    // handleErrors runs the submission; the success message is built only when it
                    // returns without throwing.
                    UtilDSError.handleErrors(ctx, false, crashRunnable);
                    Lang.println("silently submitted");
                    //no exception so far, so it should be send

                    main.run(() -> {
                        DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(ctx);
                        // The message is the success text followed directly by the id of the first
                        // submission.
                        builder.setMessage(TextRes.from(R.string.libwdy1_CrashHandler_sendProjectSuccess).getText(ctx) + submissions.get(0).getId());
                        builder.addButtonOk(dialog -> {
                            dialog.dismiss();
                        });
                        de.brilaro.android.core.ui.dialogs.Dialog dialog = builder.create();
                        dialog.show();
                    });
                } catch (InterruptedException e) {
                    // An interruption is only logged, and no success message is shown.
                    LoggerFactory.getLogger(ServiceAndroidCrashUI.class).error("" + e);

                }

            }
        });

    }

    /**
     * Tell the collector to collect a crash, no other work is done.
     */
    public Task<None> collectWithoutSubmission(final Thread originThread, final Throwable throwable) {
        // Records the crash on a background thread without showing any UI and without submitting.
        Task<None> task = Task.create(Exec.inBackground(), () -> {
            mCollector.notifyCrash(originThread, throwable);
            return Result.none();
        });
        task.printOnError();
        return task;
    }

    /**
     * Register for a listener which retrieve notifications for submitted crashes.
     *
     * @param l the listener
     */
    public void register(CrashSubmissionListener l) {
        mListener.add(l);
    }

    /**
     * Unregister the listener.
     *
     * @param l the listener
     */
    public void unregister(CrashSubmissionListener l) {
        mListener.remove(l);
    }

    /**
     * Builds and shows the crash dialog on the main thread, then blocks the calling thread on res
     * until the dialog's dismiss listener completes it.
     */
    private void showDialog(final Context ctx, List<CrashIncident> incidents) {
        Task.SettableTask<None> res = Task.SettableTask.create();

        Exec.inMain().submit(() -> {

                    ContentView view = buildView(ctx, incidents);
                    de.brilaro.android.core.ui.dialogs.Dialog dialog = buildDialog(ctx, view, incidents);
                    dialog.setOnDismissListener((d, canceledByNeutralButton) -> {
                        res.set(Result.none());
                    });
                    dialog.show();

                    Lang.println("showDialog");
                    // Listeners learn that the dialog is visible only after show has been
                    // called.
                    for (CrashSubmissionListener l : mListener) {
                        l.onShownException();
                    }
                }
        );

        res.await();
    }

    private void onIncidentSent(CrashIncident crashIncident) {
        // A sent incident is removed from the collector for good.
        mCollector.deleteCrash(crashIncident.getId());
    }

    private void onIncidentIgnored(CrashIncident crashIncident) {
        // An ignored incident is kept but moved out of Active, so getCrashIncidents(Active) no
        // longer returns it.
        mCollector.changeCategory(crashIncident.getId(), ServiceCrashDataCollector.CrashDataCategory.Ignored);
    }

    /**
     * Scans the incidents in order and returns "type: msg" from the first throwable.json it finds.
     * A missing msg yields an empty tail, so {"type":"X"} gives "X: ". A read or parse failure
     * returns "" at once without checking further files, and "" also means no throwable.json
     * exists.
     */
    private String getErrorMessage(List<CrashIncident> incidents) {
        for (CrashIncident inc : incidents) {
            for (CrashData crashData : inc.getCrashData()) {
                for (File file : crashData.getData()) {
                    if (file.getName().equals("throwable.json")) {
                        try {
                            FileInputStream in = new FileInputStream(file);
                            try {
                                JSONObject obj = JSONObject.read(in);
                                return obj.getString("type") + ": " + obj.optString("msg", "");
                            } finally {
                                in.close();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            return "";
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Builds a vertical layout with the report text, an optional error line and an email field,
     * placed in a frame capped at 400 dip width.
     */
    protected ContentView buildView(Context ctx, List<CrashIncident> incidents) {

        final int padding = UIProperties.GetPadding();
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView descr = new TextView(ctx);
        descr.setText(R.string.libwdy1_CrashHandler_yourReport);
        descr.setPadding(padding, 0, padding, 0);
        layout.addView(descr);


        String errorMsg = getErrorMessage(incidents);
        // The error line is added only when getErrorMessage found something, because an empty
        // string stands for no message.
        if (errorMsg.length() > 0) {
            descr = new TextView(ctx);
            descr.setText(TextRes.from(R.string.say_error).getText(ctx) + ": \"" + errorMsg + "\"");
            descr.setPadding(padding, 0, padding, 0);
            layout.addView(descr);
        }

        final EditText emailInput = new EditText(ctx);
        emailInput.setHint(TextRes.from(R.string.libwdy1_CrashHandler_hint_email).getText(ctx));
        layout.addView(emailInput);

        final LayoutFrame frame = new LayoutFrame(ctx);
        frame.setMaximumWidth(UIProperties.dipToPix(400));
        frame.addView(layout);

        return new ContentView() {

            @Override
            public View getView() {
                return frame;
            }

            @Override
            public void attachCrashData(ServiceCrashDataCollector collector, CrashIncident crashIncident) {
                // Reads the email text when this method is called, at send time, and always
                // attaches an empty message.
                collector.attach(crashIncident, new CollectorUserMessage(emailInput.getText().toString(), ""));
            }
        };
    }

    /**
     * Publishes onShowError on the "erb" channel, then builds a non-cancelable dialog with Close
     * and Send buttons around the content view.
     */
    protected de.brilaro.android.core.ui.dialogs.Dialog buildDialog(final Context ctx, ContentView contentView, final List<CrashIncident> mCrashIncidents) {

        MessageBusFactory.getStandardBroadcastingBus().publish("erb", ErrorBroadcast.class).onShowError(null);


        final DialogBuilderContent builder = Dlg.buildContent(ctx);
        String title = TextRes.from(R.string.libwdy1_CrashHandler_exception_occured).getText(ctx).trim();
        // Puts each sentence of the title on its own line and ends every part with a period. For
        // example, "A failed. Send it" becomes "A failed.\nSend it.", and "A. B." becomes "A.\nB."
        // because split drops the trailing empty string.
        if (title.contains(".")) {
            String[] parts = title.split("\\.");
            title = "";
            for (String part : parts) {
                if (!title.equals("")) {
                    title += "\n";
                }
                title += part.trim() + ".";
            }
        }
        builder.setTitle(title);


        builder.setContent(contentView.getView());
        // Close dismisses the dialog at once, which releases showDialog's waiting thread, and
        // marks each incident Ignored once submitOnIgnored finishes, whatever its result.
        builder.addButton(TextRes.from(R.string.libwdy1_btn_close), (dialog) -> {
            dialog.dismiss();

            mEngine.submitOnIgnored(mCollector, mCrashIncidents).whenDone(Exec.inMain(), result -> {
                for (CrashIncident c : mCrashIncidents) {
                    onIncidentIgnored(c);
                }

                return Result.none();
            });

        });


        // Send shows a horizontal progress dialog. In the background it attaches the user data to
        // each incident, then submits on the main thread and reports the result.
        builder.addButton(TextRes.from(R.string.libwdy1_btn_send), dialog -> {
            final ProgressDialog progressDialog = createProgressDialog(ctx, R.string.libwdy1_CrashHandler_pleaseWait);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            Task.create(Exec.inBackground(), () -> {
                //attach dialog data to mCrashIncidents
                for (CrashIncident crashIncident : mCrashIncidents) {
                    contentView.attachCrashData(mCollector, crashIncident);
                    // Subclass hook, called on the background thread for each incident after the
                    // user data is attached.
                    attachOnSubmission(mCollector, crashIncident);
                }

                // Reloads the active incidents after attaching, so the submitted objects carry the
                // newly attached data; the list is refilled in place because the other handlers
                // hold this same list object.
                List<CrashIncident> updatedCrashIncidents = mCollector.getCrashIncidents(CrashDataCategory.Active);
                mCrashIncidents.clear();
                mCrashIncidents.addAll(updatedCrashIncidents);

                return Result.none();
            }).whenDone(Exec.inMain(), r -> {
                TaskWithProgress<List<Submission>, Float> t = mEngine.submit(mCollector, mCrashIncidents);
                t.withProgress(Exec.inMain(), (task, percent) -> {
                    progressDialog.setIndeterminate(false);
                    // Converts progress from 0 to 1 into 0 to 100; the cast truncates, so 0.999
                    // becomes 99.
                    final int p = (int) (percent * 100);
                    progressDialog.setProgress(p);
                });
                t.whenDone(Exec.inMain(), result -> {
                    progressDialog.dismiss();
                    return result.match(submissions -> {
                                StringBuilder idBuilder = new StringBuilder();
                                for (Submission s : submissions) {
                                    idBuilder.append(s.getId()).append('\n');
                                }

                                // Ids "a" and "b" build "a\nb\n", and removing the last character
                                // leaves "a\nb"; an empty list skips the removal.
                                if (idBuilder.length() > 0) {
                                    //delete the last linebreak
                                    idBuilder.deleteCharAt(idBuilder.length() - 1);
                                }

                                DialogBuilderMessage successBuilder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(ctx);
                                String message = ctx.getString(R.string.libwdy1_CrashHandler_sendSuccesful_trackingNumber, idBuilder.toString());
                                LoggerFactory.getLogger(ServiceAndroidCrashUI.class).info(message);
                                successBuilder.setMessage(message);

                                // Dismissing the success dialog also dismisses the crash dialog,
                                // which completes showDialog's wait.
                                successBuilder.setOnDismissListener((dismissedDialog, canceledByNeutralButton) -> {
                                    dialog.dismiss();
                                });

                                successBuilder.addButtonOk(okDialog -> {
                                    okDialog.dismiss();
                                });
                                de.brilaro.android.core.ui.dialogs.Dialog successDialog = successBuilder.create();
                                successDialog.show();

                                // Incidents are deleted only after a successful submit.
                                for (CrashIncident c : mCrashIncidents) {
                                    onIncidentSent(c);
                                }
                                return Result.none();
                            }
                            ,
                            err -> {//error
                                // On failure the crash dialog stays open and the incidents stay
                                // Active, so the user can press Send again or Close.
                                err.print();
                                DialogBuilderMessage failureBuilder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(ctx);
                                failureBuilder.setMessage(ctx.getString(R.string.libwdy1_CrashHandler_sendUnsuccesful));
                                failureBuilder.addButtonOk(okDialog -> {
                                    okDialog.dismiss();
                                });
                                de.brilaro.android.core.ui.dialogs.Dialog failureDialog = failureBuilder.create();
                                failureDialog.show();
                                return Result.none();
                            });
                });
                return Result.none();
            });

        });
        // Not cancelable, so only the two buttons or the success dialog can end the wait in
        // showDialog.
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * Empty here; subclasses can override it to attach extra data to each incident just before
     * submission.
     */
    protected void attachOnSubmission(ServiceCrashDataCollector collector, CrashIncident crashIncident) {

    }


    /**
     * Creates a horizontal progress dialog with the given string resource as its message, but does
     * not show it; callers call show themselves.
     */
    protected ProgressDialog createProgressDialog(Context ctx, int res) {
        final ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(ctx.getText(res));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return progressDialog;
    }

}
