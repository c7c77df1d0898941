// Stand-in for androidx.work.WorkManager (R8 name T0.I).
package T0;

import android.content.Context;

import androidx.work.WorkRequest;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public abstract class I_2 {
    /** The process's WorkManager, created with the default configuration on first use. */
    public static U0.v_2 s(Context context) {
        return U0.v_2.getInstance(context);
    }

    /** Enqueues one request; the future completes once it is recorded. */
    public final Future<?> o(WorkRequest request) {
        return enqueue(Collections.singletonList(request));
    }

    public abstract Future<?> enqueue(List<? extends WorkRequest> requests);
}
