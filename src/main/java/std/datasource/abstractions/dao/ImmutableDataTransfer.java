package std.datasource.abstractions.dao;

/**
 * A field holding an immutable value. Changing it gives a new instance, see
 * {@link #setValue(Object)}.
 */
public abstract class ImmutableDataTransfer<T> implements Field<T> {

    private final T mValue;

    protected ImmutableDataTransfer(T value) {
        if (value == null) {
            throw new IllegalArgumentException("contract violation - value must not be null");
        }
        mValue = value;
    }

    @Override
    public T getValue() {
        return mValue;
    }

    /**
     * @return a new instance of the same field holding the given value
     */
    public abstract ImmutableDataTransfer<T> setValue(T newValue);

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && mValue.equals(((ImmutableDataTransfer<?>) o).mValue);
    }

    @Override
    public int hashCode() {
        return mValue.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mValue + ")";
    }
}
