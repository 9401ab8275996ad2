package std;

/**
 * An immutable container holding either one value (some) or nothing (none).
 */
public final class Optional<T> {

    private static final Optional<?> NONE = new Optional<>(null);

    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    /**
     * @return the value, or none for null (the file picker's location settings hand their absent
     *         parts in so)
     */
    public static <T> Optional<T> some(T value) {
        return value == null ? none() : new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> none() {
        return (Optional<T>) NONE;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? none() : some(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    public boolean isEmpty() {
        return mValue == null;
    }

    /**
     * @throws Panic if no value is present
     */
    public T get() throws Panic {
        if (mValue == null) {
            throw new Panic("calling get() on an empty Optional");
        }
        return mValue;
    }

    /**
     * @return the value, or the alternative if none is present
     */
    public T get(T alternative) {
        return mValue != null ? mValue : alternative;
    }

    /**
     * @return the value, or null if none is present
     */
    public T asNullable() {
        return mValue;
    }

    /**
     * @return the value, or the one the supplier gives if none is present
     */
    public T getOrDefault(Supplier<? extends T> defaultSupplier) {
        return mValue != null ? mValue : defaultSupplier.get();
    }

    public <R> Optional<R> map(Function<R, ? super T> mapper) {
        return mValue == null ? none() : ofNullable(mapper.apply(mValue));
    }

    public <R> Optional<R> flatMap(Function<Optional<R>, ? super T> mapper) {
        return mValue == null ? none() : mapper.apply(mValue);
    }

    /**
     * Syntax sugar for {@link #flatMap(Function)}: the function runs only when a value is present.
     */
    public <R> Optional<R> ifPresent(Function<Optional<R>, ? super T> function) {
        return flatMap(function);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Optional)) {
            return false;
        }
        final Object other = ((Optional<?>) o).mValue;
        return mValue == null ? other == null : mValue.equals(other);
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue == null ? "none" : "some(" + mValue + ")";
    }
}
