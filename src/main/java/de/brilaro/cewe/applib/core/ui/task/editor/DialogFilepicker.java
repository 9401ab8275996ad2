/*
 * Shows a file picker limited to image files inside a custom ViewGroup, lets the user settle on
 * one image id, and reports it through OnIdSelectedListener. The constructor builds the picker and
 * wires three things to it: long-press and double-click zoom into an ExpandedImageView, and a
 * selection listener that narrows mIdSelected to one id and calls updateUI. createDialog wraps the
 * view in a FullscreenDialog and links it back through setParentDialog, so title updates and
 * dismissal can reach the dialog. Depending on forOnePage, one of two bottom bars is added, and
 * onMeasure and onLayout place it under the picker. onClose destroys the picker, nulls the fields
 * and removes all child views.
 */
package de.brilaro.cewe.applib.core.ui.task.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.datasourceviewgetter.ViewDirectory;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.filepicker.FilePickerBuilder;
import de.brilaro.android.filepicker.FilePickerSettings;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.BmpInfoProvider_Err;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.ViewSingleBigButtonBottomBar;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import std.Optional;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

public class DialogFilepicker extends ViewGroup
{
	/**
	 * Created in the constructor; onClose destroys it and sets it to null, and layout, measure and
	 * back handling check for that.
	 */
	private     IFilePicker          mFilePicker;
	/**
	 * The single id currently taken as the user's choice, or null when nothing is selected; this
	 * is the value handed to onIdSelected.
	 */
	private     Id                   mIdSelected          = null;
	/**
	 * setupViewImage calls contains() on this list for every bound thumbnail, so it must not be
	 * null.
	 */
	private     List<Id>             mIdsInProject;
	/**
	 * The button handlers clear this before calling onIdSelected, so the onClose that follows
	 * dismissal does not also report onCancel.
	 */
	private     OnIdSelectedListener mOnIdSelectedListener;
	private     UIController         mController           = null;
	private     ExpandedImageView    mExpandedImageView   = null;
	/**
	 * Used only when forOnePage is false, otherwise null; it is shown only while an id is
	 * selected.
	 */
	private ViewSingleBigButtonBottomBar mViewBottomActionBar = null;
	/**
	 * Used only when forOnePage is true, otherwise null; its button is enabled only while an id is
	 * selected, and setPriceText requires it.
	 */
	private ViewRaisedButtonBottomBar    mNewBottomBar        = null;
	/**
	 * Set after construction by setParentDialog, so it is still null while the constructor runs.
	 */
	private FullscreenDialog             mParentDialog        = null;

	/**
	 * One-page variant: no initial id, an empty in-project list and the raised bottom bar.
	 */
	public DialogFilepicker(UIController controller, OnIdSelectedListener onIdSelectedListener) {
		this(controller,
				onIdSelectedListener,
				null,
				new ArrayList<Id>(),
				true);
	}

	/**
	 * @param controller UIController
	 * @param inProject Liste der bereits in diesem Projekt verwendeten Ids
	 */
	private DialogFilepicker(UIController controller,
							 OnIdSelectedListener onIdSelectedListener,
							 Id initialSelectedId,
							 List<Id> inProject)
	{
		// Used by createDialog; same setup, but with the single-button bottom bar.
		this(controller, onIdSelectedListener, initialSelectedId, inProject, false);
	}

