// Stand-in for androidx.work.Data (R8 name T0.i); the code lives in androidx.work.Data.
package T0;

import androidx.work.Data;

import java.util.Map;

public final class i extends Data {
    public i(Map<String, ?> values) {
        super(values);
    }
}
