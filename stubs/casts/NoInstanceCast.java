// Stand-in for the R8-synthesized cast helper that replaces a cast to a type with no instances.
package casts;

public final class NoInstanceCast {
    private NoInstanceCast() {
    }

    /** No object can have the target type, so any non-null value fails the cast. */
    public static void cast(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName() + " cannot be cast to a type with no instances");
        }
    }
}