	private DialogFilepicker(UIController controller,
							 OnIdSelectedListener onIdSelectedListener,
							 Id initialSelectedId,
							 List<Id> inProject,
							 boolean forOnePage)
	{
		super(controller.getContext());

		mIdsInProject = inProject;
		mOnIdSelectedListener = onIdSelectedListener;

		mController = controller;

		// Built before the picker listeners that zoom into it, and added as the last child so it
		// lies above the picker and the bar.
		mExpandedImageView = new ExpandedImageView(controller);

		FilePickerBuilder builder = new FilePickerBuilder(controller, controller.getServicePermissions());
		builder.setSelectionStartMode(IFilePicker.SelectionStartMode.SINGLE_CLICK);
		builder.setViewTypeRoot(new FilePickerSettings.VTR_CenteredGrid.Builder().create());

		FilePickerSettings.VTF_ExperienceVert.Builder filesViewTypeBuilder =
				new FilePickerSettings.VTF_ExperienceVert.Builder();
		filesViewTypeBuilder.setSorting(FilePickerSettings.Sorting.LastModifiedDescending);
		// Only image cells get custom setup; directory cells get extra top padding, and other
		// cells are left as created.
		filesViewTypeBuilder.setViewGetterListener(new IDataSourceViewGetter.OnViewCreatedListener<View, View, View, View, View>()
		{
			@Override
			public void onCreatedViewRegular(View v, int position, DTO dto, boolean recycling)
			{
				// do nothin'
			}

			@Override
			public void onCreatedViewImage(View v, int position, Optional<DTO> dto, boolean recycling)
			{
				ViewImage2 viewImage = (ViewImage2) v;
				viewImage.setSelectionCheckboxStyle(true);
				// Binds the checkbox decoration to the id of the file behind this cell, or to null
				// when the DTO has no DTId.
				setupViewImage(viewImage, dto.asNullable().get(DTId.class, null));
			}

			@Override
			public void onCreatedViewDirectory(View v, int position, DTO dto, boolean recycling)
			{
				// add extra padding at top
				int paddingTopSmall = UIProperties.GetPadding();
				((ViewDirectory) v).setExtraPadding(0, paddingTopSmall, 0, 0);
			}

			@Override
			public void onCreatedViewVideo(View v, int position, DTO dto, boolean recycling)
			{
				// do nothin'
			}

			@Override
			public void onReusingViewImage(View v, int position, Optional<DTO> dto, boolean recycling)
			{
				// Recycled image cells are rebound, so the checked mark follows the new id and not
				// the one shown before.
				setupViewImage((ViewImage2) v, dto.asNullable().get(DTId.class, null));
			}

			@Override
			public void onCreatedViewLoadingPage(View v, boolean recycling)
			{
				// do nothin'
			}
		});

		builder.setViewTypeFiles(filesViewTypeBuilder.create());
		builder.addBitmapInfoProvider(new BmpInfoProvider_Err(controller));

		mFilePicker = builder.build();
		mFilePicker.setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
		// Any id change in the picker refreshes the activity's options menu.
		mFilePicker.registerOnChangeIdListener((s, f) ->
				controller.getActivity().invalidateOptionsMenu());

		mFilePicker.registerOnLongPressListener(new IFilePicker.OnLongPressListener()
		{
			@Override
			public void onHasLongPressed(ISourceManager.ISource source, DTO file, View displayedView)
			{
				// -1 means no frame; a video cell supplies its current frame, so the zoom shows
				// that frame.
				int frameIndex = -1;
				if (displayedView instanceof ViewVideo)
				{
					frameIndex = ((ViewVideo) displayedView).getCurrentFrameIndex();
				}

				if (file != null && file.getAbstraction(DTId.class).isOk())
				{
					mExpandedImageView.zoomImageFromThumb(displayedView, file.get(DTId.class).get(), frameIndex);
				}
			}

			@Override
			public void onUpAfterLongPress(ISourceManager.ISource source, DTO file, View displayedView)
			{
				// Releasing after a long press closes the zoom, so this preview lasts only while
				// the finger is held down.
				mExpandedImageView.closeZoomedImage();
			}
		});

		// Double click opens the same zoom but leaves it open; a back press or onClose closes it.
		mFilePicker.registerOnDoubleClickListener((source, file, displayedView) ->
		{
			int frameIndex = -1;
			if (displayedView instanceof ViewVideo)
			{
				frameIndex = ((ViewVideo) displayedView).getCurrentFrameIndex();
			}

			if (file != null && file.getAbstraction(DTId.class).isOk())
			{
				mExpandedImageView.zoomImageFromThumb(displayedView, file.get(DTId.class).get(), frameIndex);
			}
		});

		IFileSelection fileSelection = mFilePicker.getSelection();
		fileSelection.registerListener(new IFileSelection.FileSelectionListener()
		{
			@Override
			public void onFilesSelected(IFileSelection fs, List<DTOContainer> files)
			{
				// The previous choice is deselected so that only the newly tapped id remains.
				// Example: mIdSelected is A and the user taps B; A is deselected, and whether the
				// set then holds {B} or still {A, B}, the branches below pick B.
				if (mIdSelected != null)
				{
					fs.deselect(mIdSelected);
				}

				Set<Id> selected = fs.getSelectedFiles();
				if (mIdSelected != null && selected.size() > 1)
				{
					// check if a different id has been selected
					for (Id id : selected)
					{
						if (!id.equals(mIdSelected))
						{
							mIdSelected = id;
							break;
						}
					}
				}
				else if (selected.size() > 0)
				{
					mIdSelected = selected.iterator().next();
				}
				else
				{
					mIdSelected = null;
				}

				updateUI(mIdSelected);
			}

			@Override
			public void onFilesDeselected(IFileSelection fs, List<DTOContainer> files)
			{
				// The choice is cleared only when nothing at all is left selected; otherwise
				// mIdSelected is kept.
				if (fs.getSelectedFiles().size() == 0)
				{
					mIdSelected = null;
				}

				updateUI(mIdSelected);
			}

			@Override
			public void onAllFilesDeselected(IFileSelection fs, List<Id> allFiles)
			{
				if (fs.getSelectedFiles().size() == 0)
				{
					mIdSelected = null;
				}

				updateUI(mIdSelected);
			}

			@Override
			public void onPredictionChanged(IFileSelection fs)
			{
				// do nothin'
			}
		});

		addView(mFilePicker.getView());
		// openLocationOfId at the end of the constructor calls load a second time, with null
		// settings when no initial id is given.
		mFilePicker.load(null);

		if (forOnePage)
		{
			mNewBottomBar = new ViewRaisedButtonBottomBar(getContext());
			addView(mNewBottomBar);

			mNewBottomBar.show();
			// Starts disabled because no id is selected yet; updateUI enables it.
			mNewBottomBar.setActionButtonEnabled(false);
			mNewBottomBar.setNextButtonClickListener(v ->
			{
				// The listener is taken and the field cleared before the call, so the onClose that
				// follows dismissal does not report onCancel as well.
				OnIdSelectedListener listener = mOnIdSelectedListener;
				mOnIdSelectedListener = null;
				listener.onIdSelected(mIdSelected, mParentDialog);

				if (mParentDialog != null)
					mParentDialog.dismiss();
			});
		}
		else
		{
			mViewBottomActionBar = new ViewSingleBigButtonBottomBar(controller.getContext());
			mViewBottomActionBar.setOnClickActionButton(v ->
			{
				OnIdSelectedListener listener = mOnIdSelectedListener;
				mOnIdSelectedListener = null;
				listener.onIdSelected(mIdSelected, mParentDialog);

				if (mParentDialog != null)
					mParentDialog.dismiss();
			});
			mViewBottomActionBar.setText(getContext().getString(R.string.photoselection_btn_title_overview));
			addView(mViewBottomActionBar);
		}

		addView(mExpandedImageView);

		// mParentDialog is still null here, so no title is set; createDialog's builder supplies
		// the first title.
		setActionBar(mIdSelected);

		openLocationOfId(initialSelectedId);
	}

