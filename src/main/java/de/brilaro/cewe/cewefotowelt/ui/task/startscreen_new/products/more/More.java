/*
 * Models the tiles of the start screen's "more" area. Each tile is backed by one Config constant
 * that holds its resources, analytics action and local config flag and that supplies its URL.
 * getValidValues orders the constants by a summer or winter resource array through ProductSorter
 * and keeps only those enabled by local boolean resources. needsOnServiceValidation and
 * isValidOnService let callers also drop tiles whose service check fails. A tile's action opens
 * its URL in a browser; most URLs come from the XTCI service through TimedCache, keyed by tile
 * type and key account id, and loading them blocks and can throw InterruptedException.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import de.brilaro.cewe.applib.core.analytics.actions.ExternalAction;
import de.brilaro.cewe.applib.core.utils.Season;
import de.brilaro.cewe.applib.core.utils.TimedCache;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ProductSorter;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

public class More {

    private final ViewContext mViewContext;
    private final Config mConfig;
    /**
     * Static, so every call of getValidValues uses this one sorter.
     */
    private static ProductSorter<Config> sProductSorter = new ProductSorter<>();

    public More(ViewContext viewContext, Config config) {
        mViewContext = viewContext;
        mConfig = config;
    }

    public More.Config getConfig() {
        return mConfig;
    }

    public String getType() {
        return mConfig.type;
    }

    public int getImageRes() {
        return mConfig.imageId;
    }

    public String getTitle() {
        // The Config's resource ids are resolved against the view context on each call rather than
        // stored as strings.
        return mViewContext.getContext().getString(mConfig.titleRes);
    }

    public String getSubtitle() {
        return mViewContext.getContext().getString(mConfig.subtitleRes);
    }

    public String getInfoText() {
        return mViewContext.getContext().getString(mConfig.infoTextRes);
    }

    public String getActionText() {
        // No constant overrides getActionTextRes, so this is always the constant's actionTextRes.
        return mViewContext.getContext().getString(mConfig.getActionTextRes(mViewContext));
    }

    private String getUrl()throws ExecutionException, InterruptedException {
            return mConfig.getURL(mViewContext);
    }

    /**
     * The URL is loaded now, not when the Runnable runs, so this call can block. A null URL or a
     * failed load gives null instead of an action, and an interruption is passed on to the caller.
     */
    public Runnable getAction() throws InterruptedException {
        try {
            final String url = getUrl();
            if (url != null) {
                // Captures the URL and the tile's analytics action, which is null for GIFTS,
                // SMARTPHONECASES and ORDERING_DEADLINES.
                return () -> {
                    UtilMore.openBrowser(mViewContext.getContext(), url, mConfig.externalAction);
                };
            } else {
                return null;
            }
        } catch (ExecutionException e) {
            LoggerFactory.getLogger(More.class).warn("failed to load action from tile " + getType(), e);
            return null;
        }
    }

    /**
     * @return true, if the validity of this product will be checked on the service.
     */
    public boolean needsOnServiceValidation() {
        return mConfig.needsOnServiceValidation();
    }

    /**
     * For {@link Config#MYPHOTOS} this checks whether the trading partner of the key account supports it,
     * for all other products whether their url could be loaded.
     */
    public boolean isValidOnService() throws InterruptedException {

        // The MYPHOTOS URL is built locally and is never null, so its service check instead asks
        // whether the key account's trading partner supports it.
        if (mConfig == More.Config.MYPHOTOS) {
            final UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(mViewContext.getContext());
            int cliendId = ui.getCEWE().getModule(CWMXTCIService.class).getXTCI().getClientData().getKeyaccountId();
            try {
                return UtilMore.isCMPSupportedByTradingPartner(ui, cliendId);
            } catch (ExecutionException executionException) {
                // A failed support check counts as unsupported instead of being rethrown.
                LoggerFactory.getLogger(More.class).warn("failed to check cmp support");
                return false;
            }
        } else {
            // Any other tile counts as supported exactly when its URL loads as non-null, and a
            // failed load counts as unsupported. For example, ORDERING_DEADLINES outside the core
            // Christmas season returns null and so is unsupported.
            boolean support = false;
            try {
                String url = getUrl();
                if (url != null) {
                    support = true;
                }
            } catch (ExecutionException e) {
                //do nothing
            }
            return support;
        }
    }

    /**
     * This checks, if the more Tile is corresponding to the local configuration of the application.
     */
    public boolean isValid(){
        return mConfig.isEnabledByConfig(mViewContext);
    }

    public static List<More> getValidValues(ViewContext context) {
        List<More> result = new ArrayList<>();
        // The summer or winter array decides the order; this loop applies only the local config
        // check, not the service check.
        for (Config config : sProductSorter.getSortedProducts(context, R.array.startscreen_more_order_summer,
                                                                       R.array.startscreen_more_order_winter,
                                                                       More.Config.values())) {
            More more = new More(context, config);
            if (more.isValid()) {
                result.add(more);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class rather than instanceof; two tiles with the same Config are
        // equal whatever their view contexts.
        if (o == null || More.class != o.getClass()) return false;
        More more = (More) o;
        return Objects.equals(mConfig, more.mConfig);

    }

    /**
     * Each constant takes, in order: type key, image, title, subtitle, info text, action text,
     * analytics action (which may be null), a boolean resource that gates the tile (0 means no
     * gate), and whether a service check is needed. Each constant also implements getURL.
     */
    public enum Config {
        HPS("HPS", R.drawable.prod_more_hps_01, R.string.startscreen_more_page_hps_title, R.string.startscreen_more_page_hps_subtitle,
            R.string.startscreen_more_page_hps_infoText, R.string.st_tile_more_open_browser, ExternalAction.HPS, R.bool.startscreen_show_more_hps_tile, true) {
            @Override
            public String getURL(ViewContext context) throws ExecutionException, InterruptedException {
                UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context.getContext());
                XTCIService xtci = ui.getCEWE().getModule(CWMXTCIService.class).getXTCI();
                final int keyaccountId = xtci.getClientData().getKeyaccountId();
                // Loads the URL from TimedCache, or fetches it by blocking on the async service
                // call. The token is "persistent:more/" plus the type, the key account id as a
                // string, and a lifetime of seven days.
                String url = TimedCache.loadOrFetch(ui,
                        new TimedCache.Token("persistent:more/" + type, keyaccountId + "", TimeUnit.DAYS.toMillis(7)),
                        () -> xtci.getURLHPSAsync().get());
                // A null URL from the cache or the service means the tile has no link.
                if (url == null) {
                    return null;
                }

                // Adds clos=win as an extra query parameter: a URL without a query gets
                // "?clos=win", and one that already has "?a=1" gets "&clos=win".
                String separator = "?";
                if (url.contains("?")) {
                    separator = "&";
                }

                return url + separator + "clos=win";
            }

        },
        /**
         * Not gated by local config (0), and its info text is the empty string resource.
         */
        EXAMPLES("EXAMPLES", R.drawable.prod_more_kundenbeispiele_01, R.string.startscreen_more_page_cfb_title, R.string.startscreen_more_page_cfb_subtitle,
                 R.string.empty, R.string.st_tile_more_open_browser, ExternalAction.EXAMPLES, 0, true) {
            @Override
            public String getURL(ViewContext context) throws ExecutionException, InterruptedException {
                UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context.getContext());
                XTCIService xtci = ui.getCEWE().getModule(CWMXTCIService.class).getXTCI();
                final int keyaccountId = xtci.getClientData().getKeyaccountId();
                return TimedCache.loadOrFetch(ui,
                                              new TimedCache.Token("persistent:more/" + type, keyaccountId + "", TimeUnit.DAYS.toMillis(7)),
                                              () -> xtci.getURLCustomerExamplesAsync().get());
            }
        },
        /**
         * The URL is built from the client's key account id and client id without a cache or
         * service call, so isValidOnService checks this constant separately.
         */
        MYPHOTOS("MYPHOTOS", R.drawable.prod_more_cmp_01, R.string.startscreen_more_page_cmp_title, R.string.startscreen_more_page_cmp_infoText,
             R.string.empty, R.string.pb_cifs_dialog_more_informations, ExternalAction.MYPHOTOS_TILE, R.bool.startscreen_show_more_myphotos_tile, true) {
            @Override
            public String getURL(ViewContext context) throws ExecutionException, InterruptedException {
                final UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context.getContext());
                final XTCIService xtci = ui.getCEWE().getModule(CWMXTCIService.class).getXTCI();

                return "https://www.photo-cloud.example/index.html?keyacc=" + xtci.getClientData().getKeyaccountId() +
                        "&mps=" + xtci.getClientData().getClientId();
            }
        },
        /**
         * GIFTS and SMARTPHONECASES share one boolean resource, so that switch turns both on or
         * off together.
         */
        GIFTS("GIFTS", R.drawable.prod_more_products_01, R.string.startscreen_more_title, R.string.startscreen_more_subtitle,
              R.string.empty, R.string.st_tile_more_open_browser, null, R.bool.startscreen_show_gifts_and_cases_in_more_area, true) {
            @Override
            public String getURL(ViewContext context) throws ExecutionException, InterruptedException {
                UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context.getContext());
                XTCIService xtci = ui.getCEWE().getModule(CWMXTCIService.class).getXTCI();
                final int keyaccountId = xtci.getClientData().getKeyaccountId();
                return TimedCache.loadOrFetch(ui,
                                              new TimedCache.Token("persistent:more/" + type, keyaccountId + "", TimeUnit.DAYS.toMillis(7)),
                                              () -> xtci.getURLMoreAsync().get());

            }
        },

        SMARTPHONECASES("SMARTPHONECASES", R.drawable.prod_more_handy_01, R.string.startscreen_tile_mobilecases, R.string.startscreen_cases_subtitle,
                        R.string.empty, R.string.st_tile_more_open_browser, null, R.bool.startscreen_show_gifts_and_cases_in_more_area, true) {
            @Override
            public String getURL(ViewContext context) throws ExecutionException, InterruptedException {
                UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context.getContext());
                XTCIService xtci = ui.getCEWE().getModule(CWMXTCIService.class).getXTCI();
                final int keyaccountId = xtci.getClientData().getKeyaccountId();
                return TimedCache.loadOrFetch(ui,
                                              new TimedCache.Token("persistent:more/" + type, keyaccountId + "", TimeUnit.DAYS.toMillis(7)),
                                              () -> xtci.getURLSmartphoneCasesAsync().get());
            }
        },
        /**
         * Not gated by local config, so whether it shows depends on the season check in getURL.
         */
        ORDERING_DEADLINES("ORDERING_DEADLINES", R.drawable.prod_more_delivery_01, R.string.startscreen_more_page_delivery_title, R.string.startscreen_more_page_delivery_subtitle,
                           R.string.empty ,R.string.st_tile_more_open_browser, null ,0, true) {
            @Override
            public String getURL(ViewContext context) throws ExecutionException, InterruptedException {
                // Outside the season no cache or service call is made, and the null result makes
                // isValidOnService false.
                if (!Season.isCoreChristmasSeason()) {
                    //not in season
                    return null;
                }

                UIController ui = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context.getContext());
                XTCIService xtci = ui.getCEWE().getModule(CWMXTCIService.class).getXTCI();
                final int keyaccountId = xtci.getClientData().getKeyaccountId();
                // Cached for one day instead of the seven days used by the other cached tiles.
                return TimedCache.loadOrFetch(ui,
                                              new TimedCache.Token("persistent:more/" + type, keyaccountId + "", TimeUnit.DAYS.toMillis(1)),
                                              () -> xtci.getURLOrderingDeadlinesAsync().get());
            }
        };

        /**
         * Used in log messages and in the cache token names.
         */
        public final String type;
        public final int imageId;
        public final int titleRes;
        public final int subtitleRes;
        public final int infoTextRes;
        public final int actionTextRes;
        public final ExternalAction externalAction;
        /**
         * Boolean resource id that decides local visibility; 0 stands for no resource.
         */
        public final int configBoolean;
        /**
         * Every constant passes true.
         */
        public final boolean needsOnServiceValidation;

        Config(String type, int imageId, int titleRes, int subtitleRes, int infoTextRes, int actionTextRes, ExternalAction externalAction, int configBoolean, boolean needsOnServiceValidation) {
            this.type = type;
            this.imageId = imageId;
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
            this.infoTextRes = infoTextRes;
            this.actionTextRes = actionTextRes;
            this.externalAction = externalAction;
            this.configBoolean = configBoolean;
            this.needsOnServiceValidation = needsOnServiceValidation;
        }

        public int getActionTextRes(ViewContext viewContext) {
            return actionTextRes;
        }

        public boolean isEnabledByConfig(ViewContext context) {
            // Android resource ids are never zero, so 0 can mean that there is no flag and the
            // tile is always enabled.
            if (configBoolean == 0) {
                return true;
            }
            return context.getContext().getResources().getBoolean(configBoolean);
        }

        public boolean needsOnServiceValidation(){
            return needsOnServiceValidation;
        }

        /**
         * Implementations that fetch from the service block on the call and throw
         * ExecutionException when it fails; a null return means the tile has no link.
         */
        public abstract String getURL(ViewContext context) throws ExecutionException, InterruptedException;
    }

}
