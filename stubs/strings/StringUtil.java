// Stand-in for the Kotlin string helpers (string templates, joinToString) under the readable name the code calls.
package strings;

import kotlin.collections.CollectionsKt;

public final class StringUtil {
    private StringUtil() {
    }

    /** The three parts one after another. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Appends both parts to the builder and returns its whole text. */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** The elements in order, separated by ", ". */
    public static String join(Iterable<?> elements) {
        return CollectionsKt.joinToString(elements, ", ", "", "", -1, "...", null);
    }
}
