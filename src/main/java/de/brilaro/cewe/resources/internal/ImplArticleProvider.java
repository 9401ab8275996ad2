/*
 * Serves the app's article catalogue from the SQLite resource database. The two update methods
 * write the order service's ordering details (and, on a rebuild, the ids of the discount types
 * that count) as JSON rows of xtci_response and clear the cached catalogue. catalogue() then
 * lazily parses those rows into a Catalogue without the deactivated articles, and classification()
 * lazily reads the category, paper, cover and name tables; both caches sit behind mLock. Article
 * queries join the offered articles with that classification, price methods pick rows from the
 * price lists by delivery type, input source and quantity tier, and delivery and payment lookups
 * read the parsed content or its raw JSON.
 */
package de.brilaro.cewe.resources.internal;

import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.cewe.xtci.model.IDObject;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponseContent;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.cewe.xtci.model.PriceList;
import de.brilaro.cewe.xtci.model.PricesContainer;
import de.brilaro.cewe.xtci.model.Transfer;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.i18n.Money;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * The catalogue on the resource database. Articles, add-ons and their prices come from the order
 * service's ordering details, which {@link #update} stores as JSON in the table xtci_response; the
 * database's own tables give the categories, papers and covers of the articles and add-ons (see
 * src/main/db/resources.sql). Articles that the configuration deactivates are left out.
 * <p>
 * Besides the parts of the ordering details that the order service model reads, the provider reads
 * from their content: "shipmentFees" ([{shipmentMethod, deliveryType, inputSource, price}]), the
 * "price" of each of the "payMethods", and "onlineTransferMethods" ([{id, name}]).
 */
public class ImplArticleProvider implements ArticleProvider {

    /**
     * Configuration entry: the article ids the app does not offer, separated by ','.
     */
    public static final String DEACTIVATED_ARTICLES = "DEACTIVATED_ARTICLES";

    /**
     * Row names in xtci_response: one row holds the ordering details JSON, the other a JSON array
     * of discount type ids.
     */
    private static final String RESPONSE_ORDERING_DETAILS = "orderingdetails";
    private static final String RESPONSE_DISCOUNT_TYPES = "discounttypes";

    /**
     * Reads open a new connection from the pool for each load; the update methods instead write
     * through the connection the caller passes in.
     */
    private final ConnectionPool mPool;
    private final TypedMap mConfiguration;
    /**
     * Volatile so that getKeyaccount, which reads it without mLock, sees the latest value handed
     * to setXTCI.
     */
    private volatile CWMXTCIService mXTCI;

    /**
     * Guards mCatalogue and mClassification. Each load runs while holding it, so concurrent first
     * callers wait for a single load instead of each reading the database.
     */
    private final Object mLock = new Object();
    /** The catalogue as last stored, null until loaded. */
    private Catalogue mCatalogue;
    /** The categories, papers and covers of the database, null until loaded. */
    private Classification mClassification;

    /**
     * Nothing is read here; both caches are filled on first use.
     */
    public ImplArticleProvider(ConnectionPool pool, TypedMap configuration) {
        mPool = pool;
        mConfiguration = configuration;
    }

