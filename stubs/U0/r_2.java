// Stand-in for androidx.work.impl.WorkContinuationImpl (R8 name U0.r).
package U0;

import androidx.work.WorkRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import T0.y_2;

/**
 * Requests to enqueue together, as unique work under a name when one is given. The existing-work
 * policy is ExistingWorkPolicy in R8's unboxed form (ordinal + 1): REPLACE or KEEP.
 */
public final class r_2 {
    public static final int REPLACE = 1;
    public static final int KEEP = 2;

    private static final String TAG = y_2.tagWithPrefix("WorkContinuationImpl");

    public final v_2 a;
    public final String b;
    public final int c;
    public final List<? extends WorkRequest> d;
    private Future<?> operation;

    public r_2(v_2 workManagerImpl, String name, int existingWorkPolicy, List<? extends WorkRequest> work) {
        this.a = workManagerImpl;
        this.b = name;
        this.c = existingWorkPolicy;
        this.d = work;
    }

    /** Enqueues the requests once; the future completes when they are recorded. */
    public synchronized Future<?> E() {
        if (operation != null) {
            List<String> ids = new ArrayList<>();
            for (WorkRequest request : d) {
                ids.add(request.b.a);
            }
            y_2.d().g(TAG, "Already enqueued work ids (" + String.join(", ", ids) + ")");
            return operation;
        }
        operation = a.enqueueContinuation(b, c, d);
        return operation;
    }
}
