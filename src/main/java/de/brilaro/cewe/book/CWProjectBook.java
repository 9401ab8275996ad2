package de.brilaro.cewe.book;

import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.book.cluster.model.ClusterInfo;
import de.brilaro.cewe.book.cluster.model.WizardImageItem;
import de.brilaro.cewe.book.migration.Migrate_5_6_DisableAutoRotForSpine;
import de.brilaro.cewe.book.migration.Migrate_AddEditorHintRestriction;
import de.brilaro.cewe.book.migration.Migrate_AddSpawnPlanesSettingKeepOut;
import de.brilaro.cewe.book.migration.Migrate_Photobook_Barcode_Change;
import de.brilaro.cewe.book.migration.Migrate_SubstituteDesignStyles;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.html.BlockElement;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Book project class that can handle cwbook files.
 *
 */
public class CWProjectBook extends CWProjectPPM<ProjectDocumentBook> {

    /**
     * The id for starting new subprojects.
     */
    public static final String ID = "cwbook";

    /**
     * The naming convention for the project file name.
     */
    public static final String PROJECT_NAME = "project.ppm";


    /**
     * Reads project.ppm within the given transaction and unmarshals it as a ProjectDocumentBook.
     * Every failure yields none, whether the file is missing, the XML cannot be parsed or the root
     * cannot be cast, so callers cannot tell these cases apart.
     */
    @Override
    protected Optional<ProjectDocumentBook> parseModel(DataSourceTransaction tx) {
        try {
            Result<ProjectDocumentBook, DSErr> result = DS.read(tx, Path.create(PROJECT_NAME), stream -> {
                try {
                    final Document document = XMLHelper.load(stream);
                    final Result<ProjectDocumentBook, DSErr> book = Result.ok(new XMLUnmarshaller().unmarshal((document).getDocumentElement(), ProjectDocumentBook.class));
                    return book;
                } catch (Throwable t) {
                    // Failures inside the stream reader become an error result instead of escaping
                    // the read callback.
                    return Result.err(DSErr.auto(t));
                }
            });

            if (result.isOk()) {
                return Optional.some(result.get());
            } else {
                // Throwing here only routes the read error to the catch below, which turns it into
                // none.
                throw result.getErr().asException();
            }
        } catch (Throwable t) {
            LoggerFactory.getLogger(getClass()).error("Failed to parse project model", t);
        }

        return Optional.none();
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        List<Migration> migrations = new ArrayList<>();
        migrations.add(Migration.create(new Migrate_5_6_DisableAutoRotForSpine(), 2015, 6, 11, 12, 46, "Disable the auto rotation again, coz forget to do it for creation of new books."));
        migrations.add(Migration.create(new Migrate_AddSpawnPlanesSettingKeepOut(), 2015, 8, 12, 16, 45, "Adding spawn planes on first and last page."));
        migrations.add(Migration.create(new Migrate_AddEditorHintRestriction(), 2016, 5, 24, 14, 24, "Adding Editor_Hint Restriction to first and last page"));
        migrations.add(Migration.create(new Migrate_Photobook_Barcode_Change(this.getCWResources(), this), 2017, 7, 25, 17, 59, "Set matrix for new barcode"));
        migrations.add(Migration.create(new Migrate_SubstituteDesignStyles(), 2017, 9, 11, 11, 43, "Substitutes old design-styles with new ones"));
        return migrations;
    }

    @Override
    public <E> Optional<E> getAbstraction(Class<E> c) {
        // A request for either the generic or the book-specific generator type gets the book
        // generator. Each call creates a new instance.
        if(c.equals(OrderTxTModelGenerator.class) || c.equals(BookOrderTxtModelGenerator.class)){
            return Optional.some((E) new BookOrderTxtModelGenerator(this.getCWResources(),this));
        }
        return Optional.none();
    }

    @Override
    public List<Integer> getArticleIds() {
        // Requires a loaded model. The base article always comes first.
        final ProjectDocumentBook pdb = getModel().get();
        ArrayList<Integer> res = new ArrayList<Integer>();
        res.add(pdb.getArticleIdAsInt());
        // An addon of 0 means no refinement, so the list holds one or two ids. For example,
        // article 1234 with addon 56 gives [1234, 56].
        if (pdb.getRefinementAddon() != 0)
            res.add(pdb.getRefinementAddon());
        return res;
    }

    @Override
    public Class<ProjectDocumentBook> getProjectModelType() {
        return ProjectDocumentBook.class;
    }

