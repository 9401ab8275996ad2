package de.brilaro.cewe.applib.core.utils;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.sources.SourceOnlineAssets;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Interrupt;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import std.Optional;
import std.Result;
import std.Strings;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Reads the design categories of an article from the content server's online assets: the file
 * categories/TYPE holds, for the article type TYPE, a JSON array of the categories (see
 * {@link DesignCategory}); the designs of a category then lie under CATEGORY/TYPE. What was read
 * is kept for the run of the app, so that a prefetch spares the later screens the download.
 */
public class UtilDesignCategories {

    /** The folder of the design categories files. */
    public static final String CATEGORIES_FOLDER = "categories";

    private static final Map<Integer, List<DesignCategory>> sCache = new HashMap<>();

    /**
     * @return the design categories of the article, in the file's order; a read error, or an
     *         article the resources don't know
     * @throws InterruptedException when the thread is interrupted meanwhile
     */
    public static Result<List<DesignCategory>, DSErr> getDesignCategories(UIController<?> controller, int articleId)
            throws InterruptedException {
        synchronized (sCache) {
            final List<DesignCategory> cached = sCache.get(articleId);
            if (cached != null) {
                return Result.ok(cached);
            }
        }
        final String articleType;
        try {
            articleType = controller.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider()
                    .getArticleById(articleId).getType();
        } catch (EntityNotFoundException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no article " + articleId, e));
        }
        final Optional<ISourceManager.ISource> assets = SM.get().getSourceBySourceId(SourceOnlineAssets.ID);
        if (!assets.isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, "the content server's source is not set up yet"));
        }
        final DataSource source = assets.get().getDataSource();
        final String language = Locale.getDefault().getLanguage();
        final Result<List<DesignCategory>, DSErr> read = DS.read(source,
                Id.create(source.getId(), CATEGORIES_FOLDER, String.valueOf(articleType)), in -> {
                    try {
                        final JSONArray array = new JSONArray(Strings.readUTF(in));
                        final List<DesignCategory> categories = new ArrayList<>(array.length());
                        for (int i = 0; i < array.length(); i++) {
                            categories.add(new DesignCategory(array.getJSONObject(i), language));
                        }
                        return Result.ok(categories);
                    } catch (JSONException e) {
                        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "invalid design categories of type " + articleType, e));
                    }
                });
        Interrupt.check();
        if (read.isOk()) {
            synchronized (sCache) {
                sCache.put(articleId, read.get());
            }
        }
        return read;
    }
}
