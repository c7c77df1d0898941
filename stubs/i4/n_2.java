// Stand-in for kotlin.jvm.internal.Ref.FloatRef (R8 name i4.n).
package i4;

import java.io.Serializable;

public final class n_2 implements Serializable {
    public float a;

    @Override
    public String toString() {
        return String.valueOf(a);
    }
}
