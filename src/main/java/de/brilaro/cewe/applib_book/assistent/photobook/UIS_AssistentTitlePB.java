/*
 * Assistant step that asks for the photobook's project title and then hands the shared
 * InfoAssistent on to the style step. createContentView builds a ViewProjectTitlePB, prefilled
 * with any existing title and with refinement options for a chosen article, and its next button
 * calls nextView. nextView stores the chosen text as both title and name. The settings and the
 * title view's state are saved under "settings" and restored by the Bundle constructor.
 */
package de.brilaro.cewe.applib_book.assistent.photobook;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.ViewProjectTitle;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib_book.assistent.AbsUISAssistentPhotoworld;
import de.brilaro.view_utils.ViewState;

import java.text.DateFormat;
import java.util.Date;

public class UIS_AssistentTitlePB extends AbsUISAssistentPhotoworld
{

	private ViewProjectTitle mViewProjectTitle;

	public UIS_AssistentTitlePB(UIController uiController,
								InfoAssistent infoAssistent) throws SwitchingException
	{
		super(uiController, infoAssistent, false);
		mController.getActivity().getWindow().getDecorView()
					.setBackgroundDrawable(uiController.getContext().getResources()
														.getDrawable(R.drawable.default_structured_background));

	}

	public UIS_AssistentTitlePB(UIController uiController, Bundle instanceState) throws SwitchingException
	{
		this(uiController, UtilBundle.unmarshallFrom(instanceState, "settings", InfoAssistent.class));
		// View state is restored only after the delegated constructor has finished, into the view
		// held by mViewProjectTitle.
		ViewState.restore(mViewProjectTitle, instanceState);
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		// The returned Bundle carries only the settings and the title view's state.
		final Bundle bundle = UtilBundle.marshallInto(null, "settings", getSettings());
		ViewState.save(mViewProjectTitle, bundle);
		return bundle;
	}

	@Override
	protected void createContentView()
	{
		mViewProjectTitle = createAssistantTitleProject();
		setContentView(mViewProjectTitle);
	}

	@Override
	protected void nextView(View v)
	{
		String selectedInformation = mViewProjectTitle.getSelectedInformation();
		// A missing title, or the calendar title string, is replaced by the "created at" text with
		// today's date in the device's date format.
		if (selectedInformation == null || selectedInformation.equals(mContext
																			  .getString(de.brilaro.cewe.applib.book.R.string.as_title_project_calendar)))
		{
			final Context context = getContext();
			final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			selectedInformation = getContext().getString(de.brilaro.cewe.applib.book.R.string.sc_created_at, dateFormat.format(new Date()));
		}

		// Title and name are both set to the same text; the style step later passes both to book
		// initialization.
		mSettings.setTitle(selectedInformation);
		mSettings.setName(selectedInformation);

		// The next step receives the same settings object, so later steps see the title.
		setGoingForward(() -> new UIS_AssistentStylePB_V2(getController(), mSettings));
	}

	@Override
	public boolean dispatchBackButtonClick()
	{
		// Back always leaves this step, and goBack routes through here so both paths behave the
		// same.
		mController.goBackward();
		return true;
	}

	@Override
	protected boolean goBack()
	{
		return dispatchBackButtonClick();
	}

	@Override
	protected int getResIdActionBar()
	{
		return de.brilaro.cewe.applib.book.R.string.as_timeline_title;
	}

	private ViewProjectTitle createAssistantTitleProject()
	{
		ViewProjectTitlePB viewProjectTitle = new ViewProjectTitlePB(getContext());
		String hintText = getRString(de.brilaro.cewe.applib.book.R.string.as_title_project_placeholder);

		if (mSettings != null && mSettings.getTitle() != null)
		{
			viewProjectTitle.setSelectedInformation(mSettings.getTitle());
		}

		// An article id of 0 skips the refinement view, since there is no article whose
		// refinements could be shown.
		if (mSettings != null && mSettings.getIdArticle() != 0)
		{
			viewProjectTitle.initRefinementView(mSettings);
		}

		viewProjectTitle.setHintText(hintText);
		viewProjectTitle.setOnKeyboardGoListener(null);
		viewProjectTitle.getBottomBar().setNextButtonClickListener(this::nextView);
		
		return viewProjectTitle;
	}

	@Override
	public String getName()
	{
		return "assistent title";
	}

	@Override
	public int getTimelineProgress()
	{
		return 1;
	}

	@Override
	protected boolean isPriceInformationVisible()
	{
		return false;
	}
}
