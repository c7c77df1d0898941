// Stand-in for androidx.work.WorkManager.
package androidx.work;

import android.content.Context;

import androidx.work.impl.WorkManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public abstract class WorkManager {
    /** The process's WorkManager, created with the default configuration on first use. */
    public static WorkManagerImpl getInstance(Context context) {
        return WorkManagerImpl.getInstance(context);
    }

    /** Enqueues one request; the future completes once it is recorded. */
    public final Future<?> enqueue(WorkRequest request) {
        return enqueue(Collections.singletonList(request));
    }

    public abstract Future<?> enqueue(List<? extends WorkRequest> requests);
}
