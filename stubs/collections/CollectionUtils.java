// Stand-in for kotlin.collections.CollectionsKt, under the readable name the code calls: last.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The last element; an empty list throws NoSuchElementException. */
    public static <T> T getLast(List<? extends T> list) {
        return CollectionsKt.last(list);
    }
}
