// Stand-in for androidx.work.WorkRequest.Builder (R8 name C0.v).
package C0;

import androidx.work.ListenableWorker;
import androidx.work.WorkRequest;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import c1.o_2;

/**
 * Builds a work request for a worker class. The worker class name is always one of its tags.
 * Each build gives a new request; the builder then moves on to a fresh id.
 */
public abstract class v_2 {
    /** Id of the next request. */
    public UUID a;
    /** Work spec of the next request. */
    public o_2 b;
    /** Tags. */
    public final Set<String> c;

    protected v_2(Class<? extends ListenableWorker> workerClass) {
        this.a = UUID.randomUUID();
        this.b = new o_2(a.toString(), workerClass.getName());
        this.c = new LinkedHashSet<>();
        this.c.add(workerClass.getName());
    }

    /** Sets the initial delay. */
    public final v_2 h(long duration, TimeUnit timeUnit) {
        b.g = timeUnit.toMillis(duration);
        if (Long.MAX_VALUE - System.currentTimeMillis() <= b.g) {
            throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
        }
        return this;
    }

    /** Builds the request. */
    public final WorkRequest b() {
        WorkRequest request = buildInternal();
        a = UUID.randomUUID();
        b = new o_2(a.toString(), b);
        return request;
    }

    protected abstract WorkRequest buildInternal();
}