	/**
	 * Marks the given ids as selected in the picker; the selection listener then narrows
	 * mIdSelected as described above.
	 */
	public void setSelectedImages(List<Id> ids)
	{
		mFilePicker.getSelection().select(ids);
	}

	/**
	 * Loads the source the id belongs to, with the id as the target; the picker's default location
	 * is loaded instead when id is null or its source cannot be guessed.
	 */
	public final void openLocationOfId(Id id)
	{
		IFilePicker.LocationSettings locSet = null;

		if (id != null)
		{
			// open the source the id belongs to, if it can be guessed
			Optional<ISourceManager.ISource> optSource =
					SourceManager.get().guessSourceByDataSourceId(id.getDataSourceId());

			if (optSource.isPresent())
			{
				locSet = new IFilePicker.LocationSettings(optSource.get(), id, id, null);
			}
		}

		mFilePicker.load(locSet);
	}

	/**
	 * Valid only for the one-page variant, since only that variant creates the raised bar;
	 * otherwise it throws IllegalStateException.
	 */
	public void setPriceText(CharSequence text)
	{
		if (mNewBottomBar == null)
			throw new IllegalStateException("New Toolbar is not available");

		mNewBottomBar.setPriceText(text);
	}

	/**
	 * Replaces the library's selection decoration with an ImageDecorations once per cell, then
	 * resets it on every bind: not selected, and checked only when the id is in mIdsInProject.
	 */
	protected void setupViewImage(ViewImage2 viewImage, Id id)
	{
		ImageDecorations decorations = (ImageDecorations) viewImage.getDecoration(ImageDecorations.class);
		if (decorations == null)
		{
			viewImage.removeDecoration(ViewImage2.SelectionDecoration.class);
			decorations = new ImageDecorations(getContext());
			viewImage.addDecoration(decorations);
			viewImage.setDecorationsVisibility(View.VISIBLE);
		}
		decorations.setCheckboxStyle(true);
		viewImage.setSelectionCheckboxStyle(true);
		decorations.setSelected(false);
		decorations.setChecked(mIdsInProject.contains(id));
	}

