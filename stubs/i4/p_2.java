// Stand-in for kotlin.jvm.internal.Reflection (R8 name i4.p).
package i4;

public final class p_2 {
    private p_2() {
    }

    /** The Kotlin class reference for a Java class. */
    public static e_2 a(Class<?> jClass) {
        return new e_2(jClass);
    }
}
