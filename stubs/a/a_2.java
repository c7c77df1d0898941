// Stand-in for kotlin.collections.CollectionsKt (R8 name a.a): listOf of one element.
package a;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class a_2 {
    private a_2() {
    }

    /** A read-only list holding only the given element. */
    public static <T> List<T> k(T element) {
        return CollectionsKt.listOf(element);
    }
}
