/*
 * Keeps facts about a project as small files under the meta folder of its data, reads them back,
 * and declares the workspace index that scrapes four of them into each project's entry. Articles,
 * remote id, orders and paper are kept as UTF-8 text (JSON or a constant name) through writeText
 * and readText, which trims what it reads. The store is kept as a Java-serialized object, and
 * reading it resolves only classes that pass isStoreClass. Content that exists but can't be parsed
 * comes back as a ProtocolError naming its path.
 */
package de.brilaro.cewe.project;

import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.WorkspaceIndexBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import std.None;
import std.Result;
import std.Strings;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTOBuilder;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * The project index of the workspace: what each project keeps in its "meta" folder besides name,
 * status and type (articles, cloud id, orders, photo paper, pick-up store), the writers of these
 * values and the index definition that scrapes them into the index entries.
 */
public final class CWProjectIndex {
    static {
        // These run before DEFINITION is built, since static initializers run in textual order and
        // its scrapers construct these field types.
        DTArticles.init();
        DTRemoteProjectId.init();
        DTOrderInformation.init();
        DTPhotoPaperType.init();
    }

    private static final Path ARTICLES = Path.create("meta", "articles");
    private static final Path REMOTE_ID = Path.create("meta", "remoteProjectId");
    private static final Path ORDERS = Path.create("meta", "orders");
    private static final Path PAPER = Path.create("meta", "photoPaperType");
    private static final Path STORE = Path.create("meta", "storeLocation");

    /**
     * The index of all projects of the workspace.
     */
    public static final WorkspaceIndexBuilder.WorkspaceIndexDefinition DEFINITION = WorkspaceIndexBuilder.declare("projects")
            .add((tx, entry) -> readProjectArticles(tx).ifOk(a -> put(entry, DTArticles.class, new DTArticles(a))))
            .add((tx, entry) -> readRemoteProjectId(tx).ifOk(id -> put(entry, DTRemoteProjectId.class, new DTRemoteProjectId(id))))
            .add((tx, entry) -> readOrderInformations(tx).ifOk(o -> put(entry, DTOrderInformation.class, new DTOrderInformation(o))))
            .add((tx, entry) -> readPhotoPaperType(tx).ifOk(p -> put(entry, DTPhotoPaperType.class, new DTPhotoPaperType(p))))
            .create();

    private CWProjectIndex() {
    }

    /**
     * Adapts entry.put to the Result chain of the scrapers, so a successful read ends in none.
     */
    private static <F extends std.datasource.abstractions.dao.Field<?>> Result<None, DSErr> put(DTOBuilder entry, Class<F> type, F field) {
        entry.put(type, field);
        return Result.none();
    }

    private static Result<String, DSErr> readText(DataSourceTransaction tx, Path path) {
        // Trimming drops surrounding whitespace, so a file holding only a newline reads as empty
        // text.
        return DS.read(tx, path, in -> Result.ok(Strings.readUTF(in).trim()));
    }

    private static Result<None, DSErr> writeText(DataSourceTransaction tx, Path path, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return DS.write(tx, path, out -> {
            out.write(data);
            return Result.none();
        });
    }

    private static DSErr invalid(Path path, Exception e) {
        // Content that is present but can't be parsed is reported as ProtocolError with its cause,
        // which keeps it apart from the ResourceNotFound of a missing file.
        return new DSErr(DSErr.DSErrType.ProtocolError, "invalid " + path, e);
    }

    /**
     * Keeps the articles of the project (article and add-ons) for the index.
     */
    public static Result<None, DSErr> writeProjectArticles(DataSourceTransaction tx, DTArticles articles) {
        JSONArray arr = new JSONArray();
        for (DTArticles.CWArticle a : articles.getValue().getArticles()) {
            // An article is written once per piece: one article counted 2 and another counted 1
            // give three entries, the first id twice.
            for (int i = 0; i < a.getCount(); i++) {
                arr.put(a.getId());
            }
        }
        return writeText(tx, ARTICLES, arr.toString());
    }

    public static Result<DTArticles.CWArticles, DSErr> readProjectArticles(DataSourceTransaction tx) {
        return readText(tx, ARTICLES).ifOk(s -> {
            try {
                JSONArray arr = new JSONArray(s);
                // Each entry is read back as a string, one per piece as writeProjectArticles wrote
                // them; any JSON error is caught below and becomes a ProtocolError.
                String[] ids = new String[arr.length()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = arr.getString(i);
                }
                return Result.ok(DTArticles.CWArticles.create(ids));
            } catch (RuntimeException e) {
                return Result.err(invalid(ARTICLES, e));
            }
        });
    }

