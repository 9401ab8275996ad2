/*
 * Screen state that lets the user pick photos in a file-selection view and collects them in an
 * InfoAssistent model that is handed to the next screen. The constructor builds the layout, points
 * the bottom bar's next button at the title screen and listens for selection changes. Each
 * selection change stores the new file list in the model and refreshes the bottom-bar count. When
 * the list grows, the title and name are taken from the currently shown experience view. Saving
 * writes the model and the content view's state into a bundle. Back navigation lets the content
 * view step back first and only returns to the start screen when it cannot.
 */
package de.brilaro.cewe.applib_book.AutogeneratorPhotoselection;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.maic.views.ViewMaicExperienceVert;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentTitlePB;
import de.brilaro.view_utils.ViewState;

import java.util.ArrayList;

public class UIS_AutogeneratorPhotoselection extends AbsUIS {
	InfoAssistent mInfoAssistent;

	ViewNewFileSelection mContent;

	private LoadingFrame              mFrame;
	private ViewRaisedButtonBottomBar mBottomBar;

	public UIS_AutogeneratorPhotoselection(UIController ctrl) throws SwitchingException {
		super(ctrl, UIS_AutogeneratorPhotoselection.class.getName());
		mInfoAssistent = new InfoAssistent();
		setBackgroundColor(getController().getContext().getResources().getColor(R.color.white), false);
		View root = ViewGroup.inflate(getContext(), R.layout.uis_frame_with_bottombar, null);
		addView(root);

		getActionbarConfigurator().clear().setHierarchyUpAction(menuItem -> goBackToPriorUIState()).apply();

		mContent = new ViewNewFileSelection(getContext());

		mFrame = root.findViewById(R.id.frame_content);
		mFrame.switchToView(mContent, null);

		mBottomBar = root.findViewById(R.id.frame_bottom_bar);
		// Starts with an empty list so that updateBottomBar, called a few lines below, shows a
		// count of zero instead of reading a missing list.
		mInfoAssistent.setSelectedPhotos(new ArrayList<>());
		mBottomBar.setNextButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The supplier reads mInfoAssistent at click time, so a model later replaced by
				// setData is the one passed to the title screen.
				UIStates.setGoingForward(getController(),
						() -> new UIS_AssistentTitlePB(getController(), mInfoAssistent));
			}
		});
		mBottomBar.show();
		updateBottomBar();
		mContent.setOnSelectionChanged(files -> {
			// when photos are added, take title and name from the currently shown experience
			if (mInfoAssistent.getSelectedPhotos() == null || files.size() > mInfoAssistent.getSelectedPhotos().size()) {
				View cur = mContent.getCurrentView();
				if (cur instanceof ViewMaicExperienceVert) {
					String caption = ((ViewMaicExperienceVert) cur).getTitle();
					mInfoAssistent.setTitle(caption);
					mInfoAssistent.setName(caption);
				}
			}

			mInfoAssistent.setSelectedPhotos(files);
			updateBottomBar();
		});
	}

	public UIS_AutogeneratorPhotoselection(UIController ctrl, Bundle savedInstanceState) throws
			SwitchingException {
		this(ctrl);
		// setData replaces the model built by this(ctrl) and also re-applies its stored photos to
		// the file selection.
		setData(UtilBundle.unmarshallFrom(savedInstanceState, "infoAssistent", InfoAssistent.class));
		ViewState.restore(mContent, savedInstanceState);
	}

	public void setData(InfoAssistent infoAssistent) {
		mInfoAssistent = infoAssistent;
		// A restored model may carry no photo list; the empty list keeps select and the size-based
		// bottom-bar text working.
		if (mInfoAssistent.getSelectedPhotos() == null) {
			mInfoAssistent.setSelectedPhotos(new ArrayList<>());
		}
		mContent.getFileSelection().select(mInfoAssistent.getSelectedPhotos());
		setBottomBarText();

	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle out = super.onSaveInstanceState();
		UtilBundle.marshallInto(out, "infoAssistent", mInfoAssistent);
		ViewState.save(mContent, out);
		return out;
	}

	protected void updateBottomBar() {
		setBottomBarText();
		mBottomBar.setActionButtonEnabled(true);
	}

	protected void setBottomBarText() {

		String text = getContext().getString(R.string.photos_selected,
																				 mInfoAssistent.getSelectedPhotos()
																							 .size());
		mBottomBar.setPriceText(text);
	}

	@Override
	protected void goBackToPriorUIState() {
		// A true result means the content view handled the back step itself, so the screen stays.
		if (mContent.navigateBackwards()) {
			return;
		}
		ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, getController());
	}

	@Override
	public boolean dispatchBackButtonClick() {
		goBackToPriorUIState();
		return true;
	}

	@Override
	protected boolean releasePriorStateChange(Runnable uisOnResume) {
		return false;
	}
}
