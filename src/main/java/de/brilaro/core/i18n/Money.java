package de.brilaro.core.i18n;

/**
 * An amount of money in the smallest unit of its currency (cents), with the currency.
 */
public final class Money {
    private final CurrencyCode mCurrency;
    private final long mValue;

    private Money(CurrencyCode currency, long value) {
        mCurrency = currency;
        mValue = value;
    }

    public static Money moneyOf(CurrencyCode currency, long value) {
        return new Money(currency, value);
    }

    /**
     * The amount in the currency of the ISO code; a null code gives money without a currency.
     */
    public static Money moneyOf(String isoCode, long value) {
        return new Money(isoCode == null ? null : CurrencyCode.getByCode(isoCode), value);
    }

    public CurrencyCode getCurrency() {
        return mCurrency;
    }

    /**
     * The amount in cents.
     */
    public long getValue() {
        return mValue;
    }

    public int intValue() {
        return (int) mValue;
    }

    /**
     * The sum; both amounts must be in the same currency.
     */
    public Money add(Money other) {
        if (mCurrency != other.mCurrency && mCurrency != null && other.mCurrency != null) {
            throw new IllegalArgumentException("can't add " + other.mCurrency + " to " + mCurrency);
        }
        return new Money(mCurrency != null ? mCurrency : other.mCurrency, mValue + other.mValue);
    }

    public Money mul(long factor) {
        return new Money(mCurrency, mValue * factor);
    }

    public Money mul(int factor) {
        return mul((long) factor);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Money && ((Money) o).mValue == mValue && ((Money) o).mCurrency == mCurrency;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mValue) * 31 + (mCurrency == null ? 0 : mCurrency.hashCode());
    }

    @Override
    public String toString() {
        return mValue + " " + mCurrency;
    }
}
