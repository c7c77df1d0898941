// Stand-in for kotlin.collections.CollectionsKt (R8 name X3.f): toList and toSet.
package X3;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class f_2 {
    private f_2() {
    }

    /** The elements as a read-only list, in iteration order. */
    public static <T> List<T> F(Iterable<? extends T> elements) {
        return CollectionsKt.toList(elements);
    }

    /** The distinct elements as a read-only set that keeps the first-seen order. */
    public static <T> Set<T> H(Iterable<? extends T> elements) {
        return CollectionsKt.toSet(elements);
    }
}
