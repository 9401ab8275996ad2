/*
 * Serves the app's resources through a Transaction that execute hands to the caller's callback. A
 * query by id goes through entry, and a query by parent id goes through children. Both build their
 * results with root, folder and resource. A read goes through resolve, which turns a two-segment
 * id into the numeric resource id by reflection on the registered R classes, then opens that
 * resource. All state is fixed in the constructor, and each transaction only reads it.
 */
package com.brilaro.datasource.androidresource;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import std.ExceptionalFunction;
import std.Function;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

/**
 * Read-only data source of the app's own resources (e.g. R.drawable, R.raw). An entry's id is
 * (android-res, TYPE, NAME), e.g. (android-res, drawable, logo): names stay the same across
 * builds while the numeric ids do not. The root lists one folder per resource type, each folder
 * its resources. Every entry carries the app version as revision, so caches of it are renewed
 * when the app is updated.
 */
public class DataSourceAndroidRes implements DataSource {
    /**
     * The data source id of every Id this class creates, and the root's display name; entry,
     * children and resolve turn away ids that carry any other data source id.
     */
    public static final String ID = "android-res";

    private final Context mContext;
    /**
     * Stored as the DTLastMod of the root, of every folder and of every resource.
     */
    private final long mVersionCode;
    private final String mRevision;
    /**
     * Resource type (the simple name of the R class, e.g. "drawable") to its R class.
     */
    private final Map<String, Class<?>> mTypes = new LinkedHashMap<>();
    private final Capabilities mCapabilities;

