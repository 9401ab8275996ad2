package de.brilaro.cewe.wdyppm.v1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The markers of an area: sets of values in namespaces, such as the add-ons that an area adds to
 * the order or the sets of areas that belong together. Changes write through to the area.
 */
public class Markers {

    /**
     * The namespaces of markers.
     */
    public enum Namespace {
        /** Article ids of add-ons that the area adds to the order. */
        ADDONS,
        /** Ids of loose sets of areas that belong together, such as a video and its QR code. */
        AREA_SET_META,
        /** Ids of sets of areas that move and clip together, such as a drawing and its frame. */
        AREA_SET_ENTANGLED,
        /** Kinds of the area beyond its type, names of de.brilaro.cewe.ppm.AreaSubType. */
        AREA_SUBTYPE,
        /** Keys of referenced content that the production prints instead of the area. */
        AREA_ALTERNATIVE_PRODUCTION_CONTENT,
        /** States of the area, names of {@link AreaFlag}. */
        AREA_FLAGS,
        /** What the user must not do with the area, names of {@link AreaRestrictionFlag}. */
        AREA_RESTRICTIONS
    }

    /**
     * States of an area.
     */
    public enum AreaFlag {
        /** The content that the area refers to was not found. */
        ENTRY_NOT_FOUND,
        /** The area hides what lies under it, it is not drawn see-through. */
        SOLID
    }

    /**
     * What the user must not do with an area.
     */
    public enum AreaRestrictionFlag {
        FIXED_REMOVAL_AREA,
        FIXED_REMOVAL_CONTENT,
        FIXED_CONTENT_SWAPPABLE,
        FIXED_WIDTH_HEIGHT,
        FIXED_BORDER,
        FIXED_Z,
        FIXED_INNER_MATRIX
    }

    /**
     * The values of one namespace.
     *
     * @param <E> String, or an enum whose constants' names are the values
     */
    public static class MarkerSet<E> implements Iterable<E> {

        private final List<Marker> mStore;
        private final String mNamespace;
        private final Class<E> mType;

        MarkerSet(List<Marker> store, Namespace namespace, Class<E> type) {
            mStore = store;
            mNamespace = namespace.name();
            mType = type;
        }

        private String toValue(E e) {
            return e instanceof Enum ? ((Enum<?>) e).name() : String.valueOf(e);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private E fromValue(String s) {
            if (mType == String.class) {
                return (E) s;
            }
            return (E) Enum.valueOf((Class) mType, s);
        }

        private List<E> values() {
            List<E> out = new ArrayList<>();
            synchronized (mStore) {
                for (Marker m : mStore) {
                    if (mNamespace.equals(m.namespace)) {
                        out.add(fromValue(m.value));
                    }
                }
            }
            return out;
        }

        public boolean has(E e) {
            String v = toValue(e);
            synchronized (mStore) {
                for (Marker m : mStore) {
                    if (mNamespace.equals(m.namespace) && v.equals(m.value)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Adds the value unless the set holds it already.
         */
        public void put(E e) {
            synchronized (mStore) {
                if (!has(e)) {
                    mStore.add(new Marker(mNamespace, toValue(e)));
                }
            }
        }

        public void remove(E e) {
            String v = toValue(e);
            synchronized (mStore) {
                mStore.removeIf(m -> mNamespace.equals(m.namespace) && v.equals(m.value));
            }
        }

        /**
         * Removes all values of this namespace.
         */
        public void removeAll() {
            synchronized (mStore) {
                mStore.removeIf(m -> mNamespace.equals(m.namespace));
            }
        }

        public int getSize() {
            return values().size();
        }

        public boolean isEmpty() {
            return getSize() == 0;
        }

        /**
         * Iterates over a snapshot, so the set may change meanwhile.
         */
        @Override
        public Iterator<E> iterator() {
            return values().iterator();
        }
    }

    private final List<Marker> mStore;

    Markers(List<Marker> store) {
        mStore = store;
    }

    /**
     * @return the values of the namespace as strings
     */
    public MarkerSet<String> get(Namespace namespace) {
        return new MarkerSet<>(mStore, namespace, String.class);
    }

    /**
     * @return the values of the namespace as constants of the enum
     */
    public <E extends Enum<E>> MarkerSet<E> get(Namespace namespace, Class<E> type) {
        return new MarkerSet<>(mStore, namespace, type);
    }

    /**
     * Sets the area flags and restrictions by name, for the editor.
     */
    public static class Helper {

        private final Markers mMarkers;

        Helper(Markers markers) {
            mMarkers = markers;
        }

        public MarkerSet<AreaRestrictionFlag> getRestrictions() {
            return mMarkers.get(Namespace.AREA_RESTRICTIONS, AreaRestrictionFlag.class);
        }

        public MarkerSet<AreaFlag> getFlags() {
            return mMarkers.get(Namespace.AREA_FLAGS, AreaFlag.class);
        }

        private void setRestriction(AreaRestrictionFlag flag, boolean on) {
            if (on) {
                getRestrictions().put(flag);
            } else {
                getRestrictions().remove(flag);
            }
        }

        public void setFixedRemovalArea(boolean on) {
            setRestriction(AreaRestrictionFlag.FIXED_REMOVAL_AREA, on);
        }

        public void setFixedRemovalContent(boolean on) {
            setRestriction(AreaRestrictionFlag.FIXED_REMOVAL_CONTENT, on);
        }

        public void setFixedContentSwappable(boolean on) {
            setRestriction(AreaRestrictionFlag.FIXED_CONTENT_SWAPPABLE, on);
        }

        public void setFixedWidthHeight(boolean on) {
            setRestriction(AreaRestrictionFlag.FIXED_WIDTH_HEIGHT, on);
        }

        public void setFixedBorder(boolean on) {
            setRestriction(AreaRestrictionFlag.FIXED_BORDER, on);
        }

        public void setFixedZ(boolean on) {
            setRestriction(AreaRestrictionFlag.FIXED_Z, on);
        }

        public void setFixedInnerMatrix(boolean on) {
            setRestriction(AreaRestrictionFlag.FIXED_INNER_MATRIX, on);
        }

        public void setIsSolid(boolean on) {
            if (on) {
                getFlags().put(AreaFlag.SOLID);
            } else {
                getFlags().remove(AreaFlag.SOLID);
            }
        }
    }
}