    /**
     * Keeps the id of the project's counterpart in the cloud.
     */
    public static Result<None, DSErr> writeRemoteProjectId(DataSourceTransaction tx, String remoteId) {
        return writeText(tx, REMOTE_ID, remoteId);
    }

    /**
     * @return the cloud id; ResourceNotFound if the project has none
     */
    public static Result<String, DSErr> readRemoteProjectId(DataSourceTransaction tx) {
        // An empty or whitespace-only file counts as no id, the same as no file at all.
        return readText(tx, REMOTE_ID).ifOk(s -> s.isEmpty()
                ? Result.<String, DSErr>err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no remote project id"))
                : Result.ok(s));
    }

    /**
     * Adds an order to the orders the project was part of.
     */
    public static Result<None, DSErr> addOrderInformation(DataSourceTransaction tx, DTOrderInformation.CWOrderInfomation order) {
        Result<DTOrderInformation.CWOrderInformations, DSErr> known = readOrderInformations(tx);
        // A missing orders file starts an empty list; any other error, such as unparseable orders,
        // is returned, so the existing file is left as it is.
        if (known.hasErr() && !known.isErr(DSErr.DSErrType.ResourceNotFound)) {
            return known.castErr();
        }
        DTOrderInformation.CWOrderInformations orders = known.isOk() ? known.get()
                : new DTOrderInformation.CWOrderInformations(new java.util.ArrayList<>());
        // The whole list, the known orders plus the new one, is rewritten as one JSON array.
        return writeText(tx, ORDERS, orders.add(order).toJson().toString());
    }

    public static Result<DTOrderInformation.CWOrderInformations, DSErr> readOrderInformations(DataSourceTransaction tx) {
        return readText(tx, ORDERS).ifOk(s -> {
            try {
                return Result.ok(DTOrderInformation.CWOrderInformations.fromJson(new JSONArray(s)));
            } catch (RuntimeException e) {
                return Result.err(invalid(ORDERS, e));
            }
        });
    }

    /**
     * Keeps the paper the prints of the project are made on.
     */
    public static Result<None, DSErr> writePhotoPaperType(DataSourceTransaction tx, DTPhotoPaperType.PhotoPaperType type) {
        return writeText(tx, PAPER, type.name());
    }

    public static Result<DTPhotoPaperType.PhotoPaperType, DSErr> readPhotoPaperType(DataSourceTransaction tx) {
        return readText(tx, PAPER).ifOk(s -> {
            try {
                // The text must match a constant's name exactly, as writePhotoPaperType writes it;
                // anything else becomes a ProtocolError.
                return Result.ok(DTPhotoPaperType.PhotoPaperType.valueOf(s));
            } catch (IllegalArgumentException e) {
                return Result.err(invalid(PAPER, e));
            }
        });
    }

    /**
     * Keeps the store the project is printed or picked up at.
     */
    public static Result<None, DSErr> writeStoreLocation(DataSourceTransaction tx, StoreLocation location) {
        // Serializing into memory first means a failing writeObject returns its error before
        // anything is written to the project data.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(location);
        } catch (IOException e) {
            return Result.err(invalid(STORE, e));
        }
        return DS.write(tx, STORE, out -> {
            bytes.writeTo(out);
            return Result.none();
        });
    }

    /**
     * @return the store; ResourceNotFound if the project has none
     */
    public static Result<StoreLocation, DSErr> readStoreLocation(DataSourceTransaction tx) {
        return DS.read(tx, STORE, in -> {
            try {
                // resolveClass is called for each class descriptor in the stream before its class
                // is loaded, so every class the stored object graph names, nested ones included,
                // must pass isStoreClass, or reading stops with InvalidClassException.
                ObjectInputStream oin = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isStoreClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not allowed in " + STORE);
                        }
                        return super.resolveClass(desc);
                    }
                };
                // A permitted object that isn't a StoreLocation ends in ClassCastException,
                // reported like a missing class as a ProtocolError.
                return Result.ok((StoreLocation) oin.readObject());
            } catch (ClassNotFoundException | ClassCastException e) {
                return Result.err(invalid(STORE, e));
            }
        });
    }

    private static boolean isStoreClass(String name) {
        String n = name.replaceFirst("^\\[+L?", "").replace(";", "");
        String model = StoreLocation.class.getName();
        // A one-letter name is a primitive array's element type; otherwise only java.lang,
        // java.util, java.math and StoreLocation's own package pass, so java.util.ArrayList passes
        // and java.io.File does not.
        return n.length() == 1 || n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("java.math.")
                || n.startsWith(model.substring(0, model.lastIndexOf('.') + 1));
    }
}
