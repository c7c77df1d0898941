// Stand-in for kotlin.jvm.functions.Function0 (R8 name h4.a).
package h4;

import kotlin.jvm.functions.Function0;

public interface a_2<R> extends Function0<R> {
}
