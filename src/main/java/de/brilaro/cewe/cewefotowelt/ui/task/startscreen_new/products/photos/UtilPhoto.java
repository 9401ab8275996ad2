package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.applib.print.ui.task.store_picker.LocationFinderDialog;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * The ways from the photo page: the print sizes that a kind of prints comes in, and the photo
 * choice that starts a prints project.
 */
public final class UtilPhoto {

    /** The sizes of prints, smallest first: mail order prints (P) and store prints (C). */
    static final List<ArticleCategory> HEIGHTS = Arrays.asList(
            ArticleCategory.P9er, ArticleCategory.P10er, ArticleCategory.P11er, ArticleCategory.P13er,
            ArticleCategory.C9er, ArticleCategory.C10er, ArticleCategory.C11er, ArticleCategory.C13er,
            ArticleCategory.C15er, ArticleCategory.C20er);

    private UtilPhoto() {
    }

    /**
     * @return the print sizes that articles of the category come in, smallest first
     */
    public static List<ArticleCategory> getAvailableHeights(Context context, ArticleCategory category) {
        final ArticleProvider articles = AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider();
        final List<ArticleCategory> heights = new ArrayList<>();
        for (ArticleCategory height : HEIGHTS) {
            if (!articles.getArticlesByCategories(category, height).isEmpty()) {
                heights.add(height);
            }
        }
        return heights;
    }

    /**
     * Starts instant prints: without a store the user picks one first, then the photos; without
     * a choice the user stays where he is.
     */
    public static void goToInstantPrintPhotoselection(Context context, StoreLocation store) {
        if (store != null) {
            goToEditor(context, ArticleCategory.InstantPrint, store, null);
            return;
        }
        main.run(() -> new LocationFinderDialog(context,
                location -> goToEditor(context, ArticleCategory.InstantPrint, location, null),
                () -> LoggerFactory.getLogger(UtilPhoto.class).debug("no store chosen for instant prints")));
    }

    /**
     * Starts a new prints project of the category (instant prints for the store, else prints by
     * mail on the given paper, null for the default) and opens the photo choice for it. The
     * project is made in the background; a failure is shown in a dialog.
     */
    public static void goToEditor(Context context, ArticleCategory category, StoreLocation store, DTPhotoPaperType.PhotoPaperType paper) {
        final UIController<?> controller = UIController.getInstance(context);
        final Class<? extends CWProjectAbstractPrints> type = category == ArticleCategory.InstantPrint
                ? CWProjectOMSPrints.class : CWProjectXTCIPrints.class;
        Forked.fork(() -> {
            final Result<? extends CWProjectAbstractPrints, DSErr> created = controller.getWorkspace()
                    .create(type, UtilProject.getProjectName(context), DTProjectStatus.ProjectStatus.Normal);
            if (created.hasErr()) {
                main.run(() -> DefaultFutureManager.showExceptionDialog(context, created.getErr(), null, null, null));
                return;
            }
            final CWProjectAbstractPrints project = created.get();
            if (store != null) {
                // the store the prints are made at, read by the formats and the order
                final Result<None, DSErr> stored = project.save(CWProject.SafeKind.Auto, tx -> CWProjectIndex.writeStoreLocation(tx, store));
                if (stored.hasErr()) {
                    main.run(() -> DefaultFutureManager.showExceptionDialog(context, stored.getErr(), null, null, null));
                    return;
                }
            }
            if (paper != null) {
                UtilGlossMat.changeGlossOfProject(context, project.getId(), paper);
            }
            final String title = category == ArticleCategory.InstantPrint
                    ? context.getString(R.string.st_tile_title_instantprint) : ProductData.getPhotoprintProductName(context);
            main.run(() -> controller.setGoingForward(() -> new UIS_Photoselection<>(controller, title,
                    UIS_SettingsForAllPrints.class, project, null, store)));
        });
    }
}
