/*
 * Presents the photobook assistant step where the user picks a design style. The constructor sets
 * up the window background, the action bar and a ViewDesignChooserPB. The chooser's selection
 * listener stores the chosen style in the shared InfoAssistent and then either advances to page
 * auto-generation, when photos were selected, or builds an empty book. Building the empty book
 * runs on a forked thread behind a WaitingDialog: it prefetches style previews and dependencies,
 * creates and initializes a CWProjectBook, and switches to the photobook UI on the main thread.
 * The settings are saved under "infoAssistent" so the Bundle constructor can rebuild the step. A
 * nested view creator supplies a full-screen preview pager whose next button reports the chosen
 * design element id back through the style listener.
 */
package de.brilaro.cewe.applib_book.assistent.photobook;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilaro.wiz.Profiler;
import com.brilaro.wiz.profiler.ProfilerFactory;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.views.ExpandedViewPager;
import de.brilaro.cewe.applib_book.autogenerator.UIS_AutoGenConfigurePages;
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator;
import de.brilaro.cewe.applib_book.ui.task.assistent.DesignChooserPBConfig;
import de.brilaro.cewe.applib_book.ui.task.assistent.UtilDesignPreviews;
import de.brilaro.cewe.applib_book.ui.task.assistent.ViewDesignChooserPB;
import de.brilaro.cewe.applib_book.ui.task.assistent.ViewImageWithDesignInfo;
import de.brilaro.cewe.applib_book.ui.task.assistent.ViewImageWithDesignInfoAndName;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Assistant step in which the user picks a design style for a photobook.
 * <p>
 * Styles are presented by {@link ViewDesignChooserPB}, configured through {@link DesignChooserPBConfig}.
 */
public class UIS_AssistentStylePB_V2 extends AbsUIS
{
	/**
	 * Assistant settings handed over by the previous steps; the selection listener writes the
	 * style into this object and onSaveInstanceState persists it.
	 */
	private InfoAssistent mSettings;

	protected CWResources mCWResources;

	private ViewDesignChooserPB mViewDesignChooser;
	private LayoutProvider.LayoutFilterRef mFilterRef;
	private Optional<IFilePicker.LocationSettings> mFilepickerSettings;

	public UIS_AssistentStylePB_V2(UIController uiController, InfoAssistent settings) throws SwitchingException
	{
		super(uiController, UIS_AssistentStylePB_V2.class.getName());


		mSettings = settings;

		mCWResources = uiController.getCEWE().getModule(CWMResources.class).getFactory();
		uiController.getActivity().getWindow().getDecorView()
					.setBackgroundDrawable(uiController.getContext().getResources()
													   .getDrawable(R.drawable.default_structured_background));
		// The configurator is applied only after the up action and its title are set, so both take
		// effect in a single apply call.
		StandardActionbarConfigurator config = uiController.getActionbarConfigurator().setRespectInLayout(true);
		config.setHierarchyUpAction(de.brilaro.cewe.applib.book.R.string.assistant_style_title, item -> goToPrevPage());
		config.apply();

		mFilterRef = uiController.getCEWE().getModule(CWMResources.class).getFactory().getLayoutProvider()
								 .loadLayoutFilters();

		final DesignChooserPBConfig chooserConfig = new DesignChooserPBConfig();
		chooserConfig.setDrawableIdBackground(de.brilaro.cewe.applib.book.R.drawable.default_structured_background);
		chooserConfig.setDesiredColumnCount(2);
		// Runs when a style is confirmed; the same mSettings object, now carrying the style, is
		// passed on to the next step.
		chooserConfig.setOnStyleSelectedListener(style -> {
			mSettings.setStyle(style);
			getController().getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventUsedAssistent(true);

			// With no selected photos there is nothing to auto-generate, so the book is built
			// empty with the article's minimum page count.
			if (mSettings.getSelectedPhotos().size() == 0)
			{
				createEmptyBook();
			} else
			{
				UIStates.setGoingForward(getController(), () -> new UIS_AutoGenConfigurePages(getController(), mSettings));
			}
		});
		chooserConfig.setViewCreator(new ExpandedViewPagerViewCreator());
		// The back callback navigates back and returns true to report the press as consumed.
		mViewDesignChooser = new ViewDesignChooserPB(uiController, settings.getIdArticle(), () -> {
			goToPrevPage();
			return true;
		}, chooserConfig);
		addView(mViewDesignChooser);
	}

