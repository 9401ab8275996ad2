package de.brilaro.cewe.applib_book.ui.task.assistent;

import de.brilaro.android.filelist.FileList;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssetsTransaction;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * The previews of the photo book design styles that the style chooser shows: one per style (its
 * first preview of the book's page shape), from the content server's catalogue, or offline from
 * the styles in the content cache.
 */
public final class UtilDesignPreviews {

    private UtilDesignPreviews() {
    }

    private static CWResources resources(UIController<?> controller) {
        return controller.getCEWE().getModule(CWMResources.class).getFactory();
    }

    private static DLCManager dlc(UIController<?> controller) {
        return resources(controller).getDlcManager();
    }

    private static OrientationEnum shape(DataSourceOnlineAssetsTransaction.PreviewOrientation orientation) {
        return OrientationEnum.valueOf(orientation.name());
    }

    /**
     * @return the shape of the article's pages, portrait if the article has no page format
     */
    public static DataSourceOnlineAssetsTransaction.PreviewOrientation getPreviewOrientation(UIController<?> controller, int articleId) {
        try {
            for (ArticleCategory c : resources(controller).getArticleProvider().getArticleCategories(articleId)) {
                OrientationEnum o = OrientationEnum.fromArticleCategory(c);
                if (o != null) {
                    return DataSourceOnlineAssetsTransaction.PreviewOrientation.valueOf(o.name());
                }
            }
        } catch (EntityNotFoundException e) {
            LoggerFactory.getLogger(UtilDesignPreviews.class).warn("unknown article " + articleId, e);
        }
        return DataSourceOnlineAssetsTransaction.PreviewOrientation.PORTRAIT;
    }

    /**
     * Asks the content server for its catalogue and lists a preview of each style filed under the
     * tag, downloading the styles and their previews.
     *
     * @param filterTag  the theme the styles must be filed under, null for all
     * @param onRequest  run before the request goes out, e.g. to show that it waits; may be null
     */
    public static Result<FileList, DSErr> getOnlineDesignPreviews(UIController<?> controller, int articleId, String filterTag,
                                                                 Runnable onRequest) throws InterruptedException {
        if (onRequest != null) {
            onRequest.run();
        }
        DLCManager dlc = dlc(controller);
        try {
            List<String> styles = new ArrayList<>();
            for (DLCManager.DesignStyleMeta meta : dlc.getDesignStyleCatalog(true)) {
                if (filterTag == null || meta.getTags().contains(filterTag)) {
                    styles.add(meta.getDesignElementId());
                }
            }
            return Result.ok(new FileList(previews(dlc, styles, shape(getPreviewOrientation(controller, articleId)), true)));
        } catch (DLCManager.DLCManagerException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Lists a preview of each style in the content cache that is filed under the tag (offline, a
     * style's tags are those of the last catalogue read).
     */
    public static Result<FileList, DSErr> getOfflineDesignPreviews(UIController<?> controller, int articleId, String filterTag) {
        DLCManager dlc = dlc(controller);
        List<String> tagged = null;
        if (filterTag != null) {
            tagged = new ArrayList<>();
            try {
                for (DLCManager.DesignStyleMeta meta : dlc.getDesignStyleCatalog(false)) {
                    if (meta.getTags().contains(filterTag)) {
                        tagged.add(meta.getDesignElementId());
                    }
                }
            } catch (DLCManager.DLCManagerException | InterruptedException e) {
                return Result.err(DSErr.auto(e));
            }
        }
        List<String> styles = new ArrayList<>();
        for (DLCManager.DesignStyleMeta meta : dlc.getAllLocallyPresentDesignStyles()) {
            if (tagged == null || tagged.contains(meta.getDesignElementId())) {
                styles.add(meta.getDesignElementId());
            }
        }
        try {
            return Result.ok(new FileList(previews(dlc, styles, shape(getPreviewOrientation(controller, articleId)), false)));
        } catch (DLCManager.DLCManagerException | InterruptedException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * @param download whether a style's previews are downloaded; else only styles whose first
     *                 preview is in the cache are listed
     */
    private static List<Id> previews(DLCManager dlc, List<String> styles, OrientationEnum shape, boolean download)
            throws DLCManager.DLCManagerException, InterruptedException {
        List<Id> ids = new ArrayList<>();
        for (String id : styles) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            DesignStyleV2 style;
            try {
                style = dlc.getDesignStyle(id);
                if (download) {
                    dlc.ensureDesignStylePreviews(id);
                }
            } catch (DLCManager.DLCManagerException e) {
                LoggerFactory.getLogger(UtilDesignPreviews.class).warn("design style " + id + " is left out", e);
                continue;
            }
            List<String> previews = style.getPreviews(shape);
            if (!previews.isEmpty() && (download || dlc.getDesignStylePreview(id, previews.get(0)) != null)) {
                ids.add(dlc.getDesignStylePreviewId(id, previews.get(0)));
            }
        }
        return ids;
    }

    /**
     * @return the meta of the style whose preview the id is, null if it is none or not in the
     * cache
     */
    public static DLCManager.DesignStyleMeta findMetaForId(UIController<?> controller,
                                                           DataSourceOnlineAssetsTransaction.PreviewOrientation orientation, Id preview) {
        String style = dlc(controller).getDesignStyleOfPreview(preview);
        if (style == null) {
            return null;
        }
        for (DLCManager.DesignStyleMeta meta : dlc(controller).getAllLocallyPresentDesignStyles()) {
            if (meta.getDesignElementId().equals(style)) {
                return meta;
            }
        }
        return null;
    }

    /**
     * @return the design style whose preview the id is, "0" if it is none
     */
    public static String getDesignElementId(UIController<?> controller, DataSourceOnlineAssetsTransaction.PreviewOrientation orientation,
                                            Id preview) {
        String style = dlc(controller).getDesignStyleOfPreview(preview);
        return style == null ? "0" : style;
    }

    /**
     * @return all previews of the page shape of the style that the entry is a preview of;
     * empty if it is none
     * @throws IllegalStateException if the style can't be had or the download is interrupted (a task
     * that calls this fails with it)
     */
    public static List<Id> getPreviewIds(UIController<?> controller, DataSourceOnlineAssetsTransaction.PreviewOrientation orientation,
                                         DTO entry) {
        DLCManager dlc = dlc(controller);
        String style = dlc.getDesignStyleOfPreview(entry.getAbstraction(DTId.class).get().getValue());
        List<Id> ids = new ArrayList<>();
        if (style == null) {
            return ids;
        }
        try {
            dlc.ensureDesignStylePreviews(style);
            for (String p : dlc.getDesignStyle(style).getPreviews(shape(orientation))) {
                ids.add(dlc.getDesignStylePreviewId(style, p));
            }
        } catch (DLCManager.DLCManagerException | InterruptedException e) {
            throw new IllegalStateException("the previews of design style " + style + " can't be had", e);
        }
        return ids;
    }

    /**
     * Removes the downloaded content, so that the styles are fetched anew.
     */
    public static void clearDownloadableResources(UIController<?> controller) {
        dlc(controller).clearCache();
    }
}