	/**
	 * Builds the variant with the single-button bar, wraps it in an always-fullscreen dialog with
	 * a 0.9 width weight, and shows it. Back goes up one folder before closing; the next button,
	 * the close icon and dismissal all end in onClose.
	 */
	public static Dialog createDialog(final UIController controller,
	                                             final OnIdSelectedListener onIdSelectedListener,
	                                             int buttonSize,
	                                             final Id initialSelectedId,
	                                             List<Id> inProject)
	{
		final DialogFilepicker dfp = new DialogFilepicker(controller,onIdSelectedListener,initialSelectedId,inProject);
		FullscreenDialogBuilder builder = FullscreenDialogBuilder.buildAlwaysFullscreenDialog(
				controller,
				getActionBarTitle(controller.getContext(), null),
				dfp,
				Gravity.FILL,
				DialogBuilderContent.SizeSpecDlg.weightWidth(0.9F)
		);

		builder.setBackButtonListener(dialog -> dfp.dispatchBackButtonClick());
		builder.setNextButtonListener(dialog -> dfp.onClose());
		// With auto-dismiss off, closing goes through onClose, which dismisses the dialog itself.
		builder.setAutoDismiss(false);
		builder.setCancelable(true);
		builder.setPaddings(0,0,0,0);
		builder.setRespectToolbarInLayout(false);
		builder.setOnDismissListener(new Dialog.ListenerOnDismiss() { @Override public void onDismiss(Dialog dialog, boolean cancelled) { dfp.onClose(); } } );

		// The close icon is sized to half the button size; for example, a buttonSize of 48 gives
		// 24.
		Drawable drawClose = UtilDrawable.getSizedDrawable(controller.getContext(), R.drawable.global_icon_menu_close, buttonSize / 2);
		builder.setCustomActionBarOkButton(UtilDialog.createDialogActionButton(controller.getContext(), drawClose, dfp::onClose));
		FullscreenDialog fd = builder.create();
		// This must happen before the dialog is shown, because the button handlers and
		// setActionBar reach the dialog only through mParentDialog.
		dfp.setParentDialog(fd);

		return fd.show();
	}

