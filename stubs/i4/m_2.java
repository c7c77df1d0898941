// Stand-in for kotlin.jvm.internal.Ref.BooleanRef (R8 name i4.m).
package i4;

import java.io.Serializable;

public final class m_2 implements Serializable {
    public boolean a;

    @Override
    public String toString() {
        return String.valueOf(a);
    }
}
