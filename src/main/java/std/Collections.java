package std;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Functional helpers for collections.
 */
public final class Collections {

    private Collections() {
    }

    /**
     * @return a new list holding the function's result for each element, in iteration order
     */
    public static <R, A> List<R> map(Collection<? extends A> source, Function<R, ? super A> function) {
        final List<R> result = new ArrayList<>(source.size());
        for (A a : source) {
            result.add(function.apply(a));
        }
        return result;
    }
}
