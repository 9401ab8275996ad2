package de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.dsError.UtilDSError;

import java.util.List;

/**
 * The settings that all prints of a prints project get (format, aspect ratio, copies), chosen
 * after the photos. Next gives them to every print, keeps them as the project's last used
 * settings (for photos added later) and opens the project's prints.
 */
public class UIS_SettingsForAllPrints<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS<UICtrl, Activity> {

    private static final String KEY_PROJECT_ID = "prints.project";

    private final CWProjectAbstractPrints mProject;
    private final ViewSettingsForAllPhotos mView;

    /**
     * The settings again from the back stack (e.g. back from the list of the prints), for the
     * project they saved.
     */
    public UIS_SettingsForAllPrints(UICtrl controller, Bundle state) throws SwitchingException, InterruptedException {
        this(controller, (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(controller.getContext(), state.getString(KEY_PROJECT_ID)));
    }

    public UIS_SettingsForAllPrints(UICtrl controller, CWProjectAbstractPrints project) throws SwitchingException {
        super(controller, UIS_SettingsForAllPrints.class.getName());
        mProject = project;
        getActionbarConfigurator().clear().setHierarchyUpAction(item -> dispatchBackButtonClick())
                .setTitle(project instanceof CWProjectOMSPrints ? getContext().getString(R.string.st_tile_title_instantprint)
                        : ProductData.getPhotoprintProductName(getContext()))
                .apply();
        mView = new ViewSettingsForAllPhotos(getContext());
        addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setOnClickNext(this::applyToAllPrints);
        // The formats may come from the store's price list, so they are fetched off the main thread.
        Forked.forkRun(() -> {
            try {
                final List<PrintType> types = UtilDSError.handleErrorsOrInterrupt(getContext(),
                        () -> UtilPrintTypes.getPrintTypes(getContext(), project));
                if (types.isEmpty()) {
                    // as the list of prints does: nothing to choose, so the user is told and led back
                    main.runLater(() -> Dlg.buildMessage(getContext())
                            .setMessage(R.string.dfm_product_unsupported)
                            .setOnDismissListener((dialog, cancelled) -> onGoBack())
                            .addButton(R.string.button_okay, Dialog::dismiss)
                            .create()
                            .show());
                    return;
                }
                mView.setData(project, types);
            } catch (InterruptedException e) {
                main.runLater(this::onGoBack);
            }
        });
    }

    /**
     * Gives every print the chosen settings, keeps them as the last used ones, saves the project
     * with a history version and opens its prints.
     */
    private void applyToAllPrints() {
        Forked.forkRun(() -> {
            final ViewEditPrintSettings.Data data;
            try {
                data = mView.getData();
            } catch (InterruptedException e) {
                return;
            }
            if (data == null || data.getFormat() == null || !mProject.getModel().isPresent()) {
                return;
            }
            for (Print print : mProject.getModel().get().prints()) {
                print.articleId().set(data.getFormat().getId());
                print.aspectRatio().set(data.aspectRatio);
                print.quantity().set(data.quantity);
            }
            final LastUsedSettings settings = mProject.getModel().get().lastUsedSettings().get();
            settings.defaultArticleId().set(data.getFormat().getId());
            settings.defaultAspectRatio().set(data.aspectRatio);
            settings.defaultQuantity().set(data.quantity);
            mProject.getHistoryProvider(mProject).pushVersion(mProject.getModel().get(), "Changed settings for all prints");
            mProject.save(CWProject.SafeKind.Auto).logErr();
            main.runLater(() -> ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(),
                    "settings for all prints", mProject, false));
        });
    }

    private void onGoBack() {
        mView.onPressedBack();
        getController().goBackward();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        onGoBack();
        return true;
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle bundle = super.onSaveInstanceState();
        bundle.putString(KEY_PROJECT_ID, mProject.getId());
        return bundle;
    }
}
