/*
 * Shows an advertisement after an order, offering to upload the ordered projects to the cloud
 * photo service, and acts as a screen state between order success and the workspace. The
 * constructor stores the purchase data, builds the view and wires both buttons, while the yes
 * button's caption and listener arrive later from a background task. Tapping yes runs
 * getUploadSession and then startUploadAndSwitchToWorkspace inside a waiting dialog. The back
 * button and the action bar's up action both call goBackToOrderSuccess, which hands the stored
 * constructor values back to the order success screen.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.os.Environment;
import android.view.View;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.service.projects.UtilServiceProjects;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.views.ViewActionbarCMP;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class UIS_Advertisement_CMP<UICtrl extends UIController<?>, Act extends AbsActivityCewe<? extends AbsApplicationCewe>> extends AbsUIS<UICtrl, Act> {

	private ViewAdvertisementCMP mViewAdvertisementCMP;
	/**
	 * Keys each order's information to the ids of the projects in that order; both the upload loop
	 * and the return to order success use it.
	 */
	private Map<DTOrderInformation.CWOrderInfomation, Set<String>> mOrderInformationToProjectIdsMap;
	/**
	 * Upload session token from the constructor, kept so that going back to order success hands
	 * the same token on again.
	 */
	private String mSession;
	private XTCIFulfillmentProcessor.PurchaseResult mPurchaseResult;
	private List<String> mOrderIdStrings;

	public UIS_Advertisement_CMP(UICtrl controller, String data,
	                             XTCIFulfillmentProcessor.PurchaseResult purchaseResult,
	                             Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap,
	                             String uploadSessionToken,
	                             List<String> orderidsStrings) throws SwitchingException {
		super(controller, data);

		setBackgroundColor(controller.getDefaultColorBackground(), false);

		mPurchaseResult = purchaseResult;
		mOrderInformationToProjectIdsMap = orderInformationToProjectIdsMap;
		mSession = uploadSessionToken;
		mOrderIdStrings = orderidsStrings;

		// The class's simple name is reported to analytics as the active screen name.
		CWMAnalytics analyticsModule = controller.getCEWE().getModule(CWMAnalytics.class);
		analyticsModule.getAnalytics().setActiveScreen(UIS_Advertisement_CMP.class.getSimpleName(), controller.getActivity());


		mViewAdvertisementCMP = new ViewAdvertisementCMP(controller.getContext());
		mViewAdvertisementCMP.setTitleText(getRString(R.string.cmp_advertisement_title));
		mViewAdvertisementCMP.setDescription(getRString(R.string.cmp_advertisement_description));

		// The yes button only shows a placeholder at this point; its real listener is set once the
		// background task delivers to the main thread.
		updateYesButton(orderInformationToProjectIdsMap, uploadSessionToken);

		// No leaves this screen backwards to the start screen, not to the order success screen.
		mViewAdvertisementCMP.setButtonNoListener((v) -> ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, getController()));
		addView(mViewAdvertisementCMP);

		initActionbar();
	}

	/**
	 * The yes button gets the placeholder "..." at once, before the task's result can reach the
	 * main thread. Listener and caption are set on the main thread only when the task succeeds.
	 * After a failure the button keeps its previous state and gets no listener.
	 */
	private void updateYesButton(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, final String uploadSessionToken) {
		Task<ButtonData> task = createYesButtonData(orderInformationToProjectIdsMap, uploadSessionToken);
		// The callback runs on the main thread because it changes views; a result that is not ok
		// is ignored here.
		task.whenDone(Exec.inMain(), result -> {
			if (result.isOk()) {
				mViewAdvertisementCMP.setButtonYesListener(result.get().listener);
				mViewAdvertisementCMP.setButtonYesText(result.get().captionId);
			}
			return Result.none();
		});

		mViewAdvertisementCMP.setButtonYesText("...");
	}

	private class ButtonData {
		int captionId;
		View.OnClickListener listener;

		ButtonData(int captionId, View.OnClickListener listener) {
			this.captionId = captionId;
			this.listener = listener;
		}
	}

	/**
	 * Builds the yes button's data on a background thread; the task always yields an ok result
	 * with the upload caption and a listener that does its work inside a waiting dialog.
	 */
	private Task<ButtonData> createYesButtonData(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, final String uploadSessionToken) {
		CWMAnalytics analyticsModule = mController.getCEWE().getModule(CWMAnalytics.class);
		analyticsModule.getAnalytics();
		return Task.create(Exec.inBackground(), () -> Result.ok(new ButtonData(R.string.cmp_advertisement_button_upload, (v) ->
				WaitingDialog.forRunnable(getContext(), true, null, () -> {
					try {
						CMPSession session = getUploadSession(uploadSessionToken);
						startUploadAndSwitchToWorkspace(orderInformationToProjectIdsMap, session);
					} catch (Exception e) {
						Log.e(UIS_Advertisement_CMP.class, e);
					}

				})
		)));
	}

	/**
	 * Tries three ways in order: an existing online session, re-authentication from the refresh
	 * token tied to the upload session token, and finally an interactive login that accepts an
	 * upload-only session.
	 */
	protected CMPSession getUploadSession(String uploadSessionToken) throws Exception {
		try {
			//this is the server source to upload the current cwcloud projects
			SourceCWCloud currentsource = (SourceCWCloud) SourceManager.get().guessSourceByDataSourceId(
					"cwcloud").get();

			// check if there is already a current session which can be used
			Boolean online = currentsource.isOnline(getController(), true).await().get();
			// The online check has finished here, because await blocks the calling thread until it
			// is done.
			if (online) {
				final DataSourceCeweMyPhotos dataSource = (DataSourceCeweMyPhotos) currentsource.getDataSource();
				return dataSource.getApi().getSession();
			} else {
				// Offline path: only when the token shows an XTCI connection is its refresh token
				// used to authenticate, and only an ok result returns the session; otherwise
				// control falls through to the login.
				if (SourceCWCloud.isUserConnectedViaXTCISession(getContext(), uploadSessionToken)) {
					JSONObject cmp_refresh_token = SourceCWCloud.getCMPRefreshTokenViaXTCISession(getContext(), uploadSessionToken);
					if (((SourceCWCloud) SM.get().getSourceBySourceId("SourceCWCloud").get()).authenticate(getContext(), cmp_refresh_token).isOk()) {
						final DataSourceCeweMyPhotos dataSource = (DataSourceCeweMyPhotos) currentsource.getDataSource();
						return dataSource.getApi().getSession();
					}
				}
			}

			// Last resort: a login dialog is shown, and the same builder both permits an
			// upload-only session and configures the login view creator.
			SourceCWCloud.AuthOptions.Builder authOptionsBuilder = new SourceCWCloud.AuthOptions.Builder().setAcceptUploadOnlySession(true);

			return SourceCWCloud.authenticate(getContext(), (DataSourceCeweMyPhotos) currentsource.getDataSource(),
			                                               SourceCWCloud.DlgType.LOGIN, null, null, null,
			                                               SourceCWCloud.getFullscreenViewCmpLoginCreator(mContext, authOptionsBuilder),
			                                               authOptionsBuilder).get();
		} catch (Throwable throwable) {
			// Checked and runtime exceptions are rethrown unchanged, while other throwables such
			// as errors are wrapped so that callers only have to handle Exception.
			if (Exception.class.isAssignableFrom(throwable.getClass())) {
				throw (Exception) throwable;
			} else {
				throw new Exception(throwable);
			}
		}

	}

	/**
	 * The upload runs to its end on the calling thread before the forward switch, and the switch
	 * still happens if the upload stops early after an interruption.
	 */
	protected void startUploadAndSwitchToWorkspace(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, CMPSession session) {
		startUpload(orderInformationToProjectIdsMap, session);
		UIStates.setGoingForward(
				getController(), UIController.class, ServiceProjects.class, UIS_Workspace::new);
	}

	protected void startUpload(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIdsMap, CMPSession session) {
		try {
			SourceCWCloud.connectToXTCI_ff(getContext());

			// push each project
			for (DTOrderInformation.CWOrderInfomation order : orderInformationToProjectIdsMap.keySet()) {
				for (String projectId : orderInformationToProjectIdsMap.get(order)) {
					// The export flag, the resources factory and the download directory are
					// fetched again for every project pushed.
					boolean ppm2MCFExportEnabled = getController().getCEWE().getModule(
							CWMConfiguration.class).getPhotoworldConfiguration()
							.isPPM2MCFExportEnabled();
					CWResourcesFactory resourcesFactory = mController.getCEWE().getModule(
							CWMResources.class).getFactory();
					File downloadDir = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS);
					UtilServiceProjects.push(projectId, getContext(), AbsApplicationCewe.getAnalytics(getContext()),
					                         resourcesFactory, downloadDir, ppm2MCFExportEnabled,
					                         UtilServiceProjects.getOpsOrderData(
							                         order, projectId),
					                         session, null);
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag; every project not yet pushed is skipped.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The single child view takes the whole of this state's bounds.
	 */
	@Override public void onLayout(boolean changed, int l, int t, int r, int b) {
		mViewAdvertisementCMP.layout(l, t, r, b);
	}

	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mViewAdvertisementCMP.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override protected boolean releasePriorStateChange(Runnable runnable) {
		return false;
	}

	/**
	 * Back leads to the order success screen instead of the default behaviour, and returning true
	 * marks the click as handled.
	 */
	@Override public boolean dispatchBackButtonClick() {
		goBackToOrderSuccess();
		return true;
	}

	private void initActionbar() {
		final UIController.CWActionbarConfigurator config = getActionbarConfigurator();
		// Earlier settings are cleared and applied first, so the second apply at the end shows
		// only this screen's up action and logo.
		config.clear().apply();

		config.setHierarchyUpAction((m) -> goBackToOrderSuccess());
		Log.w(UIS_Advertisement_CMP.class,
				"Setting ActionBarCustomView from UIS_Advertisement_CMP! (No title)");
		config.setCustomView(ViewActionbarCMP.createOnlyLeftLogo(mController));
		config.apply();

	}

	/**
	 * Passes the values stored by the constructor, so the order success screen is rebuilt with the
	 * same purchase, projects, token and order ids.
	 */
	public void goBackToOrderSuccess() {
		ProjectSpecifics.switchToUISOrderSuccess(
				UIStates.UIDirection.Backward, getController(), "going back to UIS_OrderSuccess",
				mPurchaseResult, mOrderInformationToProjectIdsMap, mSession, mOrderIdStrings);
	}
}
