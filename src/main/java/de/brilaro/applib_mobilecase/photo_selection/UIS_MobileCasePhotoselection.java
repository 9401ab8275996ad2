/*
 * Screen that lets the user pick one photo for a mobile case project and then move on to the case
 * overview. The constructor builds the views in init and only then restores the saved Bundle,
 * because restoring writes into the file picker and bottom bar created there. The case state moves
 * between instances under the "casestate" key written by onSaveInstanceState. Picking a photo
 * stores it in that state and enables the Next button. Next forks work to get or create a project
 * and then switches to the overview on the main thread.
 */
package de.brilaro.applib_mobilecase.photo_selection;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.applib_mobilecase.R;
import de.brilaro.applib_mobilecase.mobilecase_overview.UIS_MobileCaseOverview;
import de.brilaro.applib_mobilecase.model.state.CaseStateProject;
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectExisting;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.view_utils.ViewState;

import java.io.IOException;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class UIS_MobileCasePhotoselection extends AbsUIS {
	private LoadingFrame mFrame;
	private ViewRaisedButtonBottomBar mBottomBar;
	private ViewNewFileSelection mFileSelection;
	private CaseStateProject mCSP;

	public UIS_MobileCasePhotoselection(UIController controller, Bundle savedInstanceState) throws SwitchingException {
		super(controller, UIS_MobileCasePhotoselection.class.getName());

		new TriggerCondition(main::runNow);
		init();
		restore(savedInstanceState);
	}

	private void restore(Bundle savedInstanceState) {
		// savedInstanceState must be non-null here, and the keys read below must match those
		// written in onSaveInstanceState.
		Bundle superState = savedInstanceState.getParcelable("superstate");
		super.onRestoreInstanceState(superState);
		ViewState.restore(mFileSelection, savedInstanceState);

		mCSP = savedInstanceState.getParcelable("casestate");
		if (mCSP != null) {
			// The titles are built off the main thread, and only the setPriceText call is posted
			// back to the bottom bar's thread.
			Forked.forkRunIgnoreInterrupt(() -> {

				String priceText = mCSP.getCombinedCategoryVariantTitle(getContext()) + "\n" + mCSP.getForDeviceSubtitle(getContext());

				new ViewThreads(mBottomBar).main(() -> mBottomBar.setPriceText(priceText));

			});

			// Only the first stored image is preselected, which matches the one-file limit set in
			// init.
			if (!mCSP.getImages(getContext()).isEmpty()) {
				mFileSelection.getFileSelection().select(mCSP.getImages(getContext()).get(0));
			}

		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle out = new Bundle();
		Bundle superState = super.onSaveInstanceState();
		out.putParcelable("superstate", superState);

		out.putParcelable("casestate", mCSP);

		//save viewstates
		ViewState.save(mFileSelection, out);
		return out;
	}

	private void init() {

		ConstraintLayout rootView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.uis_frame_with_bottombar, null);

		// The up arrow routes through dispatchBackButtonClick, so it behaves exactly like the back
		// button.
		getActionbarConfigurator().clear()
				.setHierarchyUpAction((x) -> dispatchBackButtonClick())
				.apply();

		mFrame = rootView.findViewById(R.id.frame_content);
		mBottomBar = rootView.findViewById(R.id.frame_bottom_bar);
		mBottomBar.show();
		mBottomBar.setActionButtonEnabled(false);
		mBottomBar.setNextButtonClickListener(view -> {
			Forked.forkRunIgnoreInterrupt(()->{
				// Runs on the forked thread; mCSP is replaced by the existing project so that
				// later selections and saved state refer to it.
				CaseStateProjectExisting existingProject = mCSP.getOrCreateProject(getContext());
				mCSP = existingProject;

				main.runNow(()->{

					mController.setGoingForward(()->{
						return UIS_MobileCaseOverview.createWithProjectState((UIController)mController, existingProject);
					});
				});
			});
		});

		addView(rootView);
		mFrame.switchToLoadingView();
		mFileSelection = new ViewNewFileSelection(getContext());
		mFileSelection.setFileLimit(1);
		mFileSelection.setOnSelectionChanged((selection) -> onSelectionChanged(selection));
		mFrame.switchToView(mFileSelection, null);
	}


	private void onSelectionChanged(List<Id> selection) {
		if (selection.isEmpty()) {
			mBottomBar.setActionButtonEnabled(false);
		} else {
			// If storing the selection throws IOException, Next is left
			// disabled.
			try {
				mCSP.setImages(getContext(), selection);
				mBottomBar.setActionButtonEnabled(true);
			} catch (IOException ignored) {
				mBottomBar.setActionButtonEnabled(false);
			}
		}
	}

	//region BACKBUTTON HANDLING
	@Override
	public boolean dispatchBackButtonClick() {
		// The picker gets the first chance to consume back; otherwise the controller goes
		// backward, so the event is always reported as handled.
		if (mFileSelection.navigateBackwards()) {
			// back event consumed...
			return true;
		}
		mController.goBackward();

		return true;
	}

	//endregion
}
