package com.brilaro.wdg;

/**
 * A value with a unit, e.g. a length in tenths of a millimetre or a density in dots per inch.
 * Values convert between units of the same kind with {@link #getAs}.
 */
public final class Scalar<U extends Scalar.Unit> extends Number {

    /**
     * A unit: its kind and the factor that turns one of it into the base unit of that kind.
     */
    public interface Unit {
        String getKind();

        double getFactorToBase();
    }

    /**
     * Lengths. Pixels have no physical size, so they only convert to pixels.
     */
    public enum UnitLength implements Unit {
        Pixel("pixel", 1),
        Millimeter("length", 1),
        TenthsOfAMillimeter("length", 0.1),
        Inch("length", 25.4);

        private final String mKind;
        private final double mFactor;

        UnitLength(String kind, double factor) {
            mKind = kind;
            mFactor = factor;
        }

        public static Scalar<UnitLength> length(double value, UnitLength unit) {
            return new Scalar<>(value, unit);
        }

        @Override
        public String getKind() {
            return mKind;
        }

        @Override
        public double getFactorToBase() {
            return mFactor;
        }
    }

    /**
     * Densities, based on dots per millimetre.
     */
    public enum UnitDensity implements Unit {
        DotsPerMillimeter(1),
        DotsPerInch(1 / 25.4);

        private final double mFactor;

        UnitDensity(double factor) {
            mFactor = factor;
        }

        public static Scalar<UnitDensity> density(double value, UnitDensity unit) {
            return new Scalar<>(value, unit);
        }

        @Override
        public String getKind() {
            return "density";
        }

        @Override
        public double getFactorToBase() {
            return mFactor;
        }
    }

    /**
     * Durations, based on seconds.
     */
    public enum UnitTime implements Unit {
        SECONDS(1),
        MILLISECONDS(0.001);

        private final double mFactor;

        UnitTime(double factor) {
            mFactor = factor;
        }

        public static Scalar<UnitTime> time(double value, UnitTime unit) {
            return new Scalar<>(value, unit);
        }

        @Override
        public String getKind() {
            return "time";
        }

        @Override
        public double getFactorToBase() {
            return mFactor;
        }
    }

    private final double mValue;
    private final U mUnit;

    public Scalar(double value, U unit) {
        mValue = value;
        mUnit = unit;
    }

    public double getValue() {
        return mValue;
    }

    public U getUnit() {
        return mUnit;
    }

    /**
     * The same quantity in the given unit. Throws IllegalArgumentException for a unit of another
     * kind, e.g. pixels to millimetres.
     */
    public Scalar<U> getAs(U unit) {
        if (unit == mUnit) {
            return this;
        }
        if (!unit.getKind().equals(mUnit.getKind())) {
            throw new IllegalArgumentException("cannot convert " + mUnit + " to " + unit);
        }
        return new Scalar<>(mValue * mUnit.getFactorToBase() / unit.getFactorToBase(), unit);
    }

    @Override
    public int intValue() {
        return (int) mValue;
    }

    @Override
    public long longValue() {
        return (long) mValue;
    }

    @Override
    public float floatValue() {
        return (float) mValue;
    }

    @Override
    public double doubleValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Scalar)) {
            return false;
        }
        Scalar<?> other = (Scalar<?>) o;
        return Double.compare(mValue, other.mValue) == 0 && mUnit == other.mUnit;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mValue) * 31 + mUnit.hashCode();
    }

    @Override
    public String toString() {
        return mValue + " " + mUnit;
    }
}
