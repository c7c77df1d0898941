// Stand-in for kotlin.collections.CollectionsKt (R8 name X3.l): addAll.
package X3;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class l_2 {
    private l_2() {
    }

    /** Adds every element to the collection; true when it changed. */
    public static <T> boolean x(Collection<? super T> collection, Iterable<? extends T> elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