	/**
	 * Keeps the title and the bars in step with the current choice.
	 */
	private void updateUI(Id idSelected)
	{
		setActionBar(idSelected);
		if (mNewBottomBar != null)
		{
			mNewBottomBar.setActionButtonEnabled(idSelected != null);
		}

		if (idSelected != null)
		{
			if (mViewBottomActionBar != null)
			{
				mViewBottomActionBar.show();
			}
		}
		else
		{
			if (mViewBottomActionBar != null)
			{
				mViewBottomActionBar.hide();
			}
		}
	}

	public interface OnIdSelectedListener
	{
		void onIdSelected(Id id, Dialog hostDialog);
		void onCancel(Dialog hostDialog);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// onClose nulls these fields and removes the children; layout is skipped after that.
		if (mController == null || mFilePicker == null)
		{
			// may be in the process of destruction
			return;
		}

		int pageWidth = mController.getWidth();
		// Centres the picker within the controller's width, and the bottom bars share this x.
		// Example: a width of 1080 and a picker of 1000 give xStart 40.
		int xStart = pageWidth / 2 - mFilePicker.getView().getMeasuredWidth() / 2;

		if (mViewBottomActionBar != null)
		{
			// The bottom bars sit flush against the bottom edge b.
			int yStart = b - mViewBottomActionBar.getMeasuredHeight();
			mViewBottomActionBar.layout(xStart, yStart, xStart + mViewBottomActionBar.getMeasuredWidth(),
			                            yStart + mViewBottomActionBar.getMeasuredHeight());
		}
		if (mNewBottomBar != null)
		{
			int yStart = b - mNewBottomBar.getMeasuredHeight();
			mNewBottomBar.layout(xStart,
					yStart,
					xStart + mNewBottomBar.getMeasuredWidth(),
					yStart + mNewBottomBar.getMeasuredHeight());
		}

		// The picker starts below the toolbar height.
		int yStart = t + mController.getActionbarConfigurator().getToolbarHeight();
		if (mFilePicker != null)
		{
			mFilePicker.getView().layout(xStart, yStart, xStart + mFilePicker.getView().getMeasuredWidth(),
			                             yStart + mFilePicker.getView().getMeasuredHeight());
		}

		if (mExpandedImageView != null)
		{
			mExpandedImageView.layout(0, 0, r, b);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mController != null)
		{
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			if (mViewBottomActionBar != null)
			{
				mViewBottomActionBar.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
				                             MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
				// While the single-button bar is shown, the picker gets bottom content padding
				// equal to the bar's height, so its last row is not hidden behind the bar.
				if (mViewBottomActionBar.isShown())
				{
					mFilePicker.setContentPadding(0,
					                              0,
					                              0,
					                              ViewSingleBigButtonBottomBar.getBottomBarHeight());
				}
				else
				{
					mFilePicker.setContentPadding(0, 0, 0, 0);
				}
			}
			if (mNewBottomBar != null)
			{
				mNewBottomBar.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
			}

			if (mFilePicker != null)
			{
				// The picker's height is the full height minus the raised bar, or minus the
				// toolbar height when the single-button bar is used. Example: a height of 2000
				// with a 200 toolbar gives 1800.
				if (mNewBottomBar != null)
					heightSize -= mNewBottomBar.getMeasuredHeight();

				if (mViewBottomActionBar != null)
				{
					heightSize = heightSize - mController.getActionbarConfigurator().getToolbarHeight();
				}

				mFilePicker.getView().measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
				                              MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
			}

			if (mExpandedImageView != null)
			{
				mExpandedImageView.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}

		// Always takes the full size it is given, even after onClose.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
		                     MeasureSpec.getSize(heightMeasureSpec));
	}

