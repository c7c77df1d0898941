// Stand-in for kotlin.Function (R8 name g0.c), the method-less marker interface of Kotlin function types.
package g0;

import kotlin.Function;

public interface c_2 extends Function<Object> {
}
