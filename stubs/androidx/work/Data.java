// Stand-in for androidx.work.Data (R8 name T0.i, a thin subclass).
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The key-value input a worker is given. */
public class Data {
    public static final int MAX_DATA_BYTES = 10 * 1024;
    public static final Data EMPTY = new Data(Collections.<String, Object>emptyMap());

    /** The values by key. */
    public final Map<String, Object> a;

    public Data(Map<String, ?> values) {
        this.a = new HashMap<>(values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Data && a.equals(((Data) other).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return "Data " + a;
    }
}
