/*
 * Edits one print of a prints project through a preview and three setting rows, each of which
 * opens its own bottom sheet of choices. Every change from a sheet goes through showData, which
 * updates the rows, marks the choice in all sheets and redraws the preview from a separate print
 * built with the chosen values, so the project's print stays untouched while the user edits. Only
 * Next, through applyToPrint, writes the settings into the print, pushes a history version and
 * starts an asynchronous save. The open sheet is tracked in mActiveSheet, and the back key closes
 * it before it leaves the screen.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.drawables.PrintEditorDrawable;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.ViewEditPrintSettings;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheet;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetAspectRatio;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetFormat;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.views.ViewBottomSheetPhotoCount;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;

import java.util.List;

import std.datasource.DataSourcePool;
import std.datasource.VFS;

/**
 * Edits one print of a prints project: its format, its aspect ratio (for prints by the order
 * service) and its copies, with the photo shown as it is cut. Next gives the print the settings,
 * keeps a history version and saves; back leaves the print as it was.
 */
public class UIS_EditPrint<UICtrl extends UIController<?>> extends AbsUIS<UICtrl, WDYActivity>
        implements ViewEditPrintSettings.OnViewAction, ViewBottomSheetAspectRatio.OnAspectRatioSelected,
        ViewBottomSheetFormat.OnFormatSelected, ViewBottomSheetPhotoCount.OnChangeAmount, ViewBottomSheet.OnCloseSheet {

    private final CWProjectAbstractPrints mProject;
    private final Print mPrint;
    private final ImagePreviews mPreviews;
    private final DataSourcePool mPool;
    private final PrintEditorDrawable mDrawable;
    private final ViewEditPrintSettings mSettings;
    private final ViewBottomSheetFormat mFormatSheet;
    private final ViewBottomSheetAspectRatio mAspectRatioSheet;
    private final ViewBottomSheetPhotoCount mPhotoCountSheet;
    /**
     * The sheet last opened by openSheet, or null once that sheet has reported being hidden; the
     * back key uses it to choose between closing a sheet and leaving the screen.
     */
    private ViewBottomSheet mActiveSheet;

    /**
     * @param position   the place of the print among the project's prints
     * @param printTypes the formats the print can have
     */
    public UIS_EditPrint(UICtrl controller, CWProjectAbstractPrints project, int position, List<PrintType> printTypes,
                         ImagePreviews previews) throws SwitchingException {
        super(controller, UIS_EditPrint.class.getName());
        mProject = project;
        // This is the print that applyToPrint later writes to; position must be a valid index into
        // the project's prints.
        mPrint = project.getPrints().get(position);
        mPreviews = previews;
        // The preview drawable reads the print's photo through this pool, which is given the
        // shared VFS cache.
        mPool = DataSourcePool.merge(project.getDSPool());
        mPool.setCache(VFS.getCache());

        getActionbarConfigurator().clear().setHierarchyUpAction(item -> dispatchBackButtonClick()).apply();

        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final ImageView image = new ImageView(getContext());
        mDrawable = new PrintEditorDrawable(getContext());
        image.setImageDrawable(mDrawable);
        // A height of 0 with weight 1 lets the photo take all the height that the settings rows
        // and the bottom bar leave over.
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mSettings = new ViewEditPrintSettings(getContext());
        mSettings.setOnViewAction(this);
        // Only CWProjectXTCIPrints projects show the aspect ratio row; for others the row is gone,
        // but the print's current aspect ratio still travels in Data and is written back on Next.
        mSettings.setAspectRatioVisible(project instanceof CWProjectXTCIPrints);
        root.addView(mSettings, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final CoordinatorLayout bottom = new CoordinatorLayout(getContext());
        final ViewRaisedButtonBottomBar bar = new ViewRaisedButtonBottomBar(getContext());
        bar.setNextButtonClickListener(v -> applyToPrint());
        bottom.addView(bar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ContextThemeWrapper sheetContext = new ContextThemeWrapper(getContext(), R.style.PhotoPrintBottomSheetLight);
        // The three sheets share the bottom CoordinatorLayout with the bar, and addSheet gives
        // each one a BottomSheetBehavior and this screen as its close listener.
        mFormatSheet = addSheet(bottom, new ViewBottomSheetFormat(sheetContext));
        mAspectRatioSheet = addSheet(bottom, new ViewBottomSheetAspectRatio(sheetContext));
        mPhotoCountSheet = addSheet(bottom, new ViewBottomSheetPhotoCount(sheetContext));
        mFormatSheet.setOnFormatSelectedListener(this);
        mAspectRatioSheet.setOnAspectRatioSelectedListener(this);
        mPhotoCountSheet.setListenerOnChangeAmount(this);
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.show();

        // When no offered format matches the print, the first offered one is preselected; with an
        // empty list the format stays null, so showData previews with the print's own article id
        // and applyToPrint leaves that id as it is.
        PrintType format = UtilPrintTypes.getMatchingPrintFormat(mPrint, printTypes);
        if (format == null && !printTypes.isEmpty()) {
            format = printTypes.get(0);
        }
        mFormatSheet.setAvailableFormats(printTypes);
        // A null quantity in the print becomes 1 inside Data.
        showData(new ViewEditPrintSettings.Data(format, mPrint.aspectRatio().get(), mPrint.quantity().get()));
    }

    /**
     * The behavior is put into the layout params before the sheet is added, because
     * ViewBottomSheet looks it up there once attached and starts hidden at that point.
     */
    private <S extends ViewBottomSheet> S addSheet(CoordinatorLayout parent, S sheet) {
        final CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        lp.setBehavior(new BottomSheetBehavior<>());
        parent.addView(sheet, lp);
        sheet.setOnCloseSheet(this);
        return sheet;
    }

    /**
     * Shows the settings, and the photo cut as they would cut it.
     */
    private void showData(ViewEditPrintSettings.Data data) {
        mSettings.setData(data);
        mFormatSheet.selectFormat(data.format);
        mAspectRatioSheet.selectAspectRatio(data.aspectRatio);
        mPhotoCountSheet.setAmount(data.quantity);
        // A new print with the chosen values stands in for mPrint in the preview, so mPrint
        // changes only in applyToPrint and back discards the edit; with a null format the print's
        // current article id is kept.
        final Print edited = PrintCollection.createPrint(mPrint.resource().get(),
                data.format != null ? data.format.getId() : mPrint.articleId().get(), data.quantity, data.aspectRatio);
        // Without previews the drawable gets null instead of a preview image.
        mDrawable.setPrint(mPool, edited, mPreviews != null ? mPreviews.getPreviewOf(mPrint.resource().get()) : null);
    }

    /**
     * Gives the print the settings, keeps a history version, saves and goes back to the list.
     */
    private void applyToPrint() {
        // The values are the ones from the last showData, since every sheet choice passes through
        // it.
        final ViewEditPrintSettings.Data data = mSettings.getData();
        if (data.format != null) {
            mPrint.articleId().set(data.format.getId());
        }
        mPrint.aspectRatio().set(data.aspectRatio);
        mPrint.quantity().set(data.quantity);
        // Without a loaded model no history version is pushed, but the save still runs.
        if (mProject.getModel().isPresent()) {
            mProject.getHistoryProvider(mProject).pushVersion(mProject.getModel().get(), "Edited print");
        }
        mProject.asyncSave(CWProject.SafeKind.Auto);
        getController().goBackward();
    }

    /**
     * The project's model was put back to an earlier version while the print was edited: the
     * print edited here may be gone, so the edit ends without giving it anything.
     */
    public void backOnUndo() {
        getController().goBackward();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // The first back press only closes an open sheet; a later one, after that sheet has
        // reported it is hidden, leaves the screen.
        if (mActiveSheet != null) {
            mActiveSheet.collapseBottomSheet();
            return true;
        }
        getController().goBackward();
        return true;
    }

    private void openSheet(ViewBottomSheet sheet) {
        // Tapping the row of the sheet that is already open does nothing, so that sheet is not
        // toggled shut.
        if (sheet == mActiveSheet) {
            return;
        }
        // Closing every sheet, the new one included, is harmless because collapseBottomSheet skips
        // hidden sheets, and it leaves at most one sheet open.
        for (ViewBottomSheet other : new ViewBottomSheet[]{mFormatSheet, mAspectRatioSheet, mPhotoCountSheet}) {
            other.collapseBottomSheet();
        }
        mActiveSheet = sheet;
        // The loop has just set this sheet to hidden, so toggling expands it.
        sheet.toggleBottomSheet();
    }

    @Override
    public void onCloseSheet(ViewBottomSheet sheet) {
        // A close report from a sheet that is no longer the active one leaves the newer active
        // sheet tracked.
        if (sheet == mActiveSheet) {
            mActiveSheet = null;
        }
    }

    @Override
    public void onClickFormat() {
        openSheet(mFormatSheet);
    }

    @Override
    public void onClickAspectRatio() {
        openSheet(mAspectRatioSheet);
    }

    @Override
    public void onClickQuantity() {
        openSheet(mPhotoCountSheet);
    }

    @Override
    public void onFormatSelected(PrintType selectedFormat) {
        // The shown Data is copied rather than changed in place, because getData hands out the
        // same object the rows were drawn from; showData then gives the copy to all views.
        final ViewEditPrintSettings.Data data = new ViewEditPrintSettings.Data(mSettings.getData());
        data.format = selectedFormat;
        showData(data);
    }

    @Override
    public void onAspectRatioSelected(PrintAspectRatio aspectRatio) {
        // The same copy-then-show step as for the format, here with the chosen aspect ratio.
        final ViewEditPrintSettings.Data data = new ViewEditPrintSettings.Data(mSettings.getData());
        data.aspectRatio = aspectRatio;
        showData(data);
    }

    @Override
    public void onChangeAmount(int amount) {
        // The amount from the sheet replaces the quantity, and the copies row and the preview
        // follow through showData.
        final ViewEditPrintSettings.Data data = new ViewEditPrintSettings.Data(mSettings.getData());
        data.quantity = amount;
        showData(data);
    }
}