    /**
     * Turns the article ids into strings for the index, so [1234, 56] becomes {"1234", "56"}.
     */
    private DTArticles getDTArticles() {
        List<Integer> articleIds = getArticleIds();
        String[] ids = new String[articleIds.size()];

        for (int i = 0; i < articleIds.size(); i++) {
            ids[i] = articleIds.get(i) + "";
        }
        final DTArticles.CWArticles cwArticles = DTArticles.CWArticles.create(ids);
        return new DTArticles(cwArticles);
    }


    /**
     * Creates an initial book with the given parameters
     *
     * @param articleID The cewe order article id for this book
     * @param projectName    the projectname used to display in lists
     * @param title          the booktitle used for cover and spine
     * @param secondPages    number of pages
     * @param style          the design style to use
     * @throws Exception if the book could not be initialized
     */
    public void initEmpty(final int articleID,
                          final String projectName,
                          final String title,
                          final int secondPages,
                          final DesignStyleV2 style) throws Exception {
        // Same as the overload below, with no refinement.
        initEmpty(articleID, projectName, title, secondPages, style, null);
    }

    /**
     * Creates an initial book with the given parameters
     *
     * @param articleID The cewe order article id for this book
     * @param projectName    the projectname used to display in lists
     * @param title          the booktitle used for cover and spine
     * @param secondPages    number of pages
     * @param style          the design style to use
     * @param refinement     the refinement to use, may be null
     * @throws Exception if the book could not be initialized
     */
    public void initEmpty(int articleID,
                          String projectName,
                          final String title,
                          int secondPages,
                          DesignStyleV2 style,
                          Pair<RefinementType, Integer> refinement) throws Exception {
        // Same as the overload below, with no progress callback.
        initEmpty(articleID,
                projectName,
                title,
                secondPages,
                style,
                null, refinement);
    }

    /**
     * Creates an initial book with the given parameters.
     *
     * @param articleID The cewe order article id for this book
     * @param title          the booktitle used for cover and spine
     * @param projectName    the projectname used to display in lists
     * @param secondPages    number of spreads
     * @param style          the design style to use
     * @param callback       the callback to report the progress
     * @param refinement     the refinement to use, may be null
     * @throws Exception if the book could not be initialized
     */
    public void initEmpty(int articleID,
                          String projectName,
                          final String title,
                          int secondPages,
                          DesignStyleV2 style,
                          ProgressCallback<Float> callback,
                          Pair<RefinementType, Integer> refinement) throws Exception {
        // A width and height of -1 make the editor take the page size from the article.
        initEmpty(articleID,
                projectName,
                title,
                secondPages,
                style,
                callback,
                -1,
                -1,
                refinement);
    }

    /**
     * Creates an initial book with all parameters and saves it.
     *
     * @param articleId      The cewe order article id for this book
     * @param title          the booktitle used for cover and spine
     * @param projectName    the projectname used to display in lists
     * @param secondPages    number of spreads
     * @param style          the design style to use
     * @param callback       the callback to report the progress
     * @param pageSizeWidth  the page width in pixels that should be used. Negative values let the editor
     *                       determine it from the article.
     * @param pageSizeHeight the page height in pixels that should be used. Negative values let the editor
     *                       determine it from the article.
     * @param refinement     the refinement to use, may be null
     * @throws Exception if the book could not be initialized
     */
    public void initEmpty(final int articleId,
                          final String projectName,
                          final String title,
                          final int secondPages,
                          final DesignStyleV2 style,
                          final ProgressCallback<Float> callback,
                          final int pageSizeWidth,
                          final int pageSizeHeight,
                          final Pair<RefinementType, Integer> refinement) throws Exception {
        try {

            BookEditor editor;
            // An explicit size is used only when both values are zero or more. If either one is
            // negative, both come from the article, so 0 counts as an explicit size.
            if (pageSizeWidth >= 0 && pageSizeHeight >= 0) {
                editor = BookEditor.create(this.getCWResources(), articleId, secondPages, style,this, callback, pageSizeWidth, pageSizeHeight);
            } else {
                editor = BookEditor.create(this.getCWResources(), articleId, secondPages, style, this, callback);
            }

            // A refinement pair is applied as given. A null pair leaves the editor's default.
            if (refinement != null)
                editor.setRefinement(refinement.getFirst(), refinement.getSecond());

            insertTitle(editor, title);

            // Text for pages that cannot be edited, shown to users exactly as written here.
            editor.setTextNonEditablePageDisclaimer("Leere Seite", "Diese Seite kann nicht bearbeitet werden");

            // The model must be set before save, because save persists the current model.
            setModel(editor.getDocument());
            // The article index is written only after the project name was written successfully.
            Result<None, DSErr> saveRes = save(CWProject.SafeKind.Auto, tx -> Scrapers.writeProjectName(tx, projectName).ifOk(
                    o -> CWProjectIndex.writeProjectArticles(tx, getDTArticles())
            ));

            // A failed save is rethrown, and the catch below wraps it once more.
            if (!saveRes.isOk())
                throw new Exception(saveRes.getErr().asException());
        } catch (Throwable throwable) {
            // Every failure, unchecked ones included, reaches the caller as a checked Exception.
            throw new Exception(throwable);
        }
    }

