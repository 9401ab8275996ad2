/*
 * Holds two values that the setters can replace, null included. Equality, hash code and string
 * form all follow the current values, so a pair used as a map key or set element must not be
 * changed while it is stored there.
 */
package de.brilaro.core.lang;

/**
 * A mutable pair of two values.
 */
public class Pair<A, B> {
    private A mFirst;
    private B mSecond;

    public Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }

    public void setFirst(A first) {
        mFirst = first;
    }

    public void setSecond(B second) {
        mSecond = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Type arguments are erased at run time, so any Pair with equal values matches, whatever
        // its declared types; two null values count as equal.
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> pair = (Pair<?, ?>) o;
        return java.util.Objects.equals(mFirst, pair.mFirst) && java.util.Objects.equals(mSecond, pair.mSecond);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mFirst, mSecond);
    }

    @Override
    public String toString() {
        return "(" + mFirst + ", " + mSecond + ")";
    }
}
