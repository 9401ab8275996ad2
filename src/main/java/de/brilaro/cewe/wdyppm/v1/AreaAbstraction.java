/*
 * Shared base of the typed views of an area. Each view holds its area and reads and writes the
 * area's package-visible fields and settings directly, so a change shows at once in the area and
 * in every other view of it. Static helpers convert stored JSON ids and matrices of nine values.
 */
package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * Base of the abstractions: typed views of an area that read and write the area itself.
 */
abstract class AreaAbstraction {

    protected final Area mArea;

    AreaAbstraction(Area area) {
        mArea = area;
    }

    public Area getArea() {
        return mArea;
    }

    static Id parseId(String json) {
        // A null or empty stored value means no id, so callers get null instead of a parse
        // failure.
        if (json == null || json.isEmpty()) {
            return null;
        }
        return Id.parse(json).get();
    }

    static String toJson(Id id) {
        return id == null ? null : id.toJson();
    }

    /**
     * Reads a 3x3 matrix stored as nine comma separated values; identity when none is stored.
     */
    static void readMatrix(String stored, float[] dest) {
        if (stored == null || stored.isEmpty()) {
            for (int i = 0; i < 9; i++) {
                // Indices 0, 4 and 8 form the diagonal of a row-major 3x3 matrix, so this writes
                // the identity.
                dest[i] = (i % 4 == 0) ? 1f : 0f;
            }
            return;
        }
        String[] parts = stored.split(",");
        // Any count other than nine throws before dest is touched, e.g. "1,0,0".
        if (parts.length != 9) {
            throw new IllegalStateException("a matrix needs nine values: " + stored);
        }
        for (int i = 0; i < 9; i++) {
            dest[i] = Float.parseFloat(parts[i].trim());
        }
    }

    static String writeMatrix(float[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            if (i > 0) sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Identity of the area decides, not Area.equals: two views over equal but distinct areas
        // are unequal.
        return o != null && o.getClass() == getClass() && ((AreaAbstraction) o).mArea == mArea;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mArea) * 31 + getClass().hashCode();
    }
}