	/**
	 * Restores the step after recreation; the key must match the one written in
	 * onSaveInstanceState, otherwise no settings are found.
	 */
	public UIS_AssistentStylePB_V2(UIController uiController, Bundle instanceState) throws SwitchingException
	{
		this(uiController, UtilBundle.unmarshallFrom(instanceState, "infoAssistent", InfoAssistent.class));
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		final Bundle instanceState = super.onSaveInstanceState();
		UtilBundle.marshallInto(instanceState, "infoAssistent", mSettings);
		return instanceState;
	}

	/**
	 * Reads the minimum single-page count synchronously on the calling thread before forking. A
	 * missing construction manual is rethrown unchecked, so in that case no fork starts and no
	 * book is created.
	 */
	private void createEmptyBook()
	{
		int minPages;
		try
		{
			minPages = mCWResources.getConstructionManualsProvider()
								   .getConstructionManualPhotobook(mSettings.getIdArticle())
								   .getProduction().getPages().getMinSinglePages();
		} catch (EntityNotFoundException e)
		{
			throw new RuntimeException("Failed to create an empty photobook, error:" + e.getMessage());
		}

		Forked.fork(() ->
		{
			// The dialog receives the worker thread and is released in the finally block on every
			// exit path, including interruption and errors.
			WaitingDialog dialog = new WaitingDialog(getContext(), true, Thread.currentThread());
			try
			{
				DesignStyleV2 designStyle = mCWResources.getDlcManager()
														.getDesignStyle(mSettings.getStyle());

				try
				{
					// ensure that the assets for creating previews at this stage have been prefetched
					mCWResources.getDlcManager().ensureDesignStylePreviews(mSettings.getStyle());
				} catch (InterruptedException e)
				{
					// Interruption is rethrown so the outer handler ends the job silently. Other
					// DLC failures are only logged, and creation continues without the previews
					// being ensured.
					throw e;
				} catch (DLCManager.DLCManagerException e)
				{
					final Logger logger = LoggerFactory.getLogger(ServicePrefetchDLC.class);
					logger.error("Could not ensure previews", e);
				}

				// The error callback exists only while the developer flag sTestDesignStyles is on;
				// otherwise null is passed to the download.
				Autogenerator.ErrorCallback errorDialog = ViewManagementConsole.sTestDesignStyles ? new Autogenerator.ErrorCallback(getContext()) : null;

				UtilDownload.downloadStyleDependencies(mCWResources.getDlcManager(), designStyle, 4, false,
													   errorDialog);


				// The thread-local profiler is reset so that the timing logged after
				// initialization covers only this creation.
				final Profiler profiler = ProfilerFactory.getThreadLocalProfiler();
				profiler.reset();
				profiler.start(getClass(), "call");
				profiler.start(CWWorkspace.class, "create");

				final CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
				final CWProjectBook book = workspace.create(CWProjectBook.class, mSettings.getTitle(),
																			DTProjectStatus.ProjectStatus.Normal).get();

				// A null book or an interrupted worker thread ends the job through an
				// InterruptedException, which the outer catch swallows without showing an error.
				if (book != null && !Thread.currentThread().isInterrupted())
				{
					try
					{
						profiler.stop();
						profiler.start(CWProjectBook.class, "initEmpty");
						book.initEmpty(mSettings.getIdArticle(), mSettings.getTitle(), mSettings.getName(), minPages, designStyle,
									   new Pair<RefinementType, Integer>(mSettings.getRefinementType(),
																		 mSettings.getRefinementId()));
						profiler.stop();
						getController().getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventCreateProject(mCWResources, book);
						profiler.stop();
						LoggerFactory.getLogger(getClass()).info("profiler: {}", profiler);
						// Analytics and the switch to the photobook screen are posted to the main
						// thread, because this code runs on the forked worker.
						main.run(() -> {
							getController().getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventUsedAssistent(false);
							ProjectSpecifics.switchToUISPhotobook(UIStates.UIDirection.Forward, getController(), "clicking on bastelmenu",
																  book, true);
						});
					} catch (Throwable e)
					{
						// the half-initialized project must not stay in the workspace
						getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(book.getId());
						// Rethrown after the cleanup so the outer handler still logs the failure
						// and shows it to the user.
						throw e;
					}
				} else
				{
					throw new InterruptedException();
				}
			} catch (InterruptedException e)
			{
				// nop
			} catch (Throwable e)
			{
				// Any non-interrupt failure, including the rethrown initialization error, is
				// logged and then shown as an error dialog on the main thread.
				Log.e(getClass(), e);
				main.run(() -> Dlg.fixShowError(getContext(), e, Optional.none()));
			} finally
			{
				dialog.release();
			}
		});
	}

