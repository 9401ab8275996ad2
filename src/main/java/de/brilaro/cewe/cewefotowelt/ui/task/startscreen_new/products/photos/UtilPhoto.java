package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.content.Context;

import com.brilaro.wdg.Scalar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.applib.print.ui.task.store_picker.LocationFinderDialog;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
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
 * The ways from the photo page: the print sizes that a kind of prints comes in, the photo
 * choice that starts a prints project, and the editor of a new poster.
 */
public final class UtilPhoto {

    /**
     * The sizes of prints, smallest first: mail order prints (P) and store prints (C); then the
     * sizes of posters, by width, then height.
     */
    static final List<ArticleCategory> HEIGHTS = Arrays.asList(
            ArticleCategory.P9er, ArticleCategory.P10er, ArticleCategory.P11er, ArticleCategory.P13er,
            ArticleCategory.C9er, ArticleCategory.C10er, ArticleCategory.C11er, ArticleCategory.C13er,
            ArticleCategory.C15er, ArticleCategory.C20er,
            ArticleCategory.P20x20, ArticleCategory.P20x30, ArticleCategory.P20x60, ArticleCategory.P20x80,
            ArticleCategory.P20x100, ArticleCategory.P30x30, ArticleCategory.P30x45, ArticleCategory.P30x90,
            ArticleCategory.P40x40, ArticleCategory.P40x60, ArticleCategory.P50x50, ArticleCategory.P50x75);

    private UtilPhoto() {
    }

    /**
     * @return the print (or poster) sizes that articles of all the categories come in, smallest first
     */
    public static List<ArticleCategory> getAvailableHeights(Context context, ArticleCategory... categories) {
        final ArticleProvider articles = AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider();
        final List<ArticleCategory> heights = new ArrayList<>();
        final ArticleCategory[] withHeight = Arrays.copyOf(categories, categories.length + 1);
        for (ArticleCategory height : HEIGHTS) {
            withHeight[categories.length] = height;
            if (!articles.getArticlesByCategories(withHeight).isEmpty()) {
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
     * mail on the given paper, null for the default) and opens the photo choice for it; a poster
     * opens in its editor instead. The project is made in the background; a failure is shown in
     * a dialog.
     */
    public static void goToEditor(Context context, ArticleCategory category, StoreLocation store, DTPhotoPaperType.PhotoPaperType paper) {
        final UIController<?> controller = UIController.getInstance(context);
        if (category == ArticleCategory.Poster) {
            goToPosterEditor(context, controller);
            return;
        }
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

    /**
     * Starts a new poster of the smallest poster article and opens it in its editor.
     */
    private static void goToPosterEditor(Context context, UIController<?> controller) {
        Forked.fork(() -> {
            final Result<CWProjectPoster, DSErr> created = controller.getWorkspace()
                    .create(CWProjectPoster.class, UtilProject.getProjectName(context), DTProjectStatus.ProjectStatus.Normal);
            if (created.hasErr()) {
                main.run(() -> DefaultFutureManager.showExceptionDialog(context, created.getErr(), null, null, null));
                return;
            }
            final CWProjectPoster poster = created.get();
            try {
                poster.initEmpty(getSmallestPoster(AbsApplicationCewe.getCeweResourcesInMain(context)),
                        UtilProject.getProjectName(context), UtilWDYPPM.Orientation.DEFAULT);
            } catch (Exception e) {
                main.run(() -> DefaultFutureManager.showExceptionDialog(context, DSErr.auto(e), null, null, null));
                return;
            }
            main.run(() -> ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller, "poster from the photo page", poster, true));
        });
    }

    /**
     * @return the poster article whose page is the smallest
     * @throws EntityNotFoundException if no poster article has a manual
     */
    static int getSmallestPoster(CWResources resources) throws EntityNotFoundException {
        int smallest = -1;
        double smallestArea = Double.MAX_VALUE;
        for (int id : resources.getArticleProvider().getArticlesByCategories(ArticleCategory.Poster)) {
            final ConstructionManualPoster.Page page = resources.getConstructionManualsProvider().getConstructionManualPoster(id).getProduction().getPage();
            final double area = page.getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue()
                    * page.getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
            if (area < smallestArea) {
                smallest = id;
                smallestArea = area;
            }
        }
        if (smallest < 0) {
            throw new EntityNotFoundException("no poster article");
        }
        return smallest;
    }
}
