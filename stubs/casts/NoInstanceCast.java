// Stand-in for the compiler's helper for a cast to a type with no instances.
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
