/*
 * Builds a scrollable price list view made of a row of spinners, a two-column table of names and
 * formatted prices, a footnote text, a price disclaimer and the date of the last price list
 * update. The constructor prepares the disclaimer on a forked thread, then builds the views on the
 * main thread and signals mInit, which gates initLazy. Each spinner change calls onChangeTable. On
 * a switched worker thread, onChangeTable sorts the articles by category-specific rules and
 * gathers base price, addon, wall holder, shipping and delivery time rows from the article
 * provider into two parallel string lists, which it hands to the table. While the rows are built,
 * footnote markers collect in the shared footnote manager, and each run ends by turning them into
 * the footnote text.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListFootnoteManager;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.cewe.xtci.model.PricesContainer;
import de.brilaro.cewe.xtci.model.Transfer;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.text.UtilText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

public class ViewPriceListDetails extends ScrollView {

    /**
     * Placed in the price column when a price lookup yields null, so the row keeps its name and
     * the name and price lists stay the same length.
     */
    public static final String PRODUCT_DEFAULT_STRING = "";

    /**
     * textsize for price list categories.
     */
    public static final int PRICE_LIST_TEXT_SIZE_SMALL = UIProperties.pix(12, 10);
    /**
     * Passed unchanged to ViewPriceListSpinner when initUI creates it.
     */
    private boolean mHideUnnecessarySpinners;
    private Context mContext;
    /**
     * object of the View Price List spinners
     */
    private ViewPriceListSpinner mViewPriceListSpinner;

    /**
     * Class for create and add the table for view containing the information about the product and prices
     */
    private ViewPriceListTable mTableProduct;
    /**
     * Object that returns the title of the element that is shown in price list
     */
    private AbsViewPriceList.IStringProviderPriceList mStringProvider;

    /**
     * Resource factory taken from the application's module manager. Every price, addon, transfer,
     * paper and date lookup in this class goes through its article provider.
     */
    private CWResources mCWResources;

    /**
     * Shared with the caller. onChangeTable resets it at the start of each rebuild,
     * getFootnoteAddon registers markers while titles are built, and createFootnoteText reads them
     * back at the end of the run.
     */
    private PriceListFootnoteManager mFootnoteManager;

    /**
     * Created in initUI. setFootnoteText fills it and hides it whenever the footnote text is
     * empty.
     */
    private TextView mFootnoteTv;
    /**
     * Written by the forked task in the constructor and read by initUI, which that same task
     * schedules through main.run only after the write.
     */
    private String mPriceDisclaimer;
    /**
     * Set in initUI from the provider's currency code. getTransferOnCategoryOrArticle builds every
     * shipping amount in this currency.
     */
    private CurrencyCode mCurrency;
    /**
     * Worker thread of the latest table rebuild. onChangeTable passes it to
     * ThreadUtils.switchThread and keeps the thread that call returns.
     */
    Thread mChangeTable;
    /**
     * Signalled once initUI has run. Work queued with then, as initLazy does, waits for that
     * signal; main::runLater is the scheduler handed to it.
     */
    private TriggerCondition mInit = new TriggerCondition(main::runLater);
    /**
     * Uses the same article provider. addBaseArticle asks it whether photo-specific rows replace
     * the generic base price row.
     */
    private PriceCalculatorPhotos mPriceCalculatorPhotos;

    public ViewPriceListDetails(Context context,
                                int selectedProduct,
                                ArticleCategory[] articleCategories,
                                boolean hideUnnecessarySpinner,
                                AbsViewPriceList.IStringProviderPriceList stringprovider,
                                PriceListFootnoteManager footnoteManager) {
        super(context);
        mHideUnnecessarySpinners = hideUnnecessarySpinner;
        mContext = context;
        mStringProvider = stringprovider;
        mCWResources = AbsApplicationCewe.getInstance(getContext()).getCEWEModuleManager()
                .getModule(CWMResources.class).getFactory();
        mFootnoteManager = footnoteManager;
        // Created here, before the fork, so the calculator already exists when the first spinner
        // change reaches addBaseArticle.
        mPriceCalculatorPhotos = new PriceCalculatorPhotos(mCWResources.getArticleProvider(), getContext());

        // The disclaimer is built on a forked thread, and the views are built afterwards on the
        // main thread. This order lets initUI read the disclaimer after it has been written.
        Forked.fork(() -> {
            try {
                // When instant prints are among the categories, the pricelist disclaimer is
                // requested with the flag true, and the in-store variation sentence follows after
                // one space. The result is the disclaimer, a space, then that resource string.
                if (Arrays.contains(articleCategories, ArticleCategory.InstantPrint)) {
                    String disclaimer = PriceDisclaimer.getPriceDisclaimer(mContext, PriceDisclaimer.DisclaimerType.PRICELIST, true);
                    StringBuilder sb = new StringBuilder();
                    sb.append(disclaimer).append(" ");
                    sb.append(getContext().getString(R.string.c_price_vary_in_store));
                    mPriceDisclaimer = sb.toString();
                } else {
                    mPriceDisclaimer = PriceDisclaimer.getPriceDisclaimer(mContext, PriceDisclaimer.DisclaimerType.PRICELIST, false);
                }
            } catch (InterruptedException e) {
            }
            // initUI runs first and mInit is signalled afterwards, so any callback queued by
            // initLazy finds the spinner already created.
            main.run(() -> {
                initUI(selectedProduct, articleCategories);
                mInit.signal();
            });
        });


    }

    public void initLazy() {
        // Defers the spinner's lazy initialisation until mInit is signalled. A call made before
        // initUI has run is queued instead of reaching a spinner that does not exist yet.
        mInit.then(() -> mViewPriceListSpinner.initLazy());
    }

    private void initUI(int selectedProduct, ArticleCategory[] articleCategories) {
        try {
            // Shipping amounts need the currency. If the provider has no matching currency code,
            // the method returns before any view is added.
            mCurrency = CurrencyCode.getByCode(mCWResources.getArticleProvider().getCurrency());
        } catch (EntityNotFoundException e) {
            return;
        }
        Context context = getContext();

        // Root vertical layout inside the ScrollView. From top to bottom it holds the spinner and
        // table block, the footnote, the disclaimer and the last-update line.
        LinearLayout main = new LinearLayout(getContext());
        main.setOrientation(LinearLayout.VERTICAL);
        // Ten dp converted to pixels. It is used as padding around the text views and as the gap
        // above the table.
        int standardPadding = UIProperties.dipToPix(10);
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(main, mainParams);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mViewPriceListSpinner = new ViewPriceListSpinner(mContext, selectedProduct, articleCategories,
                mHideUnnecessarySpinners);
        mViewPriceListSpinner.setGravity(Gravity.CENTER_HORIZONTAL);
        // Every spinner change forwards its selection to onChangeTable together with the product
        // id given to the constructor, so a view opened for one product keeps listing that
        // product.
        mViewPriceListSpinner.setListener((categories, quantity, supportedArticles, lastSpinnerChosen) -> {
            onChangeTable(selectedProduct, categories, quantity, supportedArticles, lastSpinnerChosen);
        });

        // TableLayout.LayoutParams is a subclass of LinearLayout.LayoutParams, so it can be used
        // for children of a LinearLayout; here it makes the spinner match the parent width.
        LinearLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(mViewPriceListSpinner, tableParams);

        mTableProduct = new ViewPriceListTable(mContext);
        // A new params object is created so that the top margin applies to the table only and not
        // to the spinner above it.
        tableParams = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tableParams.topMargin = standardPadding;

        linearLayout.addView(mTableProduct, tableParams);
        main.addView(linearLayout, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starts empty. After each table rebuild, setFootnoteText gives it the collected footnotes
        // or hides it.
        mFootnoteTv = new HtmlTextView(context);
        mFootnoteTv.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
        mFootnoteTv.setTextSize(PRICE_LIST_TEXT_SIZE_SMALL);
        mFootnoteTv.setTextColor(getContext().getResources().getColor(R.color.text_color_pricelist_very_light));
        LinearLayout.LayoutParams priceListFootnoteTvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceListFootnoteTvParams.gravity = Gravity.LEFT;
        main.addView(mFootnoteTv, priceListFootnoteTvParams);

        TextView tvDisclaimer = new TextView(context);
        String text = mPriceDisclaimer;
        // Underline tags are stripped only when both the opening and the closing tag occur. For
        // example, "a <u>b</u>" becomes "a b", while a lone "<u>" is left for the HTML parser.
        if (text.contains("<u>") && text.contains("</u>")) {
            text = text.replace("<u>", "");
            text = text.replace("</u>", "");
        }
        // Parsed as compact HTML, with CustomTagHandler handling tags the standard parser does not
        // know.
        tvDisclaimer.setText(WDYHtml.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler()));
        tvDisclaimer.setPadding(standardPadding, standardPadding, standardPadding, 0);
        tvDisclaimer.setTextSize(PRICE_LIST_TEXT_SIZE_SMALL);
        tvDisclaimer.setTextColor(getContext().getResources().getColor(R.color.text_color_pricelist_very_light));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.RIGHT;
        main.addView(tvDisclaimer, param);

        // Shows the provider's last update date, aligned to the right.
        TextView tvLastUpdated = new TextView(context);
        tvLastUpdated.setGravity(Gravity.RIGHT);
        tvLastUpdated.setTextColor(getContext().getResources().getColor(R.color.text_color_pricelist_very_light));
        tvLastUpdated.setPadding(standardPadding, 0, standardPadding, standardPadding);
        tvLastUpdated.setTextSize(PRICE_LIST_TEXT_SIZE_SMALL);
        LinearLayout.LayoutParams lastUpdatedParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lastUpdatedParam.gravity = Gravity.RIGHT;
        // The view spans the full width, and its own right gravity puts the date at the right
        // edge.
        tableParams = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        main.addView(tvLastUpdated, tableParams);

        try {
            // Formatted with the date pattern from resources. If the date is missing, a
            // RuntimeException is thrown and propagates out of initUI on the main thread.
            Date lastModified = mCWResources.getArticleProvider().getLastUpdated();
            tvLastUpdated.setText(UtilText.createSimpleDateFormat(
                    context.getResources().getString(R.string.pl_update_date_datepattern)).format(lastModified));
        } catch (EntityNotFoundException e) {
            throw new RuntimeException("It is not possible get the last updated");
        }
    }


    /**
     * executed when one of the spinners is alterated.
     *
     * @param selectedProduct is product that is open in price list.
     */
    protected void onChangeTable(final int selectedProduct, ArticleCategory[] categories, int quantitySelected,
                                 List<Integer> articlesSupported,
                                 Pair<String, ViewPriceListSpinner.DeliverySpinnerType> lastSpinnerChosen) {
        // The rebuild runs on the thread that ThreadUtils.switchThread returns for the previous
        // worker. Each Interrupt.check throws InterruptedException once this thread is
        // interrupted. The outer catch then ends the run without touching the table or the
        // footnote.
        mChangeTable = ThreadUtils.switchThread(mChangeTable, () -> {
            // A local copy, so that a null category array can be replaced by the fixed product's
            // own first category.
            ArticleCategory[] selectedCategories = categories;
            try {
                List<String> productInformation = new ArrayList<>();
                List<String> productPrice = new ArrayList<>();
                // Clears the markers left by the previous run, so the footnote text built at the
                // end reflects only rows added in this run.
                mFootnoteManager.reset();
                Interrupt.check();
                // The last spinner supplies at most one of these two values. The other falls back
                // to its default, as described at getDeliveryType and getShipmentMethod.
                DeliveryType deliveryType = getDeliveryType(lastSpinnerChosen);
                ShipmentMethod shipmentMethod = getShipmentMethod(lastSpinnerChosen);
                try {
                    List<Integer> articles;
                    // A value of -1 means no fixed product, so every article supported for the
                    // chosen categories is listed. A fixed product gives a one-item list; if no
                    // categories were passed, its first provider category drives sorting, addons
                    // and the table title.
                    if (selectedProduct != -1) {
                        articles = Collections.singletonList(selectedProduct);
                        if (categories == null) {
                            selectedCategories = new ArticleCategory[]{
                                    mCWResources.getArticleProvider().getArticleCategories(selectedProduct).get(0)};
                        }
                    } else {
                        articles = ProjectSpecifics.getSupportedArticles(getContext(), categories);
                    }
                    Interrupt.check();
                    // Photobook handling is decided by the first article alone. It applies when
                    // that article has the Photobook category and lacks PureBook.
                    Set<ArticleCategory> articleCategories = UtilArticles.getArticleCategories(getContext(), articles.get(0));
                    boolean isPhotobook = articleCategories.contains(ArticleCategory.Photobook)
                            && !articleCategories.contains(ArticleCategory.PureBook);
                    // addBaseArticle fills this with the categories of articles that have no
                    // internet price.
                    List<ArticleCategory> categoriesWithoutPrices = new ArrayList<>();

                    // Add articles and addons.
                    Interrupt.check();
                    // Sorted in place before the loop, so the base price rows appear in the
                    // category's order.
                    List<Article> supportedARticles = UtilArticles.fromIds(getContext(), articles);
                    sortArticles(selectedCategories, supportedARticles);
                    for (Article article : supportedARticles) {
                        Interrupt.check();
                        // Scratch lists. addAddons writes into them only so that addBaseArticle
                        // can learn whether this selection produces any addon or wall holder row,
                        // which changes how the base price is formatted.
                        List<String> wallHolders = new ArrayList<>();
                        List<String> prices = new ArrayList<>();
                        addAddons(selectedCategories, quantitySelected, wallHolders, prices, deliveryType, supportedARticles,
                                isPhotobook);
                        addBaseArticle(quantitySelected, productInformation, productPrice, deliveryType, isPhotobook,
                                categoriesWithoutPrices, article, !wallHolders.isEmpty(), selectedCategories);
                    }

                    //extra columns
                    Interrupt.check();
                    // This second pass writes the addon and wall holder rows into the real lists,
                    // after all base article rows.
                    addAddons(selectedCategories, quantitySelected, productInformation, productPrice, deliveryType,
                            supportedARticles, isPhotobook);

                    Interrupt.check();
                    // Shipping rows appear only when the show_shipping_costs resource is true.
                    // With exactly one article, that article's group is used. Otherwise null makes
                    // getTransferOnCategoryOrArticle look up the first article of the categories.
                    if (getContext().getResources().getBoolean(R.bool.show_shipping_costs)) {
                        Article article = null;
                        if (supportedARticles.size() == 1) {
                            article = supportedARticles.get(0);
                        }
                        addTransferPrices(selectedCategories, quantitySelected, productInformation, productPrice,
                                deliveryType, shipmentMethod, article);
                    }

                    Interrupt.check();
                    // The delivery time row is added last, below the addon and shipping rows.
                    addDeliveryTime(productInformation, productPrice, supportedARticles, deliveryType);

                    Interrupt.check();
                    // The table title comes from the first selected category, even when several
                    // are selected.
                    mTableProduct.setTitleTable(mStringProvider.getStringForProductCEWE(selectedCategories[0]));
                    Interrupt.check();
                    // The two lists are parallel: the name at index i in productInformation
                    // belongs to the price at index i in productPrice.
                    mTableProduct.setContent(productInformation, productPrice);
                    Interrupt.check();
                } catch (EntityNotFoundException e) {
                    // A missing entity skips the table update but still lets the footnote update
                    // below run.
                    LoggerFactory.getLogger(getClass()).warn("failed", e);
                }
                // This runs even after an EntityNotFoundException, so the footnote shows exactly
                // the markers collected so far.
                setFootnoteText(mFootnoteManager.createFootnoteText());
            } catch (InterruptedException e) {

            }
        });
    }

    /**
     * main.runNow applies the text on the main thread. An empty text sets the view to GONE, so it
     * takes no space in the layout.
     */
    private void setFootnoteText(final CharSequence text) {
        main.runNow(() -> {
            mFootnoteTv.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
            mFootnoteTv.setText(text);
        });
    }

    /**
     * Adds addon rows for each article. getBaseAddons has already appended any wall holder rows
     * directly into the same lists. For postcards, only the first article is processed, because
     * the flag makes every later article skip. Addons are priced per article for the selected
     * quantity, with an addon quantity of 1.
     */
    private void addAddons(ArticleCategory[] articleCategories,
                           int quantitySelected, List<String> productInformation,
                           List<String> productPrice, DeliveryType deliveryType,
                           List<Article> supportedARticles, boolean isPhotobook)
            throws EntityNotFoundException, InterruptedException {
        boolean addPostCardAddon = false;
        for (Article article : supportedARticles) {
            if (Arrays.contains(articleCategories, ArticleCategory.Postcards)) {
                if (addPostCardAddon) {
                    continue;
                }
                addPostCardAddon = true;
            }

            // A fresh list is passed for each article. Wall holder rows go straight into
            // productInformation and productPrice, not into the returned list.
            List<AddOn> baseAddons = getBaseAddons(articleCategories, productInformation, productPrice, isPhotobook, article,
                    new ArrayList<>(), deliveryType);
            if (!baseAddons.isEmpty()) {

                for (AddOn addOn : baseAddons) {
                    Interrupt.check();
                    String name = addOn.getName();
                    Money priceAddon;
                    priceAddon = mCWResources.getArticleProvider().getAddonPrice(article.getId(), quantitySelected,
                            addOn.getId(), 1, deliveryType);
                    // A null price leaves the price cell empty instead of dropping the row.
                    String formattedPrice = priceAddon == null ? PRODUCT_DEFAULT_STRING
                            : Formatter.formatMoney(mContext, priceAddon, Asterisks.LEVEL_NONE);

                    // A row is skipped only when its name is already listed, both lists have equal
                    // length, and the price at the name's last occurrence equals the new one. For
                    // example, if "Gloss" at 1,00 is listed and another article gives "Gloss" at
                    // 1,00, the row is skipped; at 1,50 it is added as a second row.
                    if (!(productInformation.size() > 0
                            && productInformation.contains(name)
                            && productInformation.size() == productPrice.size()
                            && productPrice.get(productInformation.lastIndexOf(name)).equals(formattedPrice))) {
                        productInformation.add(name);
                        productPrice.add(formattedPrice);
                    }
                }

                // Video storage rows are added for every category set except greeting cards, and
                // only when the article had at least one base addon.
                if (!Arrays.contains(articleCategories, ArticleCategory.GreetingCard)) {
                    addVideoStorageOptions(quantitySelected, productInformation, productPrice, deliveryType, article);
                }
            }
        }
    }

    /**
     * Appends one delivery time row, built from the shipping time range of all listed articles.
     */
    private void addDeliveryTime(List<String> productInformation,
                                 List<String> productPrice,
                                 List<Article> supportedARticles,
                                 DeliveryType deliveryType) throws InterruptedException {

        List<Integer> articleIds = new ArrayList<>();
        for (Article article : supportedARticles) {
            Interrupt.check();
            articleIds.add(article.getId());
        }

        // A result of null or "0" adds no row.
        String fromTo = UtilProductInfo.getFromToShippingTime(articleIds, mCWResources.getArticleProvider(),
                deliveryType);
        if (fromTo != null && !fromTo.equals("0")) {
            // This count only selects the plural form of the day word. A single-character range
            // such as "3" uses 3. A longer text such as "3-5" keeps 5, so "3-5" gets the plural
            // form for five days.
            int numberDays = 5;
            if (fromTo.length() == 1) {
                numberDays = Integer.valueOf(fromTo);
            }
            // Appending the delivery days marker also registers that footnote for this run in the
            // footnote manager.
            productInformation.add(getContext().getString(R.string.delivery_time) +
                    mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.DELIVERY_DAYS));
            productPrice.add(fromTo + " " + getContext().getResources().getQuantityString(R.plurals.day_x, numberDays));
        }
    }

    private void addTransferPrices(ArticleCategory[] articleCategories, int quantitySelected, List<String> productInformation,
                                   List<String> productPrice, DeliveryType deliveryType, ShipmentMethod shipmentMethod,
                                   Article article)
            throws InterruptedException {
        // On-site delivery gets no shipping rows.
        if (deliveryType == DeliveryType.ON_SITE) {
            return;
        }

        // Titles and prices arrive as two lists and are appended in the same order.
        android.util.Pair<List<String>, List<String>> transferDetails = getTransferOnCategoryOrArticle(articleCategories,
                quantitySelected, deliveryType, shipmentMethod, article);
        productInformation.addAll(transferDetails.first);
        productPrice.addAll(transferDetails.second);
    }

    /**
     * Collects the article's addons from the five video storage categories, in the order 1, 3, 5,
     * 10 and 30 years.
     */
    private void addVideoStorageOptions(int quantitySelected, List<String> productInformation, List<String> productPrice,
                                        DeliveryType deliveryType, Article article) throws EntityNotFoundException {
        // The first list returned by the provider is extended by the addAll calls that follow.
        List<AddOn> videoStorageAddons = mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(),
                AddonCategory.VideoStorage1Year);
        videoStorageAddons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(),
                AddonCategory.VideoStorage3Years));
        videoStorageAddons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(),
                AddonCategory.VideoStorage5Years));
        videoStorageAddons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(),
                AddonCategory.VideoStorage10Years));
        videoStorageAddons.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(),
                AddonCategory.VideoStorage30Years));
        // Each addon assigns price either in the try block or in the catch block, so no value
        // carries over from one addon to the next.
        Money price = null;
        // Names already in the table are skipped, so a storage addon shared by several articles
        // appears once. If a price lookup fails, no price value is used.
        for (AddOn addOn : videoStorageAddons) {
            if (!productInformation.contains(addOn.getName())) {
                productInformation.add(addOn.getName());
                try {
                    price = mCWResources.getArticleProvider().getAddonPrice(article.getId(),
                            quantitySelected, addOn.getId(), 1, deliveryType);
                } catch (EntityNotFoundException e) {
                    price = null;
                    LoggerFactory.getLogger(ViewPriceListDetails.class).warn("failed to get video price", e);
                }
                productPrice
                        .add(price == null ? PRODUCT_DEFAULT_STRING : Formatter.formatMoney(mContext, price, Asterisks.LEVEL_NONE));
            }
        }
    }

    /**
     * add the addons
     *
     * @param wallHolderName is an array with the names of elements obtained for saving the difference between possible prices from wall holders
     * @param wallHolderPrices is an array with the price of elements obtained for saving the difference between possible prices from wall
     * holders
     * @param isPhotobook is a value that indicates if this book is a photo book
     */
    private List<AddOn> getBaseAddons(ArticleCategory[] articleCategories, List<String> wallHolderName, List<String> wallHolderPrices,
                                      boolean isPhotobook, Article article, List<AddOn> addonsList, DeliveryType deliveryType)
            throws EntityNotFoundException, InterruptedException {
        // Runs once per selected category and appends to addonsList, the list the caller passed
        // in, which is also returned. For photobooks, regardless of the category, it adds the page
        // addons for the article's page step plus one addon for each available refinement whose
        // type is not NONE.
        Interrupt.check();
        for (ArticleCategory articleCategory : articleCategories) {
            if (isPhotobook) {
                ArticleProvider articleProvider = mCWResources.getArticleProvider();
                List<AddOn> addons = articleProvider.getAddOnsByArticle(article.getId(),
                        AddonCategory.getAddonPagesForPageStep(article.getPageStep()));
                addonsList.addAll(addons);
                List<RefinementData> availableRefinements = UtilProductInfo.getAvailableRefinements(getContext(), article.getId());
                for (RefinementData availableRefinement : availableRefinements) {
                    if (availableRefinement.getRefinementType() != RefinementType.NONE) {
                        addonsList.add(articleProvider.getAddOnById(availableRefinement.getAddOnId()));
                    }
                }
            } else if (articleCategory == ArticleCategory.Postcards) {
                // Postcards get the article's PortoPostcard addons.
                addonsList.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(), AddonCategory.PortoPostcard));
            } else if (articleCategory == ArticleCategory.GreetingCard) {
                // Greeting cards get the article's DesignContent addons, then
                // removePremiumDesignContent filters the list.
                addonsList.addAll(mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(), AddonCategory.DesignContent));
                removePremiumDesignContent(addonsList);
            } else if (ArticleCategory.isMaterialCategory(articleCategory)) { // array with wallholders for each article.

                /*
                 * is array with the names of elements obtained for saving the difference between possible prices from wall holders
                 */
                final List<String> wallHoldersNames = new ArrayList<>();

                /*
                 * is array with the price of elements obtained for saving the difference between possible prices from wall holders
                 */
                final List<Money> wallHoldersPrices = new ArrayList<>();
                // Wall holders are gathered from all of the article's wall holder addon categories
                // and merged by editor name, keeping one price per name.
                List<AddonCategory> addonCategories = mCWResources.getArticleProvider().getAddonCategories(article.getId());
                for (AddonCategory addonCategory : addonCategories) {
                    if (AddonCategory.isWallHolder(addonCategory)) {
                        Interrupt.check();
                        List<AddOn> list = mCWResources.getArticleProvider().getAddOnsByArticle(article.getId(), addonCategory);
                        for (AddOn element : list) {
                            // Returns -1 when this editor name has not been seen for this article.
                            int existingIndex = wallHoldersNames.indexOf(element.getEditorName());
                            Money finalPrice = null;
                            try {
                                // Priced with quantity 0 and an addon quantity of 1. If the price
                                // lookup fails, the element is skipped entirely, so its name is
                                // not recorded.
                                finalPrice = mCWResources.getArticleProvider().getAddonPrice(article.getId(), 0, element.getId(), 1,
                                        deliveryType);

                                if (existingIndex < 0) {
                                    wallHoldersNames.add(element.getEditorName());
                                    wallHoldersPrices.add(finalPrice);
                                } else {
                                    // The lowest non-null price wins. For example, "Hook" priced
                                    // 9,00 and then 7,50 keeps 7,50. A stored null is replaced by
                                    // any later non-null price, and a later null never replaces a
                                    // stored price.
                                    if (finalPrice != null && (wallHoldersPrices.get(existingIndex) == null
                                            || finalPrice.getValue() < wallHoldersPrices.get(existingIndex).getValue())) {
                                        wallHoldersPrices.set(existingIndex, finalPrice);
                                    }
                                }
                            } catch (EntityNotFoundException e) {
                                continue;
                            }
                        }
                    }
                }

                // These rows go directly into the caller's lists as formatted strings, and null
                // prices become the empty default string.
                if (wallHolderName != null && wallHolderPrices != null) {
                    for (int i = 0; i < wallHoldersNames.size(); i++) {
                        Interrupt.check();
                        wallHolderName.add(wallHoldersNames.get(i));
                        wallHolderPrices.add(wallHoldersPrices.get(i) == null ? PRODUCT_DEFAULT_STRING
                                : Formatter
                                .formatMoney(mContext, wallHoldersPrices.get(i), Asterisks.LEVEL_NONE));
                    }
                }

            }
        }
        // The returned list never contains the wall holders, which were written as rows above
        // instead.
        return addonsList;
    }

    /**
     * Removes every addon whose id is 8034. Matches are collected first and removed afterwards,
     * because removing inside the for-each loop would throw ConcurrentModificationException.
     */
    private void removePremiumDesignContent(List<AddOn> addonsList) {
        List<AddOn> addonsToBeRemoved = new ArrayList<AddOn>();
        for (AddOn addOn : addonsList) {
            if (addOn.getId() == 8034) {
                addonsToBeRemoved.add(addOn);
            }
        }

        addonsList.removeAll(addonsToBeRemoved);
    }

    /**
     * Adds the base price row for one article, or lets the photo price calculator add its own rows
     * instead.
     */
    private void addBaseArticle(int quantitySelected, List<String> productInformation, List<String> productPrice,
                                DeliveryType deliveryType, boolean isPhotobook, List<ArticleCategory> categoriesWithoutPrices,
                                Article article, boolean hasAddOn, ArticleCategory[] categories)
            throws EntityNotFoundException {

        String title = ProjectSpecifics.getArticleTitle(getContext(), article.getId());
        if (ArticleCategory.GreetingCard.equals(categories[0])) { // GreetingCards have no real distinct product name
            if (!UtilOrientation.isDeviceInLandscapeMode(getContext())) {
                // In portrait mode, the last comma and the spaces around it become a line break.
                // For example, "Card , square" becomes "Card<br/>square"; a title without a comma
                // is unchanged.
                title = title.replaceFirst(" *, *([^,]*)$",
                        "<br/>$1"); // do the newline dependent on device orientation
            }
        }
        // When the photo calculator handles the article, it writes the rows itself and the
        // quantity spinner is disabled. The subtitle is set through post, which runs it on the
        // view's UI thread.
        if (mPriceCalculatorPhotos.handlesAddingBasePrice(deliveryType, article, categories)) {
            mViewPriceListSpinner.disableQuantitySpinner();
            mPriceCalculatorPhotos.addBaseArticle(productInformation, productPrice, deliveryType, article);
            post(() -> {
                mTableProduct.setSubTitleTable(mStringProvider.getStringForArticle(article.getId()));
            });
        } else if (mPriceCalculatorPhotos.handlesAddingPhotoBPrices(article, categories)) {
            mViewPriceListSpinner.disableQuantitySpinner();
            //first column:
            mPriceCalculatorPhotos.addNonBaseArticle(productInformation, productPrice, deliveryType, article);
            //set the title, after it was determined if a base price was found or not:
            post(() -> {
                mTableProduct.setSubTitleTable(mStringProvider.getStringForArticle(article.getId()));
            });
        } else {
            // The title is added before the price is looked up, and it is removed again below if
            // no price is found.
            productInformation.add(title);
            Money price = null;
            // A kiosk price is tried first only when the categories are exactly one InstantPrint
            // entry. Any exception there is ignored and leaves price null.
            if (java.util.Arrays.equals(categories, new ArticleCategory[] { ArticleCategory.InstantPrint })) {
                try {
                    InputSource inputSource = InputSource.KIOSK;
                    price = mCWResources.getArticleProvider().getCheapestPossibleArticlePrice(article.getId(), quantitySelected,
                            deliveryType, inputSource);
                } catch (Exception e) {
                    // nothing
                }
            }
            // Falls back to the internet price. A missing entity here removes the title row and
            // records the article's categories as having no price.
            if (price == null) {
                try {
                    price = mCWResources.getArticleProvider().getCheapestPossibleArticlePrice(article.getId(), quantitySelected, deliveryType,
                            InputSource.INTERNET);
                } catch (EntityNotFoundException e) {
                    Log.i(ViewPriceListDetails.class.getSimpleName(), e.getMessage());
                    // remove(Object) drops the first equal string, which keeps the name list as
                    // long as the price list.
                    productInformation.remove(title);
                    categoriesWithoutPrices.addAll(mCWResources.getArticleProvider().getArticleCategories(article.getId()));
                }
            }
            if (price != null) {
                Asterisks asterisks;
                // On-site prices get asterisk level one; all other delivery types get none.
                if (deliveryType == DeliveryType.ON_SITE) {
                    asterisks = Asterisks.LEVEL_ONE;
                } else {
                    asterisks = Asterisks.LEVEL_NONE;
                }

                // When addon or wall holder rows exist for this selection, the price is formatted
                // with formatMoneyOf instead of formatMoney.
                if (hasAddOn) {
                    productPrice.add(Formatter.formatMoneyOf(mContext, price, asterisks));
                } else {
                    productPrice.add(Formatter.formatMoney(mContext, price, asterisks));
                }

                // Photobooks get a second row holding the same price, labelled with the article's
                // minimum page count and formatted without an asterisk.
                if (isPhotobook) {
                    productInformation.add(getContext().getResources().getString(R.string.basic_price_for_pages_without_price,
                            article.getMinPages()));
                    productPrice.add(Formatter.formatMoney(mContext, price, Asterisks.LEVEL_NONE));
                }
            }
        }
    }

    /**
     * Sorts the articles depending on the selected categories.
     *
     * @param categories is array of selected categories for some product
     * @param articles is list of articles of some product
     */
    private void sortArticles(ArticleCategory[] categories, List<Article> articles) {
        // ordenation for photoscreens and posters
        sortPhotoscreensAndPosters(categories, articles);

        // ordianation for photoprints
        sortPhotoprints(categories, articles);

        // ordenation for advent calendars
        sortAdventCalendars(categories, articles);

        // ordenation for wall decos
        sortWallDecos(categories, articles);

        // ordenation for GreetingCards
        sortGreetingCards(categories, articles);
    }

    /**
     * The pair holds an id string and the type of spinner it came from. Only a ShipmentMethod
     * spinner gives a parsed id: ("2", ShipmentMethod) yields ShipmentMethod.fromId(2). Any other
     * spinner yields STANDARD_DELIVERY. A non-numeric id makes Integer.valueOf throw
     * NumberFormatException.
     */
    private ShipmentMethod getShipmentMethod(Pair<String, ViewPriceListSpinner.DeliverySpinnerType> lastSpinnerChosen) {
        return lastSpinnerChosen.getSecond() == ViewPriceListSpinner.DeliverySpinnerType.ShipmentMethod ? ShipmentMethod
                .fromId(Integer.valueOf(lastSpinnerChosen.getFirst())) : ShipmentMethod.STANDARD_DELIVERY;
    }

    /**
     * Works like getShipmentMethod, but only a DeliveryType spinner gives a parsed id, and every
     * other case yields MAIL_ORDER.
     */
    private DeliveryType getDeliveryType(Pair<String, ViewPriceListSpinner.DeliverySpinnerType> lastSpinnerChosen) {
        return lastSpinnerChosen.getSecond() == ViewPriceListSpinner.DeliverySpinnerType.DeliveryType ? DeliveryType.fromId(Integer
                .valueOf(lastSpinnerChosen.getFirst())) : DeliveryType.MAIL_ORDER;
    }

    private void sortPhotoprints(ArticleCategory[] categories, List<Article> articles) {
        if (Arrays.contains(categories, ArticleCategory.Photoprint)) {
            // Sorts by the shorter side. For example, 10x15 sorts by 10 and 13x9 by 9, so 13x9
            // comes first. Collections.sort is stable, so equal keys keep the order left by the
            // earlier sorts.
            Collections.sort(articles, (a, b) -> {
                int h0 = Math.min(a.getSize().getHeight(), a.getSize().getWidth()); // Take always the shorter side.
                int h1 = Math.min(b.getSize().getHeight(), b.getSize().getWidth());
                return Integer.compare(h0, h1);
            });
        }
    }

    private void sortAdventCalendars(ArticleCategory[] categories, List<Article> articles) {
        if (Arrays.contains(categories, ArticleCategory.AdventCalendar)) {
            // Sorts ascending by article base price. If a price lookup fails, the comparator
            // returns 0.
            Collections.sort(articles, (a, b) -> {
                try {
                    Money price0 = mCWResources.getArticleProvider().getArticleBasePrice(a.getId());
                    Money price1 = mCWResources.getArticleProvider().getArticleBasePrice(b.getId());
                    if (price0.getValue() < price1.getValue()) {
                        return -1;
                    }
                    if (price1.getValue() < price0.getValue()) {
                        return 1;
                    }
                    // When prices are equal, it returns -1 if the second article's lowercased
                    // editor name contains the fixed marker text, and 0 otherwise.
                    boolean isFerreroArticle = b.getEditorName().toLowerCase().contains("ferrero");
                    if (isFerreroArticle) {
                        return -1; // sort the same price Ferrero art. cal. in front of the others
                    }
                    return 0;
                } catch (EntityNotFoundException e) {
                    e.printStackTrace();
                    return 0; // keep order
                }
            });
        }
    }

    /**
     * Sorts only when at least one selected category is a material category.
     */
    private void sortWallDecos(ArticleCategory[] categories, List<Article> articles) {
        boolean containsMaterialCategory = false;
        for (ArticleCategory articleCategory : categories) {
            if (ArticleCategory.isMaterialCategory(articleCategory)) {
                containsMaterialCategory = true;
            }
        }
        if (!containsMaterialCategory) {
            return;
        }
        // Orders by height, and by width when heights are equal.
        Collections.sort(articles, (a, b) -> {
            int heightDiff = Integer.compare(a.getSize().getHeight(), b.getSize().getHeight());
            if (heightDiff != 0) {
                return heightDiff;
            }
            return Integer.compare(a.getSize().getWidth(), b.getSize().getWidth());
        });
    }

    private void sortGreetingCards(ArticleCategory[] categories, List<Article> articles) {
        if (Arrays.contains(categories, ArticleCategory.GreetingCard)) {
            // String.compareTo is case sensitive, so uppercase editor names sort before lowercase
            // ones.
            Collections.sort(articles, (a, b) -> {
                return a.getEditorName().compareTo(b.getEditorName());
            });
        }
    }

    /**
     * Posters are ordered by paper rank, then height, then width. Photoscreens are checked only
     * when no Poster category is selected.
     */
    private void sortPhotoscreensAndPosters(ArticleCategory[] categories, List<Article> articles) {
        if (Arrays.contains(categories, ArticleCategory.Poster)) {

            // Maps each article id to its paper. Articles whose paper lookup fails or returns null
            // get no entry.
            final Map<Integer, ArticlePaper> poster2paper = new HashMap<>();

            for (Article posterentry : articles) {
                try {
                    ArticlePaper paper = mCWResources.getArticleProvider().getPaper(posterentry.getId());
                    if (paper != null) {
                        poster2paper.put(posterentry.getId(), paper);
                    }
                } catch (EntityNotFoundException e) {
                    LoggerFactory.getLogger(ViewPriceListDetails.class)
                            .debug("failed to retrieve paper for Article: " + posterentry.getId(), e);
                }
            }

            Comparator<Article> comparator = new Comparator<Article>() {
                ArticlePaper HIGHEST_QUALITY = ArticlePaper.PPremiumGlossy;
                ArticlePaper MEDIUM_QUALITY = ArticlePaper.PPremiumMatt;
                ArticlePaper MEDIUM_QUALITY_2 = ArticlePaper.PPremiumPerlmut;
                ArticlePaper LOWEST_QUALITY = ArticlePaper.PSilkRaster;
                // An article's rank is the position of its paper in this array, from 0 to 4.
                ArticlePaper[] qualityOrdering = new ArticlePaper[] { HIGHEST_QUALITY, MEDIUM_QUALITY, MEDIUM_QUALITY_2, LOWEST_QUALITY,
                        ArticlePaper.PFineArtMatt };

                int getIndexOfPaperQuality(ArticlePaper paper) { // 0 = best. The lower the number, the better the quality.
                    for (int i = 0; i < qualityOrdering.length; i++) {
                        if (qualityOrdering[i] == paper) {
                            return i;
                        }
                    }
                    // A paper missing from the array, and a missing map entry (get returns null),
                    // both rank -1. Such posters therefore sort ahead of rank 0.
                    return -1;
                }

                @Override
                public int compare(Article posterArticle1, Article posterArticle2) {
                    // Ranks lie between -1 and 4, so the subtraction cannot overflow.
                    int paperComparison = getIndexOfPaperQuality(poster2paper.get(posterArticle1.getId()))
                            - getIndexOfPaperQuality(poster2paper.get(posterArticle2.getId()));
                    if (paperComparison != 0) { // first criteria: paper quality
                        return paperComparison;
                    }
                    int heightDiff = Integer.compare(posterArticle1.getSize().getHeight(),
                            posterArticle2.getSize().getHeight()); // then: sizes
                    if (heightDiff != 0) {
                        return heightDiff;
                    }
                    return Integer.compare(posterArticle1.getSize().getWidth(), posterArticle2.getSize().getWidth());
                }
            };

            Collections.sort(articles, comparator);

        } else if (Arrays.contains(categories, ArticleCategory.Photoscreen)) {
            // Photoscreens are ordered by height, and by width when heights are equal.
            Collections.sort(articles, (a, b) -> {
                int heightDiff = Integer.compare(a.getSize().getHeight(), b.getSize().getHeight());
                if (heightDiff != 0) {
                    return heightDiff;
                }
                return Integer.compare(a.getSize().getWidth(), b.getSize().getWidth());
            });
        }
    }

    /**
     * This method is in charge to find available Transfer price by category or some article, this will retrieve the list of transfer
     * defined for that group, in the case of the have the information of threshold these values are return in a list.
     *
     * @param categories is array of categories, the first article found for them is used to obtain the group id; if no article
     * is found the method returns null.
     * @param quantity is the quantity selected
     * @param deliveryType is the delivery type
     * @param shipmentMethod shipment method
     * @param article is the article selected this value can be null
     * @return the list of transfer pair first element is the name of transfer the second one is the price of transfer (first:titles,
     * second:prices)
     */
    private android.util.Pair<List<String>, List<String>> getTransferOnCategoryOrArticle(ArticleCategory[] categories,
                                                                                         int quantity,
                                                                                         DeliveryType deliveryType,
                                                                                         ShipmentMethod shipmentMethod,
                                                                                         Article article)
            throws InterruptedException {
        try {
            // if prices for category is requested this can be considered as the first article
            // because only can be found one group identifier in a list of article if the search is in category level.

            if (article == null) {
                // With no article given, the first article of the categories stands for all of
                // them. If the categories have no articles, the method returns null.
                List<Integer> articles = mCWResources.getArticleProvider().getArticles(categories);
                if (articles.size() == 0) {
                    return null;
                }
                int articleId = articles.get(0);
                article = mCWResources.getArticleProvider().getArticleById(articleId);
            }

            // Only transfers in this article's group produce rows.
            int groupId = article.getGroup();
            List<String> titles = new ArrayList<String>();
            List<String> prices = new ArrayList<String>();
            List<Transfer> transfers = mCWResources.getArticleProvider().getTransfers();
            int inputChannel;
            for (Transfer transfer : transfers) {
                Interrupt.check();
                if (transfer.getGroup() == groupId) {
                    // Transfers with model 2 are priced from the article's base prices. Every
                    // other model goes through the threshold intervals.
                    if (transfer.getModel() == 2) {
                        for (Price price : article.getBasePrices().getPrices()) {
                            Interrupt.check();
                            inputChannel = mCWResources.getArticleProvider().getInputSource().getId();
                            // One row is added for each base price whose input source and delivery
                            // type match.
                            if (price.getInputSource() == inputChannel && price.getDeliveryType() == deliveryType.getId()) {
                                titles.add(transfer.getName() +
                                        mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));
                                // For example, a transfer base of 300 and a unit of 50 at quantity
                                // 4 give 300 + 50 * 3 = 450; at quantity 1, only the base counts.
                                // The provider's shipment fee is added when it returns one.
                                long value = price.getTransferBasePrice().intValue()
                                        + price.getTransferUnitPrice().intValue()
                                        * (quantity - 1);

                                if (mCWResources.getArticleProvider().getShipmentFees(shipmentMethod, deliveryType,
                                        inputChannel) != null) {
                                    value += mCWResources.getArticleProvider().getShipmentFees(shipmentMethod,
                                            deliveryType, inputChannel).getValue();
                                }
                                // The amount is turned into money in the currency set by initUI.
                                Money money = Money.moneyOf(mCurrency, value);
                                prices.add(Formatter.formatMoney(mContext, money, Asterisks.LEVEL_NONE));
                            }
                        }
                    } else {// by threshold
                        // The intervals are sorted ascending by minimum quantity before titles are
                        // built.
                        List<PriceInterval> threshold = getPriceIntervals(transfer, deliveryType);
                        Collections.sort(threshold, (a, b) -> a.minQuantity - b.minQuantity);

                        // the first interval with a type decides how the thresholds are shown
                        String type = null;
                        // The first interval that has a type decides how every bound is shown.
                        for (PriceInterval priceInterval : threshold) {
                            if (priceInterval.type == null) {
                                continue;
                            }
                            type = priceInterval.type;
                            break;
                        }
                        for (int i = 0; i < threshold.size(); i++) {
                            PriceInterval priceInfo = threshold.get(i);
                            String threaholdValue;
                            // For the THRESHOLD_FOR_TRANSFER type, bounds are formatted as money;
                            // for any other type, or none, they are plain numbers.
                            if (DiscountType.THRESHOLD_FOR_TRANSFER.getId().equals(type)) {
                                if (i == 0) {
                                    threaholdValue = Formatter.formatMoney(mContext,
                                            Money.moneyOf(mCurrency, priceInfo.maxQuantity),
                                            Asterisks.LEVEL_NONE);
                                } else {
                                    threaholdValue = Formatter.formatMoney(mContext,
                                            Money.moneyOf(mCurrency, priceInfo.minQuantity),
                                            Asterisks.LEVEL_NONE);
                                }
                            } else {
                                if (i == 0) {
                                    threaholdValue = priceInfo.maxQuantity + "";
                                } else {
                                    threaholdValue = priceInfo.minQuantity + "";
                                }
                            }

                            // A single interval shows only the transfer name. The first of several
                            // shows "up to" with its maximum, and later ones show "from" with
                            // their minimum. For example, intervals 1-99, 100-199 and 200+ give
                            // "up to 99", "from 100" and "from 200".
                            if (i == 0) {
                                if (threshold.size() == 1) {
                                    titles.add(transfer.getName() +
                                            mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));
                                } else {
                                    titles.add(getContext().getResources().getString(R.string.shipping_price_up_to, transfer.getName(),
                                            threaholdValue)
                                            + mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));
                                }
                            } else {
                                titles.add(getContext().getResources().getString(R.string.shipping_price_from, transfer.getName(),
                                        threaholdValue)
                                        + mFootnoteManager.getFootnoteAddon(PriceListFootnoteManager.FootnoteType.SHIPPING_COSTS));
                            }
                            // Each interval's price, plus the shipment fee when the provider
                            // returns one, is formatted as money.
                            long value = priceInfo.price;
                            if (mCWResources.getArticleProvider().getShipmentFees(shipmentMethod, deliveryType,
                                    mCWResources.getArticleProvider().getInputSource().getId()) != null) {
                                value += mCWResources.getArticleProvider().getShipmentFees(shipmentMethod,
                                        deliveryType, mCWResources.getArticleProvider().getInputSource().getId()).getValue();
                            }
                            Money price = Money.moneyOf(mCurrency, value);
                            prices.add(Formatter.formatMoney(mContext, price, Asterisks.LEVEL_NONE));
                        }
                    }
                }
            }
            return new android.util.Pair<List<String>, List<String>>(titles, prices);
        } catch (EntityNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after an EntityNotFoundException. The two empty lists make the caller
        // append nothing.
        return new android.util.Pair<List<String>, List<String>>(new ArrayList<String>(), new ArrayList<String>());
    }

    /**
     * this method return a list of threshold values taken from a PricesContainer. Example : If we have the following values:
     * <p>
     * <pre>
     * Threshold
     *  -- 1  - 99  : 0
     *  -- 100 - 199 : 10
     *  -- 200 - + :  20
     * </pre>
     *
     * <pre>
     * output: list with tree values
     * prestBase(1,99,0,type)
     * prestBase(100,199,10,type)
     * prestBase(200,INFINITE,20,type)
     * </pre>
     */
    private List<PriceInterval> getPriceIntervals(PricesContainer pricesContainer, DeliveryType deliveryType)
            throws EntityNotFoundException {
        // Each interval spans an inclusive range of quantities, and the last one stays open at
        // Integer.MAX_VALUE.
        List<PriceInterval> pricesContainerOutput = new ArrayList<PriceInterval>();

        int inputChannelId = mCWResources.getArticleProvider().getInputSource().getId();

        // before threshold, threshold has no values
        {
            // Only the first base price matching both the delivery type and the input source opens
            // the interval [1, Integer.MAX_VALUE]; the break ignores any later match.
            List<Price> listBasePrices = pricesContainer.getBasePrices().getPrices();
            for (int i = 0; i < listBasePrices.size(); i++) {
                Price basePrice = listBasePrices.get(i);
                if (basePrice.getDeliveryType() == deliveryType.getId() && basePrice.getInputSource() == inputChannelId) {
                    pricesContainerOutput.add(new PriceInterval(1, Integer.MAX_VALUE, basePrice.getPrice(), basePrice.getType()));
                    break;
                }
            }
        }

        // with threshold
        if (pricesContainer.getDiscountPrices() != null) {
            List<Price> discountPrices = pricesContainer.getDiscountPrices().getPrices();
            for (int i = 0; i < discountPrices.size(); i++) {
                Price discountPrice = discountPrices.get(i);
                if (discountPrice.getDeliveryType() == deliveryType.getId() && discountPrice.getInputSource() == inputChannelId) {
                    // Each matching discount price closes the previous interval at its own
                    // quantity minus one, but never below 1, and opens a new open-ended interval.
                    // For example, a discount at 100 turns [1, MAX] into [1, 99] and adds [100,
                    // MAX].
                    pricesContainerOutput.get(pricesContainerOutput.size() - 1).maxQuantity = Math.max(1, discountPrice.getQuantity() - 1);
                    pricesContainerOutput.add(
                            new PriceInterval(discountPrice.getQuantity(),
                                    Integer.MAX_VALUE,
                                    discountPrice.getPrice(),
                                    discountPrice.getType()));
                }
            }
        }

        return pricesContainerOutput;
    }

    /**
     * A container used to verify the quantities range.
     */
    private static class PriceInterval {
        /**
         * Inclusive lower bound of the quantity range.
         */
        private int minQuantity;
        /**
         * Inclusive upper bound, Integer.MAX_VALUE while the interval is open-ended.
         */
        private int maxQuantity;
        /**
         * The interval's price, turned into money with the view's currency when shown.
         */
        private int price;
        /**
         * Discount type id, compared with DiscountType.THRESHOLD_FOR_TRANSFER to choose money or
         * plain number bounds.
         */
        private String type;

        private PriceInterval(int minQuantity, int maxQuantity, int price, String type) {
            this.minQuantity = minQuantity;
            this.maxQuantity = maxQuantity;
            this.price = price;
            this.type = type;
        }

        /**
         * Both bounds are inclusive: the range 100-199 contains 100 and 199 but not 200.
         */
        public boolean contains(int quantity) {
            return quantity >= minQuantity && quantity <= maxQuantity;
        }
    }
}