    /**
     * @return the deactivated article ids that the configuration names, in its order
     */
    public static List<String> fetchDeactivatedArticles(TypedMap configuration) {
        // A null configuration, a missing entry or a null value all give an empty list; the
        // returned list is new on each call.
        List<String> out = new ArrayList<>();
        if (configuration == null || !configuration.contains(DEACTIVATED_ARTICLES)) {
            return out;
        }
        String value = configuration.getEntry(DEACTIVATED_ARTICLES).getString();
        if (value == null) {
            return out;
        }
        // Blank pieces are dropped and the rest trimmed, e.g. " 12, ,34," splits into " 12", " ",
        // "34" (String.split drops the trailing empty piece) and gives ["12", "34"].
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    @Override
    public void setXTCI(CWMXTCIService xtci) {
        // In the code shown, only getKeyaccount reads this service.
        mXTCI = xtci;
    }

    @Override
    public TypedMap getConfiguration() {
        return mConfiguration;
    }

    // ================================================================== storing

    /**
     * @return the ordering details as last stored
     * @throws EntityNotFoundException if none are stored
     */
    public OrderingDetailsResponse getOrderingDetailsResponse() throws EntityNotFoundException {
        // Loads the catalogue if it is not cached; throws EntityNotFoundException when no details
        // row exists or the stored JSON or the database cannot be read.
        return catalogue().response;
    }

    /**
     * Stores the ordering details, keeping the discount types of the last rebuild.
     */
    public void update(Connection con, OrderingDetailsResponse response) throws SQLException {
        // Writes only the details row; a discount types row from an earlier rebuild stays, and the
        // write runs in the connection's current auto-commit mode.
        store(con, RESPONSE_ORDERING_DETAILS, response.getRawJSON());
        synchronized (mLock) {
            // Cleared only after the write succeeded, so a failed store leaves the old catalogue
            // cached; the next catalogue() call re-reads both rows from the database.
            mCatalogue = null;
        }
    }

    /**
     * Rebuilds the catalogue: fetches the ordering details from the order service and stores them
     * with the discount types whose prices count.
     */
    public void update(Connection con, XTCIService xtci, List<DiscountType> discountTypes) throws Exception {
        // The fetch happens before any write, so a failing order service call leaves the stored
        // rows as they were.
        OrderingDetailsResponse response = xtci.getOrderingDetails();
        // Stored as a JSON array of the type ids, which Catalogue reads back element by element as
        // strings.
        JSONArray types = new JSONArray();
        for (DiscountType t : discountTypes) {
            types.put(t.getId());
        }
        // The caller's auto-commit mode is remembered and restored in the finally block, so the
        // connection is handed back as it came.
        boolean autoCommit = con.getAutoCommit();
        // Both rows go into one transaction, so the details and the discount types that apply to
        // them are replaced together.
        con.setAutoCommit(false);
        try {
            store(con, RESPONSE_DISCOUNT_TYPES, types.toString());
            store(con, RESPONSE_ORDERING_DETAILS, response.getRawJSON());
            con.commit();
        } catch (SQLException e) {
            // A failed write rolls back both rows before the exception is passed on.
            con.rollback();
            throw e;
        } finally {
            con.setAutoCommit(autoCommit);
        }
        // Reached only after a successful commit; the next read rebuilds the catalogue from the
        // new rows.
        synchronized (mLock) {
            mCatalogue = null;
        }
    }

    private static void store(Connection con, String name, String json) throws SQLException {
        // Each row carries its write time in milliseconds since the epoch, which getLastUpdated
        // turns back into a Date.
        try (PreparedStatement st = con.prepareStatement("INSERT OR REPLACE INTO xtci_response (name, json, updated) VALUES (?, ?, ?)")) {
            st.setString(1, name);
            st.setString(2, json);
            st.setLong(3, System.currentTimeMillis());
            st.executeUpdate();
        }
    }

    @Override
    public Date getLastUpdated() throws EntityNotFoundException {
        // Uses its own connection and the details row only, so the date is that of the last write
        // by either update method; a missing row and an SQL error both surface as
        // EntityNotFoundException.
        try (Connection con = mPool.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT updated FROM xtci_response WHERE name = ?")) {
            st.setString(1, RESPONSE_ORDERING_DETAILS);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) {
                    throw new EntityNotFoundException("no ordering details stored");
                }
                return new Date(rs.getLong(1));
            }
        } catch (SQLException e) {
            throw new EntityNotFoundException("can't read the catalogue's date", e);
        }
    }

    // ================================================================== loading

    /**
     * The stored ordering details with their articles and add-ons by id.
     */
    private static final class Catalogue {
        /**
         * Built once under mLock and not changed afterwards; a new instance replaces it after each
         * update clears the cache.
         */
        final OrderingDetailsResponse response;
        final OrderingDetailsResponseContent content;
        /**
         * Insertion order follows the ordering details; the query methods that list ids sort them
         * themselves.
         */
        final Map<Integer, Article> articles = new LinkedHashMap<>();
        final Map<Integer, AddOn> addOns = new LinkedHashMap<>();
        /**
         * Stays empty when no discount types row exists, in which case rows() accepts discount
         * rows of every type.
         */
        final Set<String> discountTypes = new HashSet<>();

        Catalogue(OrderingDetailsResponse response, JSONArray discountTypes, Set<String> deactivated) {
            this.response = response;
            this.content = response.getContent();
            // A missing article list leaves the article map empty, so every article lookup then
            // fails or answers false.
            if (content.getArticles() != null) {
                for (Article a : content.getArticles().getArticles()) {
                    // Ids are compared as strings, so a configuration value "12" removes article
                    // 12. Add-ons are not filtered, so add-ons linked to a deactivated article
                    // stay in the catalogue.
                    if (!deactivated.contains(String.valueOf(a.getId()))) {
                        articles.put(a.getId(), a);
                    }
                }
            }
            for (AddOn a : content.getAddOns()) {
                // When two add-ons share an id, the later one replaces the earlier.
                addOns.put(a.getId(), a);
            }
            if (discountTypes != null) {
                for (int i = 0; i < discountTypes.length(); i++) {
                    // optString gives the element's text, so numeric ids are kept as their string
                    // form.
                    this.discountTypes.add(discountTypes.optString(i));
                }
            }
        }
    }

    /**
     * Returns the cached catalogue or builds it from the two rows; on any read or parse error
     * nothing is cached, so the next call tries again.
     */
    private Catalogue catalogue() throws EntityNotFoundException {
        synchronized (mLock) {
            if (mCatalogue != null) {
                return mCatalogue;
            }
            try (Connection con = mPool.getConnection()) {
                String details = read(con, RESPONSE_ORDERING_DETAILS);
                if (details == null) {
                    throw new EntityNotFoundException("no ordering details stored");
                }
                String types = read(con, RESPONSE_DISCOUNT_TYPES);
                // The deactivated ids are read from the configuration at load time, so a changed
                // entry takes effect only once an update has cleared the cache.
                mCatalogue = new Catalogue(OrderingDetailsResponse.fromRawJSON(details),
                        types == null ? null : new JSONArray(types),
                        new HashSet<>(fetchDeactivatedArticles(mConfiguration)));
                return mCatalogue;
            } catch (SQLException | JSONException e) {
                throw new EntityNotFoundException("can't read the catalogue", e);
            }
        }
    }

    /**
     * Returns null when no row has the name, which catalogue() treats as "nothing stored" for the
     * details and as "no filter" for the discount types.
     */
    private static String read(Connection con, String name) throws SQLException {
        try (PreparedStatement st = con.prepareStatement("SELECT json FROM xtci_response WHERE name = ?")) {
            st.setString(1, name);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * The categories, papers, covers and names that the database gives the articles and add-ons.
     */
    private static final class Classification {
        /**
         * Category lists are in ascending category id thanks to the ORDER BY in the load; papers,
         * covers and names hold one value per article, the last row read winning.
         */
        final Map<Integer, List<ArticleCategory>> articleCategories = new HashMap<>();
        final Map<Integer, List<AddonCategory>> addonCategories = new HashMap<>();
        final Map<Integer, ArticlePaper> papers = new HashMap<>();
        final Map<Integer, ArticleCover> covers = new HashMap<>();
        final Map<Integer, String> names = new HashMap<>();
    }

    /**
     * Unlike the catalogue, the classification is never cleared by the update methods; once loaded
     * it lasts as long as the provider.
     */
    private Classification classification() {
        synchronized (mLock) {
            if (mClassification != null) {
                return mClassification;
            }
            Classification c = new Classification();
            try (Connection con = mPool.getConnection(); Statement st = con.createStatement()) {
                // Ids that the enum's fromId does not know give null and are skipped, here and in
                // the three lookups below.
                try (ResultSet rs = st.executeQuery("SELECT article_id, category_id FROM article_category ORDER BY article_id, category_id")) {
                    while (rs.next()) {
                        // One Statement serves all five queries; each ResultSet is closed by its
                        // try block before the next executeQuery.
                        ArticleCategory cat = ArticleCategory.fromId(rs.getInt(2));
                        if (cat != null) {
                            c.articleCategories.computeIfAbsent(rs.getInt(1), k -> new ArrayList<>()).add(cat);
                        }
                    }
                }
                try (ResultSet rs = st.executeQuery("SELECT addon_id, category_id FROM addon_category ORDER BY addon_id, category_id")) {
                    while (rs.next()) {
                        AddonCategory cat = AddonCategory.fromId(rs.getInt(2));
                        if (cat != null) {
                            c.addonCategories.computeIfAbsent(rs.getInt(1), k -> new ArrayList<>()).add(cat);
                        }
                    }
                }
                // An article with several paper rows keeps the one read last; covers below behave
                // the same.
                try (ResultSet rs = st.executeQuery("SELECT article_id, paper_id FROM article_paper")) {
                    while (rs.next()) {
                        ArticlePaper p = ArticlePaper.fromId(rs.getInt(2));
                        if (p != null) {
                            c.papers.put(rs.getInt(1), p);
                        }
                    }
                }
                try (ResultSet rs = st.executeQuery("SELECT article_id, cover_id FROM article_cover")) {
                    while (rs.next()) {
                        ArticleCover cv = ArticleCover.fromId(rs.getInt(2));
                        if (cv != null) {
                            c.covers.put(rs.getInt(1), cv);
                        }
                    }
                }
                // These names serve only as the fallback in getName when the ordering details give
                // none.
                try (ResultSet rs = st.executeQuery("SELECT id, name FROM article")) {
                    while (rs.next()) {
                        c.names.put(rs.getInt(1), rs.getString(2));
                    }
                }
            } catch (SQLException e) {
                // Not kept, so the next call tries the database again.
                LoggerFactory.getLogger(ImplArticleProvider.class).error("can't read the resource database", e);
                // The rows read before the error are still returned, so callers see a partial
                // classification for this call only.
                return c;
            }
            mClassification = c;
            return c;
        }
    }

    /**
     * @return the articles the order service offers, empty before a catalogue is stored
     */
    private Map<Integer, Article> offered() {
        // Swallows a missing catalogue, so the yes/no and list queries answer as if nothing were
        // offered instead of throwing.
        try {
            return catalogue().articles;
        } catch (EntityNotFoundException e) {
            return Collections.emptyMap();
        }
    }

    // ================================================================== articles

    @Override
    public Article getArticleById(int articleId) throws EntityNotFoundException {
        // Throws both when no catalogue is stored and when the id is absent or deactivated.
        Article a = catalogue().articles.get(articleId);
        if (a == null) {
            throw new EntityNotFoundException("article " + articleId + " is not offered");
        }
        return a;
    }

    @Override
    public boolean hasArticle(int articleId) {
        return offered().containsKey(articleId);
    }

    @Override
    public String getName(int articleId) {
        // The ordering details' name wins; the database name is the fallback, and the result is
        // null when neither has one.
        Article a = offered().get(articleId);
        if (a != null && a.getName() != null) {
            return a.getName();
        }
        return classification().names.get(articleId);
    }

    @Override
    public List<ArticleCategory> getArticleCategories(int articleId) throws EntityNotFoundException {
        // An offered article without category rows gives an empty list, an id neither classified
        // nor offered an exception; a classified id gets its categories even when it is not
        // offered.
        List<ArticleCategory> cats = classification().articleCategories.get(articleId);
        if (cats == null) {
            if (hasArticle(articleId)) {
                return new ArrayList<>();
            }
            throw new EntityNotFoundException("article " + articleId + " is unknown");
        }
        // A copy, so callers can change the list without touching the cached classification.
        return new ArrayList<>(cats);
    }

    private List<ArticleCategory> categoriesOf(int articleId) {
        // Returns the cached list itself, so callers inside this class must not modify it.
        List<ArticleCategory> cats = classification().articleCategories.get(articleId);
        return cats == null ? Collections.emptyList() : cats;
    }

    @Override
    public List<Integer> getArticles(ArticleCategory... categories) {
        // Ids come out ascending through the TreeSet, and an article matches when it has any one
        // of the categories; with no categories given the result is empty.
        List<Integer> out = new ArrayList<>();
        for (int id : new TreeSet<>(offered().keySet())) {
            for (ArticleCategory c : categories) {
                if (categoriesOf(id).contains(c)) {
                    out.add(id);
                    break;
                }
            }
        }
        return out;
    }

    @Override
    public List<Integer> getArticlesByCategories(ArticleCategory... categories) {
        // An article must have every given category; with none given, all stays true and every
        // offered article is returned.
        List<Integer> out = new ArrayList<>();
        for (int id : new TreeSet<>(offered().keySet())) {
            boolean all = true;
            for (ArticleCategory c : categories) {
                if (!categoriesOf(id).contains(c)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                out.add(id);
            }
        }
        return out;
    }

    @Override
    public List<Integer> getPreferredArticles(ArticleCategory preferred, ArticleCategory category) {
        List<Integer> first = new ArrayList<>();
        List<Integer> rest = new ArrayList<>();
        // Preferred articles come first, the others after, each group ascending: if the category
        // gives [3, 5, 8] and only 5 has the preferred category, the result is [5, 3, 8].
        for (int id : getArticles(category)) {
            (categoriesOf(id).contains(preferred) ? first : rest).add(id);
        }
        first.addAll(rest);
        return first;
    }

    @Override
    public ArticlePaper getPaper(int articleId) throws EntityNotFoundException {
        // An article without a paper row gives null rather than an exception; getCover below works
        // the same way.
        return classification().papers.get(articleId);
    }

    @Override
    public ArticleCover getCover(int articleId) throws EntityNotFoundException {
        return classification().covers.get(articleId);
    }

    @Override
    public Map<ArticlePaper, List<Integer>> getPapers(ArticleCategory category) throws EntityNotFoundException {
        // Keys iterate in enum order and each id list is ascending; articles without a paper are
        // left out.
        Map<ArticlePaper, List<Integer>> out = new EnumMap<>(ArticlePaper.class);
        for (int id : getArticles(category)) {
            ArticlePaper p = getPaper(id);
            if (p != null) {
                out.computeIfAbsent(p, k -> new ArrayList<>()).add(id);
            }
        }
        return out;
    }

    @Override
    public Map<ArticlePaper, Integer> getPapers(ArticleCategory category, ArticleCover cover) throws EntityNotFoundException {
        // The lowest article id wins per paper because ids arrive ascending and an existing key is
        // never replaced; a null cover accepts articles of any cover, including none.
        Map<ArticlePaper, Integer> out = new EnumMap<>(ArticlePaper.class);
        for (int id : getArticles(category)) {
            ArticlePaper p = getPaper(id);
            if (p != null && (cover == null || cover == getCover(id)) && !out.containsKey(p)) {
                out.put(p, id);
            }
        }
        return out;
    }

    @Override
    public Map<ArticlePaper, Integer> getCheapestPapers(ArticleCategory category) throws EntityNotFoundException {
        // Articles without a paper or without a base price are skipped. Ties keep the lower id
        // because only a strictly lower price replaces: with base prices 1299 for article 4 and
        // 999 for article 7 on the same paper, article 7 is chosen.
        Map<ArticlePaper, Integer> out = new EnumMap<>(ArticlePaper.class);
        Map<ArticlePaper, Long> best = new EnumMap<>(ArticlePaper.class);
        for (int id : getArticles(category)) {
            ArticlePaper p = getPaper(id);
            if (p == null) {
                continue;
            }
            long price;
            try {
                price = getArticleBasePrice(id).getValue();
            } catch (EntityNotFoundException e) {
                continue;
            }
            Long known = best.get(p);
            if (known == null || price < known) {
                best.put(p, price);
                out.put(p, id);
            }
        }
        return out;
    }

    @Override
    public Article getArticle(ArticleCategory category, ArticleCover cover, ArticlePaper paper) throws EntityNotFoundException {
        // Picks the lowest-id article of the category with that cover and paper.
        Integer id = getPapers(category, cover).get(paper);
        if (id == null) {
            throw new EntityNotFoundException("no article of " + category + " with " + cover + " and " + paper);
        }
        return getArticleById(id);
    }

    @Override
    public Map<ArticleCover, List<ArticlePaper>> getCovers(ArticleCategory category) throws EntityNotFoundException {
        // Papers are gathered in an EnumSet, so each appears once and in enum order; a cover whose
        // articles have no paper still gets an entry with an empty list.
        Map<ArticleCover, Set<ArticlePaper>> sets = new EnumMap<>(ArticleCover.class);
        for (int id : getArticles(category)) {
            ArticleCover cv = getCover(id);
            if (cv == null) {
                continue;
            }
            Set<ArticlePaper> papers = sets.computeIfAbsent(cv, k -> EnumSet.noneOf(ArticlePaper.class));
            ArticlePaper p = getPaper(id);
            if (p != null) {
                papers.add(p);
            }
        }
        Map<ArticleCover, List<ArticlePaper>> out = new EnumMap<>(ArticleCover.class);
        for (Map.Entry<ArticleCover, Set<ArticlePaper>> e : sets.entrySet()) {
            out.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return out;
    }

    // ================================================================== add-ons

    @Override
    public boolean hasAddon(int addonId) {
        try {
            // A missing catalogue answers false rather than throwing.
            return catalogue().addOns.containsKey(addonId);
        } catch (EntityNotFoundException e) {
            return false;
        }
    }

    @Override
    public AddOn getAddOnById(int addonId) throws EntityNotFoundException {
        // Throws both when no catalogue is stored and when the id is not among the catalogue's
        // add-ons.
        AddOn a = catalogue().addOns.get(addonId);
        if (a == null) {
            throw new EntityNotFoundException("add-on " + addonId + " is not offered");
        }
        return a;
    }

    @Override
    public List<AddOn> getAddOnByArticle(int articleId) {
        // Add-ons keep catalogue order; the break adds each add-on once even if it lists the
        // article several times. Without a catalogue the list is empty.
        List<AddOn> out = new ArrayList<>();
        Catalogue c;
        try {
            c = catalogue();
        } catch (EntityNotFoundException e) {
            return out;
        }
        for (AddOn a : c.addOns.values()) {
            for (IDObject linked : a.getLinkedArticles().getLinkedArticles()) {
                if (linked.getId() == articleId) {
                    out.add(a);
                    break;
                }
            }
        }
        return out;
    }

    @Override
    public List<AddOn> getAddOnsByArticle(int articleId, AddonCategory category) throws EntityNotFoundException {
        List<AddOn> out = new ArrayList<>();
        catalogue(); // without the catalogue the caller is told, not given an empty list
        for (AddOn a : getAddOnByArticle(articleId)) {
            // Categories come from the database only, so an add-on without category rows never
            // matches.
            List<AddonCategory> cats = classification().addonCategories.get(a.getId());
            if (cats != null && cats.contains(category)) {
                out.add(a);
            }
        }
        return out;
    }

    @Override
    public List<AddonCategory> getAddonCategories(int id, AddonCategory... filter) {
        // The id is first taken as an add-on id; if the database has no category rows for it, it
        // is taken as an article id and the categories of its linked add-ons are merged. The
        // LinkedHashSet drops duplicates and keeps first-seen order.
        Set<AddonCategory> found = new LinkedHashSet<>();
        Map<Integer, List<AddonCategory>> all = classification().addonCategories;
        if (all.containsKey(id)) {
            found.addAll(all.get(id));
        } else {
            for (AddOn a : getAddOnByArticle(id)) {
                List<AddonCategory> cats = all.get(a.getId());
                if (cats != null) {
                    found.addAll(cats);
                }
            }
        }
        List<AddonCategory> out = new ArrayList<>();
        for (AddonCategory c : found) {
            // An empty filter keeps every category; otherwise only those named in it, e.g. found
            // [A, B, C] with filter (C, A) gives [A, C] in found order.
            if (filter.length == 0 || java.util.Arrays.asList(filter).contains(c)) {
                out.add(c);
            }
        }
        return out;
    }

    // ================================================================== prices

    @Override
    public String getCurrency() throws EntityNotFoundException {
        return catalogue().content.getCurrency();
    }

    @Override
    public InputSource getInputSource() throws EntityNotFoundException {
        // The content holds the input source as an id; one that InputSource.fromId does not know
        // is reported as missing.
        InputSource s = InputSource.fromId(catalogue().content.getInputSource());
        if (s == null) {
            throw new EntityNotFoundException("unknown input source " + catalogue().content.getInputSource());
        }
        return s;
    }

    /**
     * Every amount is paired with the currency of the stored catalogue.
     */
    private Money money(long cents) throws EntityNotFoundException {
        return Money.moneyOf(catalogue().content.getCurrency(), cents);
    }

    /**
     * @return the price rows of the list that apply: delivery type and input source, and for
     * discount rows a discount type of the last rebuild
     */
    private List<Price> rows(PriceList list, DeliveryType deliveryType, int inputSource, boolean discounts) throws EntityNotFoundException {
        // A row is used only if it has a price and the exact input source; a null delivery type
        // accepts every delivery type. Typed discount rows must be among the stored discount types
        // unless none are stored, and untyped rows always pass.
        List<Price> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        Set<String> types = catalogue().discountTypes;
        for (Price p : list.getPrices()) {
            if (p.getPriceNullable() == null || p.getInputSource() != inputSource
                    || (deliveryType != null && p.getDeliveryType() != deliveryType.getId())) {
                continue;
            }
            if (discounts && p.getType() != null && !types.isEmpty() && !types.contains(p.getType())) {
                continue;
            }
            out.add(p);
        }
        return out;
    }

    /**
     * @return the row that prices one piece at the quantity: of the base rows (and if wanted the
     * quantity discount rows), the lowest among those with the largest quantity not above it;
     * null if none applies
     */
    private Price unitRow(PricesContainer prices, int quantity, DeliveryType deliveryType, int inputSource, boolean withDiscounts) throws EntityNotFoundException {
        // Base rows skip the discount type check, since discounts is false for them.
        Price best = tierRow(rows(prices.getBasePrices(), deliveryType, inputSource, false), quantity);
        if (withDiscounts) {
            List<Price> quantityRows = new ArrayList<>();
            for (Price p : rows(prices.getDiscountPrices(), deliveryType, inputSource, true)) {
                // Only untyped or quantity discount rows can undercut the base price here; the
                // photo package rows are handled in getArticlePricesWithQuantity.
                if (p.getType() == null || DiscountType.QUANTITY.getId().equals(p.getType())) {
                    quantityRows.add(p);
                }
            }
            Price discount = tierRow(quantityRows, quantity);
            // A discount row replaces the base row only when its price is strictly lower, or when
            // there is no base row at all.
            if (discount != null && (best == null || discount.getPrice() < best.getPrice())) {
                best = discount;
            }
        }
        return best;
    }

    private Integer unitPrice(PricesContainer prices, int quantity, DeliveryType deliveryType, int inputSource, boolean withDiscounts) throws EntityNotFoundException {
        Price row = unitRow(prices, quantity, deliveryType, inputSource, withDiscounts);
        return row == null ? null : row.getPrice();
    }

    /**
     * Picks the tier for the quantity, e.g. with tiers at 1, 10 and 50, quantity 12 gives the 10
     * tier and quantity 0 counts as 1 and gives the 1 tier. Among rows of equal quantity the first
     * in list order is kept, because only a strictly larger quantity replaces.
     */
    private static Price tierRow(List<Price> rows, int quantity) {
        Price tier = null;
        for (Price p : rows) {
            if (p.getQuantity() <= Math.max(quantity, 1) && (tier == null || p.getQuantity() > tier.getQuantity())) {
                tier = p;
            }
        }
        // With tiers at 5 and 20 and quantity 3 no tier fits, so the 5 tier is used; an empty row
        // list returns null.
        if (tier == null) {
            // a quantity below every tier is priced like the smallest tier
            for (Price p : rows) {
                if (tier == null || p.getQuantity() < tier.getQuantity()) {
                    tier = p;
                }
            }
        }
        return tier;
    }

    /**
     * @return mail order if the article has prices for it, else its first delivery type
     */
    private DeliveryType defaultDeliveryType(int articleId) throws EntityNotFoundException {
        // An article without base prices has no delivery types and still gets mail order.
        List<DeliveryType> types = getDeliveryTypes(articleId);
        if (types.isEmpty() || types.contains(DeliveryType.MAIL_ORDER)) {
            return DeliveryType.MAIL_ORDER;
        }
        return types.get(0);
    }

    @Override
    public Money getArticleBasePrice(int articleId) throws EntityNotFoundException {
        // Prices one piece at the catalogue's input source, without discounts, for the article's
        // default delivery type.
        Article a = getArticleById(articleId);
        Integer price = unitPrice(a, 1, defaultDeliveryType(articleId), getInputSource().getId(), false);
        if (price == null) {
            throw new EntityNotFoundException("article " + articleId + " has no base price");
        }
        return money(price);
    }

    @Override
    public Money getCheapestArticleBasePrice(ArticleCategory... categories) throws EntityNotFoundException {
        Money cheapest = null;
        for (int id : getArticles(categories)) {
            try {
                Money m = getArticleBasePrice(id);
                if (cheapest == null || m.getValue() < cheapest.getValue()) {
                    cheapest = m;
                }
            } catch (EntityNotFoundException e) {
                // articles without a price are skipped
            }
        }
        if (cheapest == null) {
            throw new EntityNotFoundException("no price for " + java.util.Arrays.toString(categories));
        }
        return cheapest;
    }

    @Override
    public Money getCheapestPossibleArticlePrice(int articleId, int quantity, DeliveryType deliveryType, InputSource inputSource) throws EntityNotFoundException {
        // Unlike the base price, quantity tiers and quantity discounts apply, with the caller's
        // delivery type and input source.
        Integer price = unitPrice(getArticleById(articleId), quantity, deliveryType, inputSource.getId(), true);
        if (price == null) {
            throw new EntityNotFoundException("article " + articleId + " has no price for " + deliveryType + " from " + inputSource);
        }
        return money(price);
    }

    /**
     * One line of a price: a price row and how often it counts.
     */
    public static class PriceWithQuantity {
        /**
         * The article or add-on id, the chosen price row, the count it is multiplied by, the
         * package size, the currency code and the display name.
         */
        private final int mArtId;
        private final Price mPrice;
        private final int mQuantity;
        private final int mBasePackageSize;
        private final String mCurrency;
        private final String mName;

        public PriceWithQuantity(int artId, Price price, int quantity, int basePackageSize, String currency, String name) {
            mArtId = artId;
            mName = name;
            mPrice = price;
            mQuantity = quantity;
            mBasePackageSize = basePackageSize;
            mCurrency = currency;
        }

        public int getArtId() {
            return mArtId;
        }

        public Price getPrice() {
            return mPrice;
        }

        public int getQuantity() {
            return mQuantity;
        }

        /**
         * @return the number of pieces the base price covers (a row of type
         * {@link DiscountType#PHOTO_BASE_PRICE}), 1 otherwise
         */
        public int getBasePackageSize() {
            return mBasePackageSize;
        }

        public String getCurrency() {
            return mCurrency;
        }

        /**
         * @return the name of the article the price belongs to
         */
        public String getName() {
            return mName;
        }
    }

    @Override
    public List<PriceWithQuantity> getArticlePricesWithQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean withDiscounts) throws EntityNotFoundException {
        // With discounts and a photo base price row, the price becomes a package line plus an
        // additional line; otherwise a single line from the quantity tier rules.
        Article a = getArticleById(articleId);
        String currency = getCurrency();
        List<PriceWithQuantity> out = new ArrayList<>();
        if (withDiscounts) {
            Price base = null;
            Price additional = null;
            // When several rows have the same type, the last one read is used.
            for (Price p : rows(a.getDiscountPrices(), deliveryType, getInputSource().getId(), true)) {
                if (DiscountType.PHOTO_BASE_PRICE.getId().equals(p.getType())) {
                    base = p;
                } else if (DiscountType.PHOTO_ADDITIONAL_PRICE.getId().equals(p.getType())) {
                    additional = p;
                }
            }
            if (base != null) {
                // e.g. 299 for the first 10 photos, then 19 for each further one
                int packageSize = Math.max(base.getQuantity(), 1);
                out.add(new PriceWithQuantity(articleId, base, 1, packageSize, currency, a.getName()));
                if (quantity > packageSize && additional != null) {
                    out.add(new PriceWithQuantity(articleId, additional, quantity - packageSize, packageSize, currency, a.getName()));
                }
                return out;
            }
        }
        // Reached without discounts, or with discounts but no photo base price row.
        Price row = unitRow(a, quantity, deliveryType, getInputSource().getId(), withDiscounts);
        if (row == null) {
            throw new EntityNotFoundException("article " + articleId + " has no price for " + deliveryType);
        }
        out.add(new PriceWithQuantity(articleId, row, quantity, 1, currency, a.getName()));
        return out;
    }

    @Override
    public Money getArticlePriceMultipliedByQuantity(int articleId, int quantity, DeliveryType deliveryType, boolean withDiscounts) throws EntityNotFoundException {
        // Sums each line's unit price times its count, e.g. a package at 299 plus 15 additional at
        // 19 gives 299 + 285 = 584.
        long total = 0;
        for (PriceWithQuantity p : getArticlePricesWithQuantity(articleId, quantity, deliveryType, withDiscounts)) {
            // The cast to long before multiplying keeps large quantities from overflowing int.
            total += (long) p.getPrice().getPrice() * p.getQuantity();
        }
        return money(total);
    }

    @Override
    public Money getAddonPrice(int articleId, int articleQuantity, int addonId, int addonQuantity, DeliveryType deliveryType) throws EntityNotFoundException {
        // If the stored discount types include the inherited-for-add-ons type, the tier is chosen
        // by the article quantity times the add-on quantity and quantity discounts apply;
        // otherwise only the add-on quantity counts and only base rows apply.
        AddOn addOn = getAddOnById(addonId);
        boolean inherited = catalogue().discountTypes.contains(DiscountType.INHERITED_FOR_ADDONS.getId());
        // An article quantity of 0 counts as 1, e.g. 3 articles with 2 add-ons each look up the
        // tier for 6, and 0 articles with 2 add-ons the tier for 2.
        int tierQuantity = inherited ? Math.max(articleQuantity, 1) * addonQuantity : addonQuantity;
        Integer price = unitPrice(addOn, tierQuantity, deliveryType, getInputSource().getId(), inherited);
        if (price == null) {
            throw new EntityNotFoundException("add-on " + addonId + " has no price for " + deliveryType);
        }
        // The total multiplies the unit price by the add-on quantity only, e.g. unit 50 and 2
        // add-ons give 100.
        return money((long) price * addonQuantity);
    }

    @Override
    public Money getAddonPrice(int articleId, int addonId, int addonQuantity, DeliveryType deliveryType) throws EntityNotFoundException {
        // Same as the full form with an article quantity of 1, so with inherited pricing the tier
        // is the add-on quantity.
        return getAddonPrice(articleId, 1, addonId, addonQuantity, deliveryType);
    }

    // ================================================================== delivery and payment

    @Override
    public List<DeliveryType> getDeliveryTypes() throws EntityNotFoundException {
        // A copy, so callers may change it freely.
        return new ArrayList<>(catalogue().content.getDeliveryTypes());
    }

    @Override
    public List<DeliveryType> getDeliveryTypes(int articleId) throws EntityNotFoundException {
        // Derived from the article's base price rows in first-seen order, with unknown ids
        // dropped; an article not offered gives an empty list rather than an exception.
        Set<DeliveryType> found = new LinkedHashSet<>();
        Article a = offered().get(articleId);
        if (a != null && a.getBasePrices() != null) {
            for (Price p : a.getBasePrices().getPrices()) {
                DeliveryType t = DeliveryType.fromId(p.getDeliveryType());
                if (t != null) {
                    found.add(t);
                }
            }
        }
        return new ArrayList<>(found);
    }

    private JSONObject contentJSON() throws EntityNotFoundException {
        // Used for the content fields that the model classes do not expose.
        return catalogue().content.toJSON();
    }

    @Override
    public Money getShipmentFees(ShipmentMethod shipmentMethod, DeliveryType deliveryType, int inputSource) {
        // The first matching entry wins; an entry without inputSource matches any, since optInt
        // then returns the requested one. Entries without a price are skipped, and a missing
        // catalogue or no match gives null.
        try {
            JSONArray fees = contentJSON().optJSONArray("shipmentFees");
            for (int i = 0; fees != null && i < fees.length(); i++) {
                JSONObject f = fees.optJSONObject(i);
                if (f != null && f.optInt("shipmentMethod") == shipmentMethod.getId()
                        && f.optInt("deliveryType") == deliveryType.getId()
                        && f.optInt("inputSource", inputSource) == inputSource && f.has("price")) {
                    return money(f.optInt("price"));
                }
            }
        } catch (EntityNotFoundException e) {
            // no catalogue, no fee
        }
        return null;
    }

    @Override
    public String getNameForShipmentMethod(ShipmentMethod shipmentMethod) {
        try {
            // Matches by the enum the model reports and returns its name; null when no method
            // matches or no catalogue is stored.
            OrderingDetailsResponseContent.ShipmentMethods methods = catalogue().content.getShipmentMethods();
            if (methods != null) {
                for (de.brilaro.cewe.xtci.model.ShipmentMethod m : methods.getMethods()) {
                    if (m.getMethod() == shipmentMethod) {
                        return m.getName();
                    }
                }
            }
        } catch (EntityNotFoundException e) {
            // no catalogue, no name
        }
        return null;
    }

    @Override
    public List<Transfer> getTransfers() throws EntityNotFoundException {
        return new ArrayList<>(catalogue().content.getTransfers());
    }

    /**
     * The same index is used in the model list and in the raw payMethods array, so the two are
     * read as being in the same order.
     */
    private int payMethodIndex(PaymentMethod method, CreditCard creditCard) throws EntityNotFoundException {
        List<PayMethod> methods = catalogue().content.getPayMethods().getPaymethods();
        for (int i = 0; i < methods.size(); i++) {
            PayMethod p = methods.get(i);
            // A null argument matches anything: getPaymentName passes no card, getCreditCardName
            // no method, and both null would give the first entry.
            if ((method == null || p.getMethod() == method) && (creditCard == null || p.getCreditCard() == creditCard)) {
                return i;
            }
        }
        throw new EntityNotFoundException("no payment " + (method != null ? method : creditCard));
    }

    @Override
    public Money getPaymentPrice(PaymentMethod method) throws EntityNotFoundException {
        int i = payMethodIndex(method, null);
        JSONArray raw = contentJSON().optJSONArray("payMethods");
        JSONObject p = raw == null ? null : raw.optJSONObject(i);
        // A method without a price field gives null, not an exception.
        if (p == null || !p.has("price")) {
            return null;
        }
        return money(p.optInt("price"));
    }

    @Override
    public String getPaymentName(PaymentMethod method) throws EntityNotFoundException {
        // Throws via payMethodIndex when no entry matches the method.
        return catalogue().content.getPayMethods().getPaymethods().get(payMethodIndex(method, null)).getName();
    }

    @Override
    public String getCreditCardName(CreditCard creditCard) throws EntityNotFoundException {
        // Looks up the first pay method whose card matches, whatever its payment method.
        return catalogue().content.getPayMethods().getPaymethods().get(payMethodIndex(null, creditCard)).getName();
    }

    @Override
    public String getOnlineTransferMethodName(String onlineTransferMethod) throws EntityNotFoundException {
        // Ids are compared exactly; an entry without a name gives back the id itself.
        JSONArray methods = contentJSON().optJSONArray("onlineTransferMethods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            JSONObject m = methods.optJSONObject(i);
            if (m != null && onlineTransferMethod.equals(m.optString("id", null))) {
                return m.optString("name", onlineTransferMethod);
            }
        }
        throw new EntityNotFoundException("no online transfer method " + onlineTransferMethod);
    }

    @Override
    public List<Country> getCountries() throws EntityNotFoundException {
        // A copy of the country list of the stored ordering details.
        return new ArrayList<>(catalogue().content.getCountries().getCountries());
    }

    @Override
    public int getKeyaccount() throws EntityNotFoundException {
        // Read once into a local, so the null check and the use see the same service even if
        // setXTCI runs meanwhile.
        CWMXTCIService xtci = mXTCI;
        if (xtci == null || xtci.getXTCI() == null) {
            throw new EntityNotFoundException("the order service is not set up yet");
        }
        // The key account comes from the live order service's client data, not from the stored
        // catalogue.
        return xtci.getXTCI().getClientData().getKeyaccountId();
    }
}
