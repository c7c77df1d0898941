// Stand-in for kotlin.jvm.internal.Intrinsics (R8 name i4.h); the code lives in intrinsics.KotlinIntrinsics.
package i4;

import intrinsics.KotlinIntrinsics;

public final class h_2 extends KotlinIntrinsics {
    private h_2() {
    }

    public static boolean a(Object first, Object second) {
        return areEqual(first, second);
    }

    public static void b(Object value) {
        checkNotNull(value);
    }

    public static void d(String expression, Object value) {
        checkNotNullExpressionValue(expression, value);
    }

    public static void e(String paramName, Object value) {
        checkNotNullParameter(paramName, value);
    }

    public static void i(String propertyName) {
        throwUninitializedProperty(propertyName);
    }
}