	private void goToPrevPage()
	{
		getController().goBackward();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r,
						 int b)
	{
		// Only the chooser is laid out, and it fills the full bounds given to this step; the null
		// check skips layout while the field is unassigned.
		if (mViewDesignChooser != null)
		{
			mViewDesignChooser.layout(l, t, r, b);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec,
						  int heightMeasureSpec)
	{
		// Measurement is likewise passed straight to the chooser with the parent's specs
		// unchanged.
		if (mViewDesignChooser != null)
		{
			mViewDesignChooser.measure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	protected void release()
	{
		super.release();
	}

	@Override
	public boolean dispatchBackButtonClick()
	{
		// The result of the chooser's back handling is ignored, and back is reported as handled in
		// both cases.
		if (mViewDesignChooser.dispatchBackButtonClick())
		{
			// is handled
		}
		return true;
	}

	@Override
	protected boolean releasePriorStateChange(Runnable stateUpdateRunnable)
	{
		return false;
	}

	/**
	 * Supplies the chooser with a full-screen preview pager and with named design thumbnails, and
	 * wires thumbnail clicks so they open that pager.
	 */
	private class ExpandedViewPagerViewCreator implements
				DesignChooserPBConfig.ViewCreator<ExpandedViewPager>
	{

		@Override
		public ExpandedViewPager createExtraView(UIController uiController)
		{
			int pixPadding = UIProperties.dipToPix(50f, 25f);
			ExpandedViewPager viewExpandedViewPager = new ExpandedViewPager(uiController);
			viewExpandedViewPager.setImagePadding(pixPadding, pixPadding, pixPadding, pixPadding);
			viewExpandedViewPager.setClickToCloseEnabled(false);
			viewExpandedViewPager.setBottomBarVisibility(View.VISIBLE);
			viewExpandedViewPager.setBackgroundResource(de.brilaro.cewe.applib.book.R.drawable.default_structured_background);

			// The pager fills its parent and is centered so it covers the chooser when it is made
			// visible.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			viewExpandedViewPager.setLayoutParams(params);
			return viewExpandedViewPager;
		}

		@Override
		public ViewImageWithDesignInfo createViewImageWithDesignInfo(Context context, IFeatureDescriptionProvider featureDescriptionProvider)
		{
			return new ViewImageWithDesignInfoAndName(context, featureDescriptionProvider);
		}

		@Override
		public boolean onBackButtonPress(ExpandedViewPager viewExpandedViewPager)
		{
			return viewExpandedViewPager.onBackButtonPress();
		}

		@Override
		public void setClickListenerForDownload(ExpandedViewPager viewExpandedViewPager, ViewImage2 viewImage, Optional<DTO> dtOnlineAsset
				, DataSourceOnlineAssetsTransaction.PreviewOrientation orientation, UIController controller, ViewDesignChooserPB.OnStyleSelectedListener styleSelectedListener)
		{
			// Thumbnails without an online asset do nothing when clicked.
			viewImage.setOnClickListener(v -> {
				if (dtOnlineAsset.isPresent())
				{
					viewExpandedViewPager.setVisibility(View.VISIBLE);
					// The next button maps the asset's id to a design element id for the current
					// orientation and hands it to the style listener. The id "0" is rejected with
					// an exception, so the listener never receives it.
					viewExpandedViewPager.setNextButtonClickListener(nextButton -> {
						Id id = dtOnlineAsset.get().getAbstraction(DTId.class).get().getValue();
						String selectedId = UtilDesignPreviews.getDesignElementId(controller, orientation, id);
						if (selectedId.equals("0"))
						{
							throw new RuntimeException("There is no designelement with id 0! Image id is: " + id.toString());
						}
						styleSelectedListener.onStyleSelected(selectedId);
					});
					// Preview ids are looked up in the background, and once that is done the pager
					// zooms in from the tapped thumbnail on the main thread. A failed lookup
					// leaves the pager visible without zooming.
					final Task task = Task.create(Exec.inBackground(), () -> {
						return Result.ok(UtilDesignPreviews.getPreviewIds(controller, orientation, dtOnlineAsset.get()));
					}).whenDone(Exec.inMain(), (result) -> {
						if (result.isOk())
						{
							viewExpandedViewPager.zoomImageFromThumb(v, result.get());
						}
						return Result.none();
					});
					// Shows the lookup as a cancelable progress task while it runs.
					Dlg.showTask(getContext(), Optional.none(), ViewProgressTaskList.TaskType.CANCELABLE, task).show();
				}
			});
		}
	}
}
