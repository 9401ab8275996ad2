package std.datasource.abstractions.ds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import std.Optional;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Field;

/**
 * A query for entries of a data source: which fields to deliver (projection), which entries
 * (filter) and in which order (sorting).
 */
public final class DSQuery {

    private DSQuery() {
    }

    public enum SortingDirection {
        Ascending,
        Descending
    }

    /**
     * The fields a query asks for.
     */
    public static final class Projection {
        private final List<Class<?>> mFields;

        private Projection(List<Class<?>> fields) {
            mFields = fields;
        }

        /**
         * @return true if every field is asked for
         */
        public boolean isAll() {
            return mFields == null;
        }

        public boolean contains(Class<?> field) {
            return mFields == null || mFields.contains(field);
        }
    }

    public static final class ProjectionBuilder {
        private ProjectionBuilder() {
        }

        /**
         * @return the projection asking for every field the source has
         */
        public static Projection all() {
            return new Projection(null);
        }
    }

    /**
     * One condition of a filter: the value of the field is the given one. A MimeType value
     * matches every type it contains, and directories, which have no type of content: they are
     * listed to be opened.
     */
    public static final class Condition {
        private final Class<?> mField;
        private final Object mValue;

        Condition(Class<?> field, Object value) {
            mField = field;
            mValue = value;
        }

        public Class<?> getField() {
            return mField;
        }

        public Object getValue() {
            return mValue;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        boolean matches(DTO dto) {
            final Object v = dto.get((Class) mField, null);
            if (v == null) {
                return mValue instanceof DTMimeType.MimeType && dto.get(DTEntryType.class, null) == DTEntryType.EntryType.Directory;
            }
            if (mValue instanceof DTMimeType.MimeType && v instanceof DTMimeType.MimeType) {
                return ((DTMimeType.MimeType) mValue).contains((DTMimeType.MimeType) v);
            }
            return mValue.equals(v);
        }
    }

    /**
     * The conditions an entry must all meet.
     */
    public static final class Filter {
        private final List<Condition> mConditions;

        Filter(List<Condition> conditions) {
            mConditions = Collections.unmodifiableList(new ArrayList<>(conditions));
        }

        public List<Condition> getConditions() {
            return mConditions;
        }

        public boolean matches(DTO dto) {
            for (Condition c : mConditions) {
                if (!c.matches(dto)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * @return the value the filter requires for the field, if it has such a condition
         */
        public <V> Optional<V> getValue(Class<? extends Field<V>> field) {
            for (Condition c : mConditions) {
                if (c.mField == field) {
                    @SuppressWarnings("unchecked")
                    final V v = (V) c.mValue;
                    return Optional.some(v);
                }
            }
            return Optional.none();
        }
    }

    public static final class FilterBuilder {
        private final List<Condition> mConditions = new ArrayList<>();

        private FilterBuilder() {
        }

        /**
         * @return the filter passing every entry
         */
        public static Filter none() {
            return new Filter(Collections.emptyList());
        }

        public static FilterBuilder declare() {
            return new FilterBuilder();
        }

        /**
         * Starts a condition on the field.
         */
        public <V> Where<V> where(Class<? extends Field<V>> field) {
            return new Where<>(this, field);
        }

        public Filter finish() {
            return new Filter(mConditions);
        }

        /**
         * A condition being declared.
         */
        public static final class Where<V> {
            private final FilterBuilder mBuilder;
            private final Class<?> mField;

            Where(FilterBuilder builder, Class<?> field) {
                mBuilder = builder;
                mField = field;
            }

            /**
             * The field must have the value.
             */
            public FilterBuilder is(V value) {
                mBuilder.mConditions.add(new Condition(mField, value));
                return mBuilder;
            }
        }
    }

    /**
     * The order of the entries: by the first field, on equal values by the next, and so on.
     */
    public static final class Sorting {
        private final List<Class<?>> mFields;
        private final List<SortingDirection> mDirections;

        Sorting(List<Class<?>> fields, List<SortingDirection> directions) {
            mFields = Collections.unmodifiableList(new ArrayList<>(fields));
            mDirections = Collections.unmodifiableList(new ArrayList<>(directions));
        }

        public boolean isNone() {
            return mFields.isEmpty();
        }

        /**
         * @return the order as a comparator; entries lacking a field come last
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Comparator<DTO> asComparator() {
            return (a, b) -> {
                for (int i = 0; i < mFields.size(); i++) {
                    final Object va = a.get((Class) mFields.get(i), null);
                    final Object vb = b.get((Class) mFields.get(i), null);
                    int c;
                    if (va == null || vb == null) {
                        c = va == null ? (vb == null ? 0 : 1) : -1;
                    } else {
                        c = ((Comparable) va).compareTo(vb);
                        if (mDirections.get(i) == SortingDirection.Descending) {
                            c = -c;
                        }
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            };
        }
    }

    public static final class SortingBuilder {
        private final List<Class<?>> mFields = new ArrayList<>();
        private final List<SortingDirection> mDirections = new ArrayList<>();

        private SortingBuilder() {
        }

        /**
         * @return the sorting that keeps the order of the source
         */
        public static Sorting none() {
            return new Sorting(Collections.emptyList(), Collections.emptyList());
        }

        public static SortingBuilder declare() {
            return new SortingBuilder();
        }

        /**
         * Sorts by the field (of comparable values), after the fields given before.
         */
        public SortingBuilder sortBy(Class<? extends Field<?>> field, SortingDirection direction) {
            mFields.add(field);
            mDirections.add(direction);
            return this;
        }

        public Sorting finish() {
            return new Sorting(mFields, mDirections);
        }
    }

    /**
     * A query; made by {@link #create} or by one of the query masters of
     * std.datasource.cts.queries, which it then names as its master.
     */
    public static final class Query {
        private final Projection mProjection;
        private final Filter mFilter;
        private final Sorting mSorting;
        private final Object mMaster;

        private Query(Projection projection, Filter filter, Sorting sorting, Object master) {
            mProjection = projection;
            mFilter = filter;
            mSorting = sorting;
            mMaster = master;
        }

        public static Query create(Projection projection, Filter filter, Sorting sorting) {
            return new Query(projection, filter, sorting, null);
        }

        /**
         * @return a query made by the given master
         */
        public static Query create(Object master, Projection projection, Filter filter, Sorting sorting) {
            return new Query(projection, filter, sorting, master);
        }

        public Projection getProjection() {
            return mProjection;
        }

        public Filter getFilter() {
            return mFilter;
        }

        public Sorting getSorting() {
            return mSorting;
        }

        /**
         * @return the master that made the query, none for a query made by hand
         */
        public Optional<Object> getMaster() {
            return Optional.ofNullable(mMaster);
        }

        /**
         * Applies filter and sorting to the given entries, for sources that cannot do it
         * themselves.
         */
        public List<DTO> apply(List<DTO> entries) {
            final List<DTO> res = new ArrayList<>();
            for (DTO d : entries) {
                if (mFilter.matches(d)) {
                    res.add(d);
                }
            }
            if (!mSorting.isNone()) {
                Collections.sort(res, mSorting.asComparator());
            }
            return res;
        }
    }
}
