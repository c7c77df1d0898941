// Stand-in for androidx.work.OneTimeWorkRequest (R8 name T0.B).
package T0;

import androidx.work.WorkRequest;

import java.util.Set;
import java.util.UUID;

import c1.o_2;

public final class B_2 extends WorkRequest {
    B_2(UUID id, o_2 workSpec, Set<String> tags) {
        super(id, workSpec, tags);
    }
}
