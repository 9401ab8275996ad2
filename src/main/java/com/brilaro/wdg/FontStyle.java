/*
 * An immutable pair of weight and slant. equals and hashCode both use the two fields, so it can
 * serve as a map key.
 */
package com.brilaro.wdg;

/**
 * Weight and slant of a typeface.
 */
public final class FontStyle {
    public enum Weight {
        NORMAL_WEIGHT, BOLD_WEIGHT
    }

    public enum Slant {
        UPRIGHT_SLANT, ITALIC_SLANT
    }

    private final Weight mWeight;
    private final Slant mSlant;

    public FontStyle(Weight weight, Slant slant) {
        mWeight = weight;
        mSlant = slant;
    }

    public Weight getWeight() {
        return mWeight;
    }

    public Slant getSlant() {
        return mSlant;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontStyle)) {
            return false;
        }
        FontStyle other = (FontStyle) o;
        return mWeight == other.mWeight && mSlant == other.mSlant;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on both enums, so a style built with a null weight or slant throws
        // NullPointerException here, while equals still handles nulls.
        return mWeight.hashCode() * 31 + mSlant.hashCode();
    }

    @Override
    public String toString() {
        return mWeight + "/" + mSlant;
    }
}
