/*
 * Shows an advertisement screen after checkout that offers to upload the ordered projects to the
 * cloud, using an order-to-project-ids map and a session string read from the launching intent.
 * init builds the view and wires the "no" button and back to a return to the start screen with the
 * CLEAR tab strategy. The "yes" caption and listener come from a background task, and the button
 * shows "..." until they arrive. Pressing yes runs, under a waiting dialog, getUploadSession to
 * obtain a CMP session and then startUpload to push the projects. The last push's success callback
 * switches to the projects tab. launch and getLaunchIntent write the two extras that onCreate
 * reads back.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.ViewAdvertisementCMP;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class AdvertisementCMPActivity extends AppCompatActivity {

    /**
     * Intent extra keys shared by getLaunchIntent, which writes them, and onCreate, which reads
     * them; changing one side only leaves the fields null.
     */
    private static String EXTRA_ORDER_INFO_MAP = "extra_order_info_map";
    private static String EXTRA_SESSION = "extra_session";

    /**
     * Maps each order's information to the ids of its projects; read once in onCreate and passed
     * unchanged to the upload.
     */
    private Map<DTOrderInformation.CWOrderInfomation, Set<String>> mOrderInformationToProjectIdsMap;
    private String mSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the serializable extra; getSerializableExtra returns null when the
        // activity was started without it.
        mOrderInformationToProjectIdsMap = (Map<DTOrderInformation.CWOrderInfomation, Set<String>>) getIntent().getSerializableExtra(EXTRA_ORDER_INFO_MAP);
        mSession = (String) getIntent().getSerializableExtra(EXTRA_SESSION);
        init();
    }

    private void init() {

        // The no button and back both leave through goToPhotoworldAgain with CLEAR, so they behave
        // identically.
        View.OnClickListener onNoPressed = v -> {
            goToPhotoworldAgain(AbsActivityCewe.TabStrategy.CLEAR);
        };

        LinearLayout root = (LinearLayout) LinearLayout.inflate(this, R.layout.advertisement_cmp_layout, null);
        ViewAdvertisementCMP advertisementView = new ViewAdvertisementCMP(this);
        advertisementView.setTitleText(getString(R.string.cmp_advertisement_title));
        advertisementView.setDescription(getString(R.string.cmp_advertisement_description));
        advertisementView.setButtonNoListener(onNoPressed);
        root.addView(advertisementView);
        setContentView(root);

        // The toolbar is looked up only after setContentView, because findViewById searches the
        // content view set there.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Removing the navigation icon and title leaves the two buttons and back as the only ways
        // off this screen.
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        updateYesButton(mOrderInformationToProjectIdsMap, mSession, advertisementView);
    }

    private void updateYesButton(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, String session, ViewAdvertisementCMP view) {

        // Caption and listener are applied on the main thread once the task finishes; if the
        // result is not ok, the button keeps its placeholder text and gets no listener.
        createYesButtonData(orderInformationToProjectIds, session).whenDone(Exec.inMain(), buttonDataResult -> {
            if (buttonDataResult.isOk()) {
                view.setButtonYesListener(buttonDataResult.get().listener);
                view.setButtonYesText(buttonDataResult.get().captionId);
            }
            return Result.none();
        });

        // Placeholder caption shown while the background task is still building the real button
        // data.
        main.runNow(() -> {
            view.setButtonYesText("...");
        });
    }

    /**
     * The task always returns ok with the upload caption; no network work happens until the button
     * is clicked.
     */
    private Task<ButtonData> createYesButtonData(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, String session) {
        return Task.create(Exec.inBackground(), () -> {
            return Result.ok(new ButtonData(R.string.cmp_advertisement_button_upload,

                    (View.OnClickListener) v -> {
                        try {
                            // Session lookup and upload run inside a waiting dialog; any exception
                            // from them is only logged, and the screen stays open because
                            // goToPhotoworldAgain is reached only through the success callback.
                            WaitingDialog.forRunnable(this, true, null, () -> {
                                try {
                                    CMPSession cmpSession = getUploadSession(session);
                                    startUploadAndSwitchToWorkspace(orderInformationToProjectIds, cmpSession, () -> {
                                        goToPhotoworldAgain(AbsActivityCewe.TabStrategy.GO_TO_PROJECTS_TAB);
                                    });
                                } catch (Exception e) {
                                    Log.e(AdvertisementCMPActivity.class, e);
                                }
                            });
                        } catch (IllegalArgumentException e) {
                            Log.e(AdvertisementCMPActivity.class, e);
                        }
                    }));
        });
    }

    /**
     * Tries three sources in order: if the cloud source is already online, its API session is
     * returned; otherwise, if the XTCI session shows a connected user, a CMP refresh token is
     * fetched and used to authenticate; otherwise an interactive CMP login is shown that accepts
     * upload-only sessions.
     */
    protected CMPSession getUploadSession(String session) throws Exception {
        try {
            SourceCWCloud cloudSource = (SourceCWCloud) SourceManager.get().guessSourceByDataSourceId("cwcloud").get();

            // Blocks until the online check completes, then unwraps its boolean result.
            if (cloudSource.isOnline(new AuthContextProvider(this), true).await().get()) {
                return ((DataSourceCeweMyPhotos) cloudSource.getDataSource()).getApi().getSession();
            }
            // we have a valid session but are we really logged in?
            if (SourceCWCloud.isUserConnectedViaXTCISession(this, session)) {
                JSONObject json = SourceCWCloud.getCMPRefreshTokenViaXTCISession(this, session);
                // XTCI says that we are connected to a cloud user account: Login with CMP to use their cloud
                SourceCWCloud scCloud = (SourceCWCloud) SM.get().getSourceBySourceId("SourceCWCloud").get();
                // If token authentication is not ok, control falls through to the interactive
                // login below.
                if (scCloud.authenticate(this, json).isOk()) {
                    return ((DataSourceCeweMyPhotos) cloudSource.getDataSource()).getApi().getSession();
                }
            }

            // The same options, which accept an upload-only session, go to both the login view
            // creator and authenticate.
            SourceCWCloud.AuthOptions.Builder options = new SourceCWCloud.AuthOptions.Builder().setAcceptUploadOnlySession(true);

            UIController uiController = UIController.getInstance(null);
            try {
                // The login UI needs this activity as its context. The finally block clears it
                // again on success and on failure.
                // on the main thread, where the activity's lifecycle takes observers
                main.ran(() -> uiController.setOutsideContext(this));
                // Blocks on get() until authentication yields the session that is returned to the
                // caller.
                return SourceCWCloud.authenticate(this, (DataSourceCeweMyPhotos) cloudSource.getDataSource(),
                        SourceCWCloud.DlgType.LOGIN, null, null, null,
                        SourceCWCloud.getFullscreenViewCmpLoginCreator(this,
                                options
                        ),
                        options).get();
            } finally {
                uiController.setOutsideContext(null);
            }
        } catch (Throwable exception) {
            // Keeps the declared throws Exception contract: an IOException is rethrown unchanged,
            // while an Error such as OutOfMemoryError becomes the cause of a new Exception.
            final Class<? extends Throwable> exceptionClass = exception.getClass();
            if (Exception.class.isAssignableFrom(exceptionClass)) {
                throw exception;
            } else {
                throw new Exception(exception);
            }
        }
    }

    /**
     * Protected hook that currently only delegates to startUpload; a subclass may override it to
     * change the upload flow.
     */
    protected void startUploadAndSwitchToWorkspace(Map<DTOrderInformation.CWOrderInfomation, Set<String>> ordersToProject,
                                                   CMPSession session,
                                                   Runnable onSuccess) {
        /*
         * we logged into Cloud
         * start ff workflow with cloud connection.
         */

        startUpload(ordersToProject, session, onSuccess);

    }

    /**
     * Connects to XTCI first, then pushes each project of each order. Every push gets the
     * configured PPM2MCF export flag and the public Downloads directory. Two counters count down
     * so that only the final project of the final order receives onSuccess. Example with orders
     * A{p1,p2} and B{p3}: for A, mapCounter is 2, so p1 and p2 get null; for B, mapCounter and
     * projectCounter are both 1, so p3 gets onSuccess.
     */
    protected void startUpload(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderData, CMPSession session, Runnable onSuccess) {

        try {
            SourceCWCloud.connectToXTCI_ff(this);
            final AbsApplicationCewe application = AbsApplicationCewe.getInstance(this);
            boolean exportPPM2MCF = application.getMConfiguration().getPhotoworldConfiguration().isPPM2MCFExportEnabled();
            final CWResourcesFactory ceweResources = application.getCeweResources();
            int mapCounter = orderData.keySet().size();
            for (DTOrderInformation.CWOrderInfomation cwOrderInfomation : orderData.keySet()) {
                final Set<String> projectIds = orderData.get(cwOrderInfomation);
                // A null project set is skipped but still decrements mapCounter, so if the last
                // key has a null set, no push receives onSuccess.
                if (projectIds != null) {
                    int projectCounter = projectIds.size();
                    for (String id : projectIds) {
                        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // only the very last upload gets the success callback
                        UtilServiceProjects.push(id, this, AbsApplicationCewe.getAnalytics(this), ceweResources, downloadsDirectory, exportPPM2MCF, UtilServiceProjects.getOpsOrderData(cwOrderInfomation, id), session, (projectCounter == 1 && mapCounter == 1) ? onSuccess : null);
                        projectCounter--;
                    }
                }
                mapCounter--;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Delegates navigation to ProjectSpecifics, then finishes so this screen does not stay in the
     * back stack.
     */
    private void goToPhotoworldAgain(AbsActivityCewe.TabStrategy tabStrategy) {
        ProjectSpecifics.backToStartAfterCheckout(this, tabStrategy);
        finish();
    }

    @Override
    public void onBackPressed() {
        goToPhotoworldAgain(AbsActivityCewe.TabStrategy.CLEAR);
    }

    public static void launch(Context context, HashMap<DTOrderInformation.CWOrderInfomation, Set<String>> map, String session) {
        context.startActivity(getLaunchIntent(context, map, session));
    }

    /**
     * The map parameter is a HashMap because putExtra needs a Serializable; the Set values and
     * order keys must also be serializable for the extra to be written.
     */
    public static Intent getLaunchIntent(Context context, HashMap<DTOrderInformation.CWOrderInfomation, Set<String>> map, String session) {
        Intent intent = new Intent(context, AdvertisementCMPActivity.class);
        intent.putExtra(EXTRA_ORDER_INFO_MAP, map);
        intent.putExtra(EXTRA_SESSION, session);
        return intent;
    }

    /**
     * Carries the caption resource id and click listener from the background task to the
     * main-thread update.
     */
    private class ButtonData {

        int captionId;
        View.OnClickListener listener;

        ButtonData(int captionId, View.OnClickListener listener) {
            this.captionId = captionId;
            this.listener = listener;
        }
    }

    @Override
    protected void onDestroy() {
        final Logger logger = LoggerFactory.getLogger(AdvertisementCMPActivity.class);
        logger.debug("onDestroy");
        super.onDestroy();
    }
}
