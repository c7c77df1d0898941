package util;

/** Builds the tags that name fragments and dialogs: a prefix followed by a number, e.g. "f0". */
public final class TagBuilder {
    private TagBuilder() {
    }

    public static String build(String prefix, int number) {
        return prefix + number;
    }
}
