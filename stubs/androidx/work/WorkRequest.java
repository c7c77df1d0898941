// Stand-in for androidx.work.WorkRequest, the base of T0.B_2 and T0.G_2.
package androidx.work;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** What to run (a work spec), under which id and tags. */
public abstract class WorkRequest {
    public final UUID a;
    public final c1.o_2 b;
    public final Set<String> c;

    protected WorkRequest(UUID id, c1.o_2 workSpec, Set<String> tags) {
        this.a = id;
        this.b = workSpec;
        this.c = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }
}