	/**
	 * A selection decoration that can also show a checked drawable for ids already in the project.
	 */
	static class ImageDecorations extends ViewImage2.SelectionDecoration
	{
		protected static int sDefaultCheckedDrawable = R.drawable.ic_check_used_off;
		protected boolean mChecked;
		protected Drawable mCheckedDrawable;

		public ImageDecorations(Context context)
		{
			super(context);
			mCheckedDrawable = context.getResources().getDrawable(sDefaultCheckedDrawable);
		}

		public boolean isChecked()
		{
			return mChecked;
		}

		public void setChecked(boolean checked)
		{
			mChecked = checked;
			setState(mChecked, isSelected());
		}

		/**
		 * Selected wins and shows the base selected look. If not selected, checked shows
		 * mCheckedDrawable, and unchecked falls back to the base unselected look.
		 */
		public void setState(boolean checked, boolean selected)
		{
			if (selected)
			{
				super.setSelected(selected);
			}
			else
			{
				if (checked)
				{
					mImage.setImageDrawable(mCheckedDrawable);
				}
				else
				{
					super.setSelected(false);
				}
			}
		}

		@Override
		public void setSelected(boolean selected)
		{
			// Routes the base class's selection changes through setState, so the checked mark is
			// kept when a cell is deselected.
			setState(isChecked(), selected);
		}
	}

	/**
	 * Order of handling: close the zoom if it consumes the press, otherwise go up one folder,
	 * otherwise close. Always returns true.
	 */
	public boolean dispatchBackButtonClick()
	{
		if (mExpandedImageView != null && mExpandedImageView.onBackButtonPress())
		{
			return true;
		}

		if (mFilePicker != null)
		{
			if (mFilePicker.canGoUp())
			{
				mFilePicker.goUp();
				return true;
			}
		}

		onClose();
		return true;
	}

	/**
	 * Closes the zoom, reports cancel if the listener has not already been used, dismisses the
	 * dialog, destroys the picker, then clears the references and the children.
	 */
	public void onClose()
	{
		if (mExpandedImageView != null)
		{
			mExpandedImageView.onBackButtonPress();
		}

		if (mOnIdSelectedListener != null)
		{
			mOnIdSelectedListener.onCancel(mParentDialog);
		}

		if (mParentDialog != null)
		{
			mParentDialog.dismiss();
		}

		if (mFilePicker != null)
		{
			mFilePicker.destroy();
			mFilePicker = null;
		}

		mExpandedImageView = null;
		mParentDialog = null;
		mViewBottomActionBar = null;
		mOnIdSelectedListener = null;
		mController = null;

		removeAllViews();
	}

	/**
	 * Logs a resource title, then updates the parent dialog's title only when a dialog is set.
	 */
	protected void setActionBar(Id idSelected)
	{
		final Resources res = mController.getContext().getResources();
		String photoChooseTitle = res.getString(R.string.choose_source);

		Log.w(DialogFilepicker.class,
				"Setting ActionBarCustomViewTitle from UIS_Photoselection! (Title: " + photoChooseTitle + ")");
		if (mParentDialog != null)
			mParentDialog.setTitle(getActionBarTitle(mController.getContext(), idSelected));
	}

	/**
	 * With no id, returns the plural prompt for one photo (quantity 1, argument 1); with an id,
	 * returns the finish label.
	 */
	private static String getActionBarTitle(Context context, Id idSelected)
	{
		if (idSelected == null)
		{
			return context.getResources().getQuantityString(R.plurals.photoselection_please_select_x_photos_plural, 1, 1);
		}
		else
		{
			return context.getString(R.string.actionbar_finish);
		}
	}

	public IFilePicker getFilepicker()
	{
		return mFilePicker;
	}

	/**
	 * createDialog calls this right after creating the dialog.
	 */
	public void setParentDialog(FullscreenDialog fd)
	{
		mParentDialog = fd;
	}
}