    /**
     * Automatically generates a book from the given parameters: initializes it, creates a cover, clusters the
     * photos and lays the clusters out.
     *
     * @param params The parameters to automatically build a proposal from the given images and a book.
     * @throws Exception if the initialisation failed
     */
    public void autoGenerateProduct(AutoGeneratorParams params) throws Exception {

        // The progress callback may be null. Progress runs 0 to 0.5 for initialisation, jumps to
        // 0.6 after clustering, and runs 0.6 to 1 during layout.
        ProgressCallback<Float> progressCallback = params.progress;

        if (progressCallback != null) {
            progressCallback.notifyProgress(0f);
        }
        List<Id> usersPhotos = params.usersPhotos;
        // This check runs before initEmpty, so a call without photos leaves the current model
        // untouched.
        if (usersPhotos == null || usersPhotos.size() < 1) {
            throw new RuntimeException("No Images in Proposal");
        }

        //Override whatever is in editor
        initEmpty(params.idArticle, params.title, params.title, params.singlePages, params.designStyle, ComposedProgress.interval(params.progress, 0, 0.5f), new Pair<>(params.refinementType, params.refinementId));
        // initEmpty replaces the current model and saves it. params.title serves as both project
        // name and title, and singlePages is passed as the page count.
        LoggerFactory.getLogger(getClass()).info("initEmpty done!");
        //get Editor
        final BookEditor editor = BookEditor.edit(this.getCWResources(), this.getModel().get(), this);


        // create the book assistent and the cover
        final BookAssistent assistent = BookAssistent.create(this.getCWResources(), editor, this.getModel().get(), this.getDSPool());
        assistent.createCover(params,this);
        LoggerFactory.getLogger(getClass()).info("createCover done!");

        //reduce the user's photos to fit the page claim
        BookAssistent.utilReducePhotos(usersPhotos, params.maxPhotosPerPage, params.pageClaim);

        //now build some clusters before
        final List<ClusterInfo> clusters = assistent.computeClusters(params.pageClaim, params.maxPhotosPerPage, params.wizardImageItems);
        LoggerFactory.getLogger(getClass()).info("clustering done!");
        // Clustering reports no progress of its own, so progress is set once after it finishes.
        if (progressCallback != null) {
            progressCallback.notifyProgress(0.6f);
        }

        //layout clusters
        assistent.layoutClusters(this, clusters, params, progressCallback != null ? ComposedProgress.interval(progressCallback,
                0.6f, 1f) : null);
        LoggerFactory.getLogger(getClass()).info("layouting done!");
        // Sets the spine and cover text again, this time from params.name instead of params.title.
        insertTitle(editor, params.name);

        // The editor's document replaces the model before saving. The save uses the Maintenance
        // kind, while initEmpty uses Auto.
        setModel(editor.getDocument());
        Result<None, DSErr> saveRes = save(CWProject.SafeKind.Maintenance);

        if (!saveRes.isOk())
            throw new Exception(saveRes.getErr().asException());
    }
    /**
     * Writes the title on the spine in Arial, normal weight, upright and left aligned, and then on
     * the cover. On interruption the interrupt flag is restored and the remaining steps are
     * skipped, so the cover may keep its old text. Other exceptions propagate.
     */
    private void insertTitle(BookEditor editor, String title) {
        try {
            editor.setTextOnSpine(title, SkiaGraphics.getInstance().getFontManager().getFontFamily("Arial").getTypeface(FontStyle.Weight.NORMAL_WEIGHT,
                    FontStyle.Slant.UPRIGHT_SLANT), BlockElement.InlineElementLayouter.Mode.LEFT);
            editor.setTextOnCover(title);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gets the suggested ImageItems.
     *
     * @throws Exception if the items could not be determined
     */
    public List<WizardImageItem> getWizardItems(final int articleId,
                                                final String title,
                                                final int secondPages,
                                                final DesignStyleV2 style,
                                                DataSourcePool pool,
                                                final List<Id> photos,
                                                final int maxPhotosPerPage,
                                                final int pageClaim,
                                                final ProgressCallback<Float> progressCallback,
                                                TreeMap<String, BookAssistent.PhotoEntry> metaMap) throws Exception {

        // Progress 0 is reported even when the check below then throws.
        if (progressCallback != null) {
            progressCallback.notifyProgress(0f);
        }
        if (photos == null || photos.size() < 1) {
            throw new RuntimeException("No Images in Proposal");
        }
        // Only the pool, photos, metaMap and callback are passed on to the assistent.
        return BookAssistent.getWizardItems(pool, photos, metaMap, progressCallback);
    }

    /**
     * The default converter
     *
     * @return a new cart intent converter
     */
    @Override
    public XTCIConverter createXTCIConverter() {
        return new OrderTxTConverter();
    }

    @Override
    public XTCIProducer createXTCIProducer() {
        return new OrderTxTProducer();
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor() {
        // This project kind has no postprocessor, so callers receive null.
        return null;
    }

    @Override
    public long getMinimumProjectVersion() {
        // The minimum project version this kind requires.
        return 5L;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Generation parameter for the automatic generation of a product
     */
    public static class AutoGeneratorParams {
        /**
         * The fields are read directly by this class and by the assistent. Unset ints stay 0 and
         * unset references stay null. usersPhotos must hold at least one photo, and progress may
         * be null.
         */
        ArticleCategory category;
        int idArticle;
        DesignStyleV2 designStyle;
        String title;
        String name;
        List<Id> usersPhotos;
        List<Id> potentialCoverPhotos;
        int maxPhotosPerPage;
        int pageClaim;
        int singlePages;
        ProgressCallback<Float> progress;
        List<WizardImageItem> wizardImageItems;
        TreeMap<String, BookAssistent.PhotoEntry> metaMap;
        RefinementType refinementType;
        int refinementId;

        /**
         * Each setter returns this so calls can be chained.
         */
        public AutoGeneratorParams setCategory(ArticleCategory category) {
            this.category = category;
            return this;
        }

        public AutoGeneratorParams setIdArticle(int idArticle) {
            this.idArticle = idArticle;
            return this;
        }

        public AutoGeneratorParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public AutoGeneratorParams setName(String name) {
            this.name = name;
            return this;
        }

        public AutoGeneratorParams setSinglePages(int singlePages) {
            this.singlePages = singlePages;
            return this;
        }

        public AutoGeneratorParams setDesignStyle(DesignStyleV2 designStyle) {
            this.designStyle = designStyle;
            return this;
        }

        public AutoGeneratorParams setUsersPhotos(List<Id> usersPhotos) {
            this.usersPhotos = usersPhotos;
            return this;
        }

        public AutoGeneratorParams setPageClaim(int pageClaim) {
            this.pageClaim = pageClaim;
            return this;
        }

        public AutoGeneratorParams setMaxPhotosPerPage(int maxPhotosPerPage) {
            this.maxPhotosPerPage = maxPhotosPerPage;
            return this;
        }

        public AutoGeneratorParams setProgress(ProgressCallback<Float> progress) {
            this.progress = progress;
            return this;
        }

        public AutoGeneratorParams setWizardImageItems(List<WizardImageItem> wizardImageItems) {
            this.wizardImageItems = wizardImageItems;
            return this;
        }

        public AutoGeneratorParams setMetaMap(TreeMap<String, BookAssistent.PhotoEntry> metaMap) {
            this.metaMap = metaMap;
            return this;
        }

        public AutoGeneratorParams setPotentialCoverPhotos(List<Id> potentialCoverPhotos) {
            this.potentialCoverPhotos = potentialCoverPhotos;
            return this;
        }

        public AutoGeneratorParams setRefinementType(RefinementType refinementType) {
            this.refinementType = refinementType;
            return this;
        }

        public AutoGeneratorParams setRefinementId(int refinementId) {
            this.refinementId = refinementId;
            return this;
        }
    }
}
