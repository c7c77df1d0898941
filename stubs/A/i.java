// Stand-in for the R8-synthesized cast helper (R8 name A.i) that replaces a cast to a type with no instances.
package A;

public final class i {
    private i() {
    }

    /** No object can have the target type, so any non-null value fails the cast. */
    public static void u(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName() + " cannot be cast to a type with no instances");
        }
    }
}
