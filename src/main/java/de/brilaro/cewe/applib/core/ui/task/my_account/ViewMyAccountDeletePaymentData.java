/*
 * Lets the user withdraw a stored payment-data acknowledgement. The layout is inflated in a thread
 * of mThreads and attached from main.runLater. mLoaded is then signalled so that showProgress,
 * which awaits it, never runs before the view fields are assigned. refresh forks into the same
 * group: it shows progress, asks the service whether payment data is acknowledged, and then shows
 * either the info text with the button or the no-data text without it. A click forks a task that
 * sends the withdrawal and refreshes; detaching interrupts the mThreads group.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.dsError.UtilDSError;

public class ViewMyAccountDeletePaymentData extends FrameLayout {

    CWModuleManager mCewe;
    SimpleCondition mLoaded = new SimpleCondition();
    Button mButton;
    TextView mText;
    ProgressBar mProgress;
    /**
     * Holds the init and refresh threads, so onDetachedFromWindow can interrupt them together with
     * one call.
     */
    ThreadGroup mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), ViewMyAccountDeletePaymentData.class.getName());

    public ViewMyAccountDeletePaymentData( Context ctx ) {
        super(ctx);
        mCewe = AbsApplicationCewe.getInstance(ctx).getCEWEModuleManager();

        UIController.asyncViewInit(mThreads, () -> {
            LayoutInflater layoutInflater =  LayoutInflater.from(getContext());
            // Inflated with attachToRoot false, so it can be built on a background thread and
            // added to this view later.
            View deleteView = layoutInflater.inflate(R.layout.my_account_delete_payment_data, this, false);


            mProgress = deleteView.findViewById(R.id.progress);
            mText = deleteView.findViewById(R.id.text);
            mButton = deleteView.findViewById(R.id.button);

            // Adding the view and setting up the button are posted through main.runLater, because
            // hierarchy changes belong on the main thread.
            main.runLater(() -> {
                ViewMyAccountDeletePaymentData.this.addView(deleteView);

                mButton.setOnClickListener(ViewMyAccountDeletePaymentData.this::onClickDeletePaymentData);
                mButton.setText(R.string.my_account_delete_payment_data_delete_button_title);
            });
            // Signalled right after posting and after the fields are set; the view may not yet be
            // attached when waiters continue.
            mLoaded.signal();
        });
        // Started at once, but its showProgress call blocks until mLoaded is signalled above.
        refresh();
    }

    /**
     * Withdraws the payment-data acknowledgement in a forked task and then reloads the state. An
     * InterruptedException ends the task with no further UI update; a CodeException reloads the state.
     */
    void onClickDeletePaymentData( View v ) {
        Forked.forkRun(() -> {
            try {
                // Hides the button while the request runs, so it cannot be tapped again until
                // refresh decides whether to show it.
                showProgress(true);
                UtilDSError.handleErrors(getContext(), () -> {
                    CWMXTCIService module = mCewe.getModule(CWMXTCIService.class);
                    module.getXTCI().updateUserAcknowledgePaymentData(false);
                });
                // Re-reads the flag from the server, so the button disappears once the withdrawal
                // has taken effect.
                refresh();
            } catch( InterruptedException e ) {
            } catch( CodeException e ) {
                // Without this reload, the progress bar set above would stay visible after the
                // error.
                refresh();
            }
        });


    }

    protected void showProgress( boolean inProgress ) throws InterruptedException {
        // Waits for the view fields to be assigned; an interrupt during the wait surfaces to the
        // caller as InterruptedException.
        mLoaded.await();
        main.run(() -> {
            if( inProgress ) {
                mProgress.setVisibility(View.VISIBLE);
                mText.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);
            } else {
                mProgress.setVisibility(View.GONE);
                mText.setVisibility(View.VISIBLE);
                mButton.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void refresh() {
        Forked.forkInto(mThreads, () -> {
            try {
                showProgress(true);
                final boolean acknowledged = UtilDSError.handleErrorsOrInterrupt(getContext(), () -> {
                    CWMXTCIService module = mCewe.getModule(CWMXTCIService.class);

                    UserResponse user = module.getXTCI().getUser();
                    return user.getContent().hasAcknowledgedPaymentDatas();
                });
                // showProgress(false) makes the button visible; the branch below hides it again
                // when nothing is acknowledged.
                showProgress(false);
                main.run(() -> {
                    if( acknowledged ) {
                        mText.setText(R.string.my_account_delete_payment_data_info_text);
                        mButton.setVisibility(View.VISIBLE);
                    } else {
                        mText.setText(R.string.my_account_delete_payment_data_no_data_info_text);
                        mButton.setVisibility(View.GONE);

                    }
                });
            } catch( InterruptedException e ) {
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Interrupts every thread in mThreads once the view leaves the window, ending pending
        // waits and loads.
        mThreads.interrupt();
    }
}
