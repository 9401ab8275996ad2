/*
 * Screen state where the user trims a photobook's photo set by choosing a page count, shown
 * through a ViewReducePhotos and backed by an InfoAssistent settings model. The constructors chain
 * to each other: the bundle constructor unmarshals the settings and passes them on, and
 * setInfoAssistant hands them to the view. The view's callbacks set the action bar title to a
 * plural photo count, open the photobook price list from the disclaimer, and continue through
 * goToNextScreen. goToNextScreen runs under a waiting dialog. It takes the updated model from the
 * view and switches to the title screen. If the Maic service is disabled, it then generates a
 * project and opens the editor; otherwise it opens the style chooser.
 */
package de.brilaro.cewe.applib_book.PhotoReduction;

import android.os.Bundle;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator;
import de.brilaro.cewe.book.CWProjectBook;

import java.util.Arrays;

public class UIS_ReducePhotos extends AbsUIS {
	InfoAssistent    mSettings;
	ViewReducePhotos mView;

	public UIS_ReducePhotos(UIController ctrl) throws SwitchingException {
		super(ctrl, UIS_ReducePhotos.class.getName());
		addView(mView = new ViewReducePhotos(getContext()));
		getActionbarConfigurator()
				.clear()
				.setHierarchyUpAction(menuItem -> getController().goBackward())
				.apply();
		mView.setOnClickNext(() -> goToNextScreen());

		// getQuantityString uses files.size() both to pick the plural form and as the format
		// argument, so 1 file and 12 files get different wording.
		mView.setOnNewFileList(files -> getActionbarConfigurator()
				.setTitle(getContext()
						.getResources()
						.getQuantityString(R.plurals.foto_x, files.size(), files.size()))
				.apply());
		// mSettings is read at click time; the plain constructor leaves it null, so
		// setInfoAssistant must have run before the disclaimer is clicked.
		mView.setOnClickDisclaimer(() -> ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward,
																																					 getController(),
																																					 "pricelist",
																																					 Arrays.asList(PriceListCategories.PHOTOBOOK),
																																					 mSettings.getCategory(),
																																					 null));
	}

	public UIS_ReducePhotos(UIController ctrl, InfoAssistent infoAssistent) throws SwitchingException {
		this(ctrl);
		setInfoAssistant(infoAssistent);
	}

	public UIS_ReducePhotos(UIController ctrl, Bundle savedInstanceState) throws SwitchingException {
		this(ctrl, UtilBundle.unmarshallFrom(savedInstanceState, "settings", InfoAssistent.class));
	}

	@Override
	public Bundle onSaveInstanceState() {
		// The page count is written into a new InfoAssistent built from mSettings, so the
		// mSettings object itself does not receive the view's current page count.
		final InfoAssistent toSave = new InfoAssistent(mSettings);
		int currentPages = mView.getCurrentNumPages();
		toSave.setNumTotalPages(currentPages);
		return UtilBundle.marshallInto(null, "settings", toSave);
	}

	protected void goToNextScreen() {
		WaitingDialog.forRunnable(getContext(), true, null, () -> {
			try {
				// An InterruptedException here reaches the outer catch, which ends the runnable
				// without switching screens.
				InfoAssistent modifyedModel = mView.getUpdatedModel();
				// The switch to the title screen happens before the branch, so it is taken in both
				// the editor and the style-chooser paths.
				ProjectSpecifics.switchToUISPhotobookTitle(UIStates.UIDirection.Forward,
																													 getController(),
																													 modifyedModel);
				if (!MaicService.isMaicEnabled()) {
					try {
						// get() waits for the generated project before the editor is opened. An
						// interruption just returns, and any other failure is rethrown wrapped in
						// a RuntimeException.
						final CWProjectBook project = Autogenerator.autoGenerateProject(getController(),
																																										modifyedModel,
																																										true).get();
						ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward,
																				 getController(),
																				 "openEditor",
																				 project,
																				 true);
					} catch (InterruptedException ex) {
						return;
					} catch (Throwable throwable) {
						throw new RuntimeException(throwable);
					}
				} else {
					ProjectSpecifics.switchToPhotobookStyleChooser(getController(), modifyedModel);
				}
			} catch (InterruptedException ex) {
			}
		});
	}


	public void setInfoAssistant(InfoAssistent infoAssistent) {
		mSettings = infoAssistent;
		mView.setModel(mSettings);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The single child view receives the full bounds and the unchanged measure specs, so it
		// fills this screen.
		mView.layout(left, top, right, bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	public InfoAssistent getSettings() {
		return mSettings;
	}

	@Override
	public boolean dispatchBackButtonClick() {
		getController().goBackward();
		return true;
	}

	@Override
	protected boolean releasePriorStateChange(Runnable uisOnResume) {
		return false;
	}
}