    /**
     * @param versionCode    the app version, the modification time of every entry
     * @param revision       the revision of every entry, e.g. the version as text
     * @param resourceTypes  the R classes whose resources are offered, e.g. R.drawable.class
     */
    public DataSourceAndroidRes(Context context, long versionCode, String revision, Class<?>... resourceTypes) {
        mContext = context;
        mVersionCode = versionCode;
        mRevision = revision;
        for (Class<?> c : resourceTypes) {
            // A second class with the same simple name replaces the first but keeps its place in
            // the map, and that order is the order in which children lists the folders.
            mTypes.put(c.getSimpleName(), c);
        }
        // The declared queries, isolation levels, abstraction and projections match what execute
        // and Transaction handle: lookup by id and by parent id, and the six fields that root,
        // folder and resource fill.
        Capabilities.CapabilitiesBuilder cap = Capabilities.CapabilitiesBuilder.declare();
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)));
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)));
        // Serializable is not declared here, and execute rejects it.
        cap.addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None));
        cap.addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTId.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTParentId.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTEntryType.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTRevision.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTLastMod.class));
        mCapabilities = cap.create();
    }

    /**
     * The id of a resource, e.g. createResId(R.drawable.class, R.drawable.logo). Throws
     * IllegalArgumentException if the class has no field of that value.
     */
    public static Id createResId(Class<?> resourceType, int resId) {
        // getFields returns public fields, including inherited ones, in no guaranteed order; if
        // two fields hold the same value, the first one found gives the name.
        for (Field f : resourceType.getFields()) {
            if (isResourceField(f)) {
                try {
                    // The null receiver works because isResourceField admits only static fields.
                    if (f.getInt(null) == resId) {
                        return Id.create(ID, resourceType.getSimpleName(), f.getName());
                    }
                } catch (IllegalAccessException e) {
                    // not readable: skipped
                }
            }
        }
        throw new IllegalArgumentException("no resource " + resId + " in " + resourceType.getName());
    }

    private static boolean isResourceField(Field f) {
        // Only static int fields count as resources, so int[] fields and instance fields are left
        // out of lookups and folder listings.
        return f.getType() == int.class && Modifier.isStatic(f.getModifiers());
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public Capabilities getCapabilities() {
        return mCapabilities;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel,
                                        Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        // Only Serializable is refused; None, Default and any other level get a new Transaction.
        if (isolationLevel == IsolationLevel.Serializable) {
            return Result.err(DSErr.invalidIsolationLevel(isolationLevel));
        }
        // the resources never change while the app runs, so every level is served alike
        return callback.apply(new Transaction());
    }

    /**
     * The numeric id of the resource an id names, or 0.
     */
    private int resolve(Id id) {
        // Only a (type, name) id can name a resource; the root, a folder or a deeper id yields 0,
        // which entry and read treat as not found.
        if (!ID.equals(id.getDataSourceId()) || id.getSegmentCount() != 2) {
            return 0;
        }
        Class<?> type = mTypes.get(id.getSegment(0));
        if (type == null) {
            return 0;
        }
        try {
            // getField finds a public field by exact name; an unknown name throws
            // NoSuchFieldException and gives 0.
            Field f = type.getField(id.getSegment(1));
            // A field of that name that is not a static int, such as an int[], also gives 0.
            return isResourceField(f) ? f.getInt(null) : 0;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    private DTO folder(String type) {
        // A folder's id has the single segment type, and its parent is the empty root id.
        Id id = Id.create(ID, type);
        return DTOBuilder.define(ID)
                .put(DTId.class, new DTId(id))
                .put(DTParentId.class, new DTParentId(Id.createEmpty(ID)))
                .put(DTDisplayName.class, new DTDisplayName(type))
                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                .put(DTRevision.class, new DTRevision(mRevision))
                .put(DTLastMod.class, new DTLastMod(mVersionCode))
                .create();
    }

    private DTO root() {
        // The root has no DTParentId, unlike folders and resources.
        return DTOBuilder.define(ID)
                .put(DTId.class, new DTId(Id.createEmpty(ID)))
                .put(DTDisplayName.class, new DTDisplayName(ID))
                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                .put(DTRevision.class, new DTRevision(mRevision))
                .put(DTLastMod.class, new DTLastMod(mVersionCode))
                .create();
    }

    private DTO resource(String type, String name, int resId) {
        DTOBuilder b = DTOBuilder.define(ID)
                .put(DTId.class, new DTId(Id.create(ID, type, name)))
                .put(DTParentId.class, new DTParentId(Id.create(ID, type)))
                .put(DTDisplayName.class, new DTDisplayName(name))
                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
                .put(DTRevision.class, new DTRevision(mRevision))
                .put(DTLastMod.class, new DTLastMod(mVersionCode));
        try {
            TypedValue value = new TypedValue();
            // With resolveRefs true, references are followed to the final value. For a resource
            // backed by a file, value.string holds its path, from which the mime type is guessed.
            mContext.getResources().getValue(resId, value, true);
            // Values that carry no string, such as integers or colours, get no DTMimeType.
            if (value.string != null) {
                b.put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.guess(value.string.toString())));
            }
        } catch (Resources.NotFoundException e) {
            // no file behind it: no mime type
        }
        return b.create();
    }

    /**
     * The entry of an id, or null if there is none.
     */
    private DTO entry(Id id) {
        if (!ID.equals(id.getDataSourceId())) {
            return null;
        }
        // Dispatches by segment count: empty gives the root, one segment gives a folder only for a
        // registered type, and anything else goes through resolve, so ids with three or more
        // segments give null.
        if (id.isEmpty()) {
            return root();
        }
        if (id.getSegmentCount() == 1) {
            return mTypes.containsKey(id.getSegment(0)) ? folder(id.getSegment(0)) : null;
        }
        int resId = resolve(id);
        return resId == 0 ? null : resource(id.getSegment(0), id.getSegment(1), resId);
    }

    /**
     * The entries below an id, or null if it is no folder.
     */
    private List<DTO> children(Id parent) {
        if (!ID.equals(parent.getDataSourceId())) {
            return null;
        }
        List<DTO> out = new ArrayList<>();
        // The root lists one folder per registered type, in map order.
        if (parent.isEmpty()) {
            for (String type : mTypes.keySet()) {
                out.add(folder(type));
            }
            return out;
        }
        // A two-segment id, which names a resource and not a folder, or an unregistered type both
        // yield null, and query reports that as ResourceNotFound.
        Class<?> type = parent.getSegmentCount() == 1 ? mTypes.get(parent.getSegment(0)) : null;
        if (type == null) {
            return null;
        }
        for (Field f : type.getFields()) {
            if (isResourceField(f)) {
                try {
                    // Each field passes through resource, which asks Resources for its value, so
                    // listing a folder costs one resource lookup per entry.
                    out.add(resource(type.getSimpleName(), f.getName(), f.getInt(null)));
                } catch (IllegalAccessException e) {
                    // not readable: skipped
                }
            }
        }
        return out;
    }

    /**
     * An inner class with no state of its own, so it reads the outer fields directly; execute
     * creates a new one for each call.
     */
    private final class Transaction implements DataSourceTransaction, DSIdRead {

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
            // Returns this transaction for any type it is an instance of, such as DSIdRead or
            // DataSourceTransaction; every other abstraction is a ProtocolError.
            if (abstraction.isInstance(this)) {
                return Result.ok(abstraction.cast(this));
            }
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, ID + " does not offer " + abstraction.getSimpleName()));
        }

        @Override
        public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
            DSQuery.Filter filter = query.getFilter();
            Optional<Id> id = filter.getValue(DTId.class);
            Optional<Id> parent = filter.getValue(DTParentId.class);
            List<DTO> found = new ArrayList<>();
            // An id takes precedence when both are set. An unknown id gives an empty result rather
            // than an error, while an unknown parent is an error.
            if (id.isPresent()) {
                DTO dto = entry(id.get());
                if (dto != null) {
                    found.add(dto);
                }
            } else if (parent.isPresent()) {
                List<DTO> children = children(parent.get());
                if (children == null) {
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a folder: " + parent.get()));
                }
                found.addAll(children);
            } else {
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, ID + " needs an id or parent id to query"));
            }
            // Only the id or parent filter is applied above; everything else the query holds is
            // left to query.apply on the candidate list.
            return Result.ok(new DS.ListIterator<>(query.apply(found)));
        }

        @Override
        public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
            // Only (type, name) ids can be read; the root, folders and unknown names give
            // ResourceNotFound.
            int resId = resolve(id);
            if (resId == 0) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no resource " + id));
            }
            // The stream is closed when operation returns, so operation must finish with it before
            // returning. A resource with no file behind it fails here with NotFoundException.
            try (InputStream in = mContext.getResources().openRawResource(resId)) {
                return operation.apply(in);
            } catch (IOException | Resources.NotFoundException e) {
                // An IOException thrown by operation itself also lands here and is reported as
                // ResourceNotFound.
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "failed to read " + id, e));
            }
        }
    }
}
