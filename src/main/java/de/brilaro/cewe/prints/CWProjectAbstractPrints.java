package de.brilaro.cewe.prints;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.history.HistoryDescriptor;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * A prints project: photos printed in formats (articles), its model a {@link PrintCollection}
 * kept as XML in the file prints.xml of the project data. The kinds differ in where the prints are
 * made: by the order service and sent ({@link CWProjectXTCIPrints}) or at a store's photo station
 * ({@link CWProjectOMSPrints}).
 */
public abstract class CWProjectAbstractPrints extends CWProject<PrintCollection> {

    /**
     * The file of the model in the project data.
     */
    public static final Path PRINTS_PATH = Path.create("prints.xml");

    /** The undo history of each prints project, by project id, for as long as the app runs. */
    private static final Map<String, History> sHistories = new HashMap<>();

    @Override
    protected Optional<PrintCollection> parseModel(DataSourceTransaction tx) {
        Result<Boolean, DSErr> exists = DS.exists(tx, PRINTS_PATH);
        if (!exists.isOk() || !exists.get()) {
            return Optional.none();
        }
        Result<PrintCollection, DSErr> read = DS.read(tx, PRINTS_PATH, stream -> {
            try {
                return Result.ok(PrintCollection.fromXML(XMLHelper.load(stream, false).getDocumentElement()));
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (read.hasErr()) {
            read.logErr();
            return Optional.none();
        }
        return Optional.some(read.get());
    }

    /**
     * Writes the model and, for the index, the project's articles; without a model prints.xml is
     * deleted.
     */
    @Override
    protected Result<None, DSErr> saveModel(Optional<PrintCollection> model, DataSourceTransaction tx) {
        if (!model.isPresent()) {
            Result<Boolean, DSErr> exists = DS.exists(tx, PRINTS_PATH);
            return !exists.isOk() || exists.get() ? DS.delete(tx, PRINTS_PATH) : Result.none();
        }
        List<String> articles = new ArrayList<>();
        for (Integer id : getArticleIds()) {
            if (!articles.contains(id.toString())) {
                articles.add(id.toString());
            }
        }
        Result<None, DSErr> index = CWProjectIndex.writeProjectArticles(tx, new DTArticles(DTArticles.CWArticles.create(articles.toArray(new String[0]))));
        if (index.hasErr()) {
            return index;
        }
        return DS.write(tx, PRINTS_PATH, out -> {
            XMLHelper.transform(model.get().toXML(), out);
            return Result.none();
        });
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        // prints.xml has had one form only
        return new ArrayList<>();
    }

    @Override
    public Class<PrintCollection> getProjectModelType() {
        return PrintCollection.class;
    }

    /**
     * @return the article of each piece: a print made twice gives its article twice, so the cart
     *         counts the pieces of each format; prints without a format are left out
     */
    @Override
    public List<Integer> getArticleIds() {
        List<Integer> ids = new ArrayList<>();
        if (!getModel().isPresent()) {
            return ids;
        }
        for (Print print : getModel().get().prints()) {
            try {
                int articleId = Integer.parseInt(print.articleId().get());
                for (int i = 0; i < print.quantity().get(); i++) {
                    ids.add(articleId);
                }
            } catch (NumberFormatException e) {
                // no format chosen yet
            }
        }
        return ids;
    }

    /**
     * @return the prints of the model, none without one
     */
    public List<Print> getPrints() {
        return getModel().isPresent() ? getModel().get().prints().get() : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> Optional<E> getAbstraction(Class<E> type) {
        if (type.isAssignableFrom(PrintsEditor.class) && getModel().isPresent()) {
            return Optional.some((E) new PrintsEditor(getModel().get()));
        }
        return Optional.none();
    }

    @Override
    public XTCIConverter createXTCIConverter() {
        return new PrintsOrder();
    }

    @Override
    public XTCIProducer createXTCIProducer() {
        return new PrintsOrder();
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor() {
        return null;
    }

    /**
     * Gives the new project its model, one print of each photo in the standard format with the
     * default settings, names it and saves it.
     *
     * @param standardFormat the article id of the format; null while none is chosen
     */
    public void initEmpty(String name, List<Id> photos, String standardFormat) {
        PrintCollection collection = new PrintCollection();
        LastUsedSettings defaults = collection.lastUsedSettings().get();
        if (standardFormat != null) {
            defaults.defaultArticleId().set(standardFormat);
        }
        PrintsEditor editor = new PrintsEditor(collection);
        for (Id photo : photos) {
            editor.addPrint(photo, standardFormat, defaults.defaultQuantity().get(), defaults.defaultAspectRatio().get());
        }
        setModel(collection);
        Result<None, DSErr> saved = save(SafeKind.Auto, tx -> Scrapers.writeProjectName(tx, name));
        if (saved.hasErr()) {
            throw saved.getErr().asException();
        }
    }

    /**
     * @return the undo history of the project; it lives as long as the app, across loads of the
     *         project
     */
    public History getHistoryProvider(CWProjectAbstractPrints project) {
        synchronized (sHistories) {
            History history = sHistories.get(project.getId());
            if (history == null) {
                history = new History();
                sHistories.put(project.getId(), history);
            }
            return history;
        }
    }

    /**
     * Makes the version of the history the project's model again, and saves it.
     */
    public void restoreFromHistory(HistoryDescriptor descriptor) {
        setModel(getHistoryProvider(this).get(descriptor));
        save(SafeKind.User).logErr();
    }

    /**
     * The versions of a prints project's model that undo goes back to; each is a copy of the
     * model as it was pushed.
     */
    public static final class History {
        private final List<PrintCollection> mVersions = new ArrayList<>();
        private final List<HistoryDescriptor> mDescriptors = new ArrayList<>();

        /**
         * Keeps a copy of the model as the newest version.
         */
        public synchronized HistoryDescriptor pushVersion(PrintCollection model, String description) {
            HistoryDescriptor descriptor = new HistoryDescriptor(mVersions.size(), description, System.currentTimeMillis());
            mVersions.add(model.copy());
            mDescriptors.add(descriptor);
            return descriptor;
        }

        /**
         * Drops the newest version.
         *
         * @return the version before it, to restore; null if there is none
         */
        public synchronized HistoryDescriptor undo() {
            if (mVersions.size() < 2) {
                return null;
            }
            mVersions.remove(mVersions.size() - 1);
            mDescriptors.remove(mDescriptors.size() - 1);
            return mDescriptors.get(mDescriptors.size() - 1);
        }

        synchronized PrintCollection get(HistoryDescriptor descriptor) {
            return mVersions.get(descriptor.getVersion()).copy();
        }
    }
}
