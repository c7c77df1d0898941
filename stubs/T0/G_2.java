// Stand-in for androidx.work.PeriodicWorkRequest (R8 name T0.G).
package T0;

import androidx.work.WorkRequest;

import java.util.Set;
import java.util.UUID;

import c1.o_2;

public final class G_2 extends WorkRequest {
    G_2(UUID id, o_2 workSpec, Set<String> tags) {
        super(id, workSpec, tags);
    }
}
