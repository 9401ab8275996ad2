package de.brilaro.cewe.project;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Project;
import de.brilaro.projectmanager.Scrapers;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * A project of the workspace: its data (a versioned data source), the document model read from
 * it, and what the product kind adds (migrations, order files, abstractions). Projects are made
 * and opened by {@link CWWorkspace}; each kind has a public no-argument constructor. A loaded
 * project must be destroyed, which closes its data.
 *
 * @param <T> the document model
 */
public abstract class CWProject<T> implements Destroyable {

    /**
     * Why a project is saved.
     */
    public enum SafeKind {
        /** saved on its own, e.g. when the editor is left or a project is created */
        Auto,
        /** the user asked to save */
        User,
        /** changed by the app, e.g. a migration or an assistant */
        Maintenance
    }

    /**
     * The folder of the project data that holds extra images, e.g. the teaser.
     */
    public static final String EXTRA_IMAGE_FOLDER_ID = "extra";
    /**
     * The preview of the whole product, shown in lists and printed on some products.
     */
    public static final String EXTRA_IMAGE_TEASER_ID = "teaser.jpg";

    private CWWorkspace mWorkspace;
    private Project mProject;
    private DataSourcePool mDSPool;
    private volatile T mModel;

    /**
     * Binds the project to its workspace; the data follows with {@link #open(Project)}.
     */
    final void attach(CWWorkspace workspace) {
        mWorkspace = workspace;
    }

    /**
     * Binds the opened project data and reads the model from it.
     */
    final void open(Project project) {
        mProject = project;
        mDSPool = DataSourcePool.merge(DataSourcePool.create(project.getData(), project.getTmp()), mWorkspace.getGlobalPool());
        Result<Optional<T>, DSErr> model = project.getData().execute(DataSource.IsolationLevel.None, tx -> Result.ok(parseModel(tx)));
        mModel = model.isOk() ? model.get().asNullable() : null;
    }

    /**
     * Reads the model from the project data; none if there is none or it can't be read.
     */
    protected abstract Optional<T> parseModel(DataSourceTransaction tx);

    /**
     * Writes the model into the project data, or removes it for none.
     */
    protected abstract Result<None, DSErr> saveModel(Optional<T> model, DataSourceTransaction tx);

    /**
     * The migrations that bring older project data of this kind up to date.
     */
    protected abstract List<Migration> getProjectMigrations();

    /**
     * @return the oldest project version this kind can still open (after its migrations)
     */
    public long getMinimumProjectVersion() {
        return 0L;
    }

    /**
     * @return the kind id, stored as the project type
     */
    public abstract String getProjectModelKind();

    public abstract Class<T> getProjectModelType();

    /**
     * @return the article ids the project is ordered as: the product first, then its add-ons
     */
    public abstract List<Integer> getArticleIds();

    /**
     * @return a view of the project of the given type, e.g. its order model generator
     */
    public abstract <E> Optional<E> getAbstraction(Class<E> type);

    public abstract XTCIConverter createXTCIConverter();

    public abstract XTCIProducer createXTCIProducer();

    /**
     * @return null if the order files need no postprocessing
     */
    public abstract XTCIPostprocessor createXTCIPostprocessor();

    public String getId() {
        return mProject.getId();
    }

    /**
     * @return the versioned project data; its data source id is "data" and the project id
     */
    public DataSource getData() {
        return mProject.getData();
    }

    /**
     * @return the project's name, or its id if it has none
     */
    public String getDisplayName() {
        Result<String, DSErr> name = getData().execute(DataSource.IsolationLevel.None, Scrapers::readProjectName);
        return name.isOk() && !name.get().isEmpty() ? name.get() : getId();
    }

    /**
     * @return the data sources the model's ids are read from: the project's own data and scratch
     * space, then the workspace's sources
     */
    public DataSourcePool getDSPool() {
        return mDSPool;
    }

    public CWResources getCWResources() {
        return mWorkspace.getCWResources();
    }

    /**
     * @return the workspace that holds the project
     */
    public CWWorkspace getProjects() {
        return mWorkspace;
    }

    public Optional<T> getModel() {
        return Optional.ofNullable(mModel);
    }

    /**
     * Replaces the model; it is written with the next save.
     */
    public void setModel(T model) {
        mModel = model;
    }

    public Result<None, DSErr> save(SafeKind kind) {
        return save(kind, null);
    }

    /**
     * Writes the model, the project type and what also writes in one transaction, which becomes
     * one commit of the project data, or none if a part fails.
     *
     * @param also writes more into the project data, e.g. its name; may be null
     */
    public synchronized Result<None, DSErr> save(SafeKind kind, Function<Result<None, DSErr>, DataSourceTransaction> also) {
        final Optional<T> model = getModel();
        Result<None, DSErr> res = getData().execute(DataSource.IsolationLevel.Best, tx -> saveModel(model, tx)
                .ifOk(n -> Scrapers.writeProjectType(tx, getProjectModelKind()))
                .ifOk(n -> also == null ? Result.<DSErr>none() : also.apply(tx)));
        if (res.hasErr()) {
            LoggerFactory.getLogger(CWProject.class).warn("{} save of {} failed: {}", kind, getId(), res.getErr());
        } else {
            LoggerFactory.getLogger(CWProject.class).debug("{} save of {}", kind, getId());
        }
        return res;
    }

    /**
     * Saves in the background.
     */
    public Task<None> asyncSave(SafeKind kind) {
        return Task.create(Exec.inBackground(), () -> save(kind));
    }

    /**
     * Decodes an extra image of the project, e.g. {@link #EXTRA_IMAGE_TEASER_ID}.
     */
    public Result<IBitmap, DecErr> loadExtraImage(String id) {
        return UtilBitmap.decodeBitmap(SkiaGraphics.getInstance(), getData(),
                Path.create(EXTRA_IMAGE_FOLDER_ID, id).toId(getData().getId()), Scale.none());
    }

    @Override
    public void destroy() {
        if (mProject != null) {
            mProject.destroy();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + (mProject == null ? "unopened" : getId()) + "}";
    }
}
