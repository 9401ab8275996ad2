package std.datasource.cts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.datasource.DataSource;

/**
 * What a data source offers: the queries it runs, the isolation levels it opens transactions
 * with, the abstractions its transactions have and the fields (projections) its entries carry.
 * Each is either guaranteed or only optionally there.
 */
public final class Capabilities {

    public enum AvailabilityCategory {
        /**
         * Always there.
         */
        Guaranteed,
        /**
         * There under conditions, which the capability's note tells.
         */
        Optional
    }

    /**
     * One capability with its availability.
     */
    public static final class Cap<T> {
        private final T mValue;
        private final AvailabilityCategory mCategory;
        private final String mNote;

        private Cap(T value, AvailabilityCategory category, String note) {
            mValue = value;
            mCategory = category;
            mNote = note;
        }

        public static <T> Cap<T> guaranteed(T value) {
            return new Cap<>(value, AvailabilityCategory.Guaranteed, null);
        }

        /**
         * @param condition when the capability is there
         */
        public static <T> Cap<T> optional(T value, String condition) {
            return new Cap<>(value, AvailabilityCategory.Optional, condition);
        }

        public T getValue() {
            return mValue;
        }

        public AvailabilityCategory getCategory() {
            return mCategory;
        }

        /**
         * @return true if this capability is at least as available as asked: a guaranteed one
         * satisfies both categories, an optional one only Optional
         */
        boolean satisfies(AvailabilityCategory asked) {
            return mCategory == AvailabilityCategory.Guaranteed || asked == AvailabilityCategory.Optional;
        }

        @Override
        public String toString() {
            return mValue + " (" + mCategory + (mNote != null ? ": " + mNote : "") + ")";
        }
    }

    public static final class CapabilitiesBuilder {
        private final List<Cap<?>> mQueries = new ArrayList<>();
        private final List<Cap<DataSource.IsolationLevel>> mIsolations = new ArrayList<>();
        private final List<Cap<?>> mAbstractions = new ArrayList<>();
        private final List<Cap<?>> mProjections = new ArrayList<>();

        private CapabilitiesBuilder() {
        }

        public static CapabilitiesBuilder declare() {
            return new CapabilitiesBuilder();
        }

        /**
         * @param query a capability whose value is a query master, see
         *              {@link std.datasource.cts.queries.Queries#getMaster(Class)}
         */
        public CapabilitiesBuilder addQuery(Cap<?> query) {
            mQueries.add(query);
            return this;
        }

        public CapabilitiesBuilder addIsolation(Cap<DataSource.IsolationLevel> isolation) {
            mIsolations.add(isolation);
            return this;
        }

        /**
         * @param abstraction a capability whose value is the class of an abstraction
         */
        public CapabilitiesBuilder addAbstraction(Cap<? extends Class<?>> abstraction) {
            mAbstractions.add(abstraction);
            return this;
        }

        /**
         * @param projection a capability whose value is the class of a field
         */
        public CapabilitiesBuilder addProjection(Cap<? extends Class<?>> projection) {
            mProjections.add(projection);
            return this;
        }

        public Capabilities create() {
            return new Capabilities(this);
        }
    }

    private final List<Cap<?>> mQueries;
    private final List<Cap<DataSource.IsolationLevel>> mIsolations;
    private final List<Cap<?>> mAbstractions;
    private final List<Cap<?>> mProjections;

    private Capabilities(CapabilitiesBuilder b) {
        mQueries = Collections.unmodifiableList(new ArrayList<>(b.mQueries));
        mIsolations = Collections.unmodifiableList(new ArrayList<>(b.mIsolations));
        mAbstractions = Collections.unmodifiableList(new ArrayList<>(b.mAbstractions));
        mProjections = Collections.unmodifiableList(new ArrayList<>(b.mProjections));
    }

    private static boolean has(List<? extends Cap<?>> caps, AvailabilityCategory category, Object value) {
        for (Cap<?> c : caps) {
            if (c.getValue().equals(value) && c.satisfies(category)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasProjection(AvailabilityCategory category, Class<?> projection) {
        return has(mProjections, category, projection);
    }

    public boolean hasDataSourceAbstraction(AvailabilityCategory category, Class<?> abstraction) {
        return has(mAbstractions, category, abstraction);
    }

    /**
     * @param master a query master, see {@link std.datasource.cts.queries.Queries#getMaster(Class)}
     */
    public boolean hasQuery(AvailabilityCategory category, Object master) {
        return has(mQueries, category, master);
    }

    public boolean hasIsolation(AvailabilityCategory category, DataSource.IsolationLevel level) {
        return has(mIsolations, category, level);
    }

    @Override
    public String toString() {
        return "Capabilities(queries " + mQueries + ", isolations " + mIsolations + ", abstractions " + mAbstractions
                + ", projections " + mProjections + ")";
    }
}
