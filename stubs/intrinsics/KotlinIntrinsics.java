// Stand-in for kotlin.jvm.internal.Intrinsics, under the readable name the code calls (R8 name i4.h; i4.h_2 is a thin subclass).
package intrinsics;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null checks Kotlin code runs. Names come first and values second, as the callers pass them.
 * Every failed check throws a NullPointerException whose stack trace starts at the caller.
 */
public class KotlinIntrinsics {
    protected KotlinIntrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw sanitize(new NullPointerException());
        }
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        try {
            Intrinsics.checkNotNullExpressionValue(value, expression);
        } catch (NullPointerException e) {
            throw sanitize(e);
        }
    }

    public static void checkNotNullParameter(String paramName, Object value) {
        if (value == null) {
            StackTraceElement caller = sanitize(new NullPointerException()).getStackTrace()[0];
            throw sanitize(new NullPointerException("Parameter specified as non-null is null: method "
                    + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + paramName));
        }
    }

    public static void checkParameterNotNull(String paramName, Object value) {
        checkNotNullParameter(paramName, value);
    }

    /** Reading a lateinit property before it is set ends in a NullPointerException that names it. */
    public static void throwUninitializedProperty(String propertyName) {
        throw sanitize(new NullPointerException("lateinit property " + propertyName + " has not been initialized"));
    }

    /** Drops the frames of this class and its subclasses, so the trace starts at the caller. */
    private static <T extends Throwable> T sanitize(T throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int first = 0;
        while (first < trace.length && isOwnFrame(trace[first])) {
            first++;
        }
        throwable.setStackTrace(java.util.Arrays.copyOfRange(trace, first, trace.length));
        return throwable;
    }

    private static boolean isOwnFrame(StackTraceElement frame) {
        try {
            Class<?> type = Class.forName(frame.getClassName(), false, KotlinIntrinsics.class.getClassLoader());
            return KotlinIntrinsics.class.isAssignableFrom(type) || type == Intrinsics.class;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
