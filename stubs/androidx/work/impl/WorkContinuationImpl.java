// Stand-in for androidx.work.impl.WorkContinuationImpl.
package androidx.work.impl;

import androidx.work.Logger;
import androidx.work.WorkRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Requests to enqueue together, as unique work under a name when one is given. The existing-work
 * policy is an ExistingWorkPolicy as a number (ordinal + 1): REPLACE or KEEP.
 */
public final class WorkContinuationImpl {
    public static final int REPLACE = 1;
    public static final int KEEP = 2;

    private static final String TAG = Logger.tagWithPrefix("WorkContinuationImpl");

    public final WorkManagerImpl mWorkManagerImpl;
    public final String mName;
    public final int mExistingWorkPolicy;
    public final List<? extends WorkRequest> mWork;
    private Future<?> operation;

    public WorkContinuationImpl(WorkManagerImpl workManagerImpl, String name, int existingWorkPolicy, List<? extends WorkRequest> work) {
        this.mWorkManagerImpl = workManagerImpl;
        this.mName = name;
        this.mExistingWorkPolicy = existingWorkPolicy;
        this.mWork = work;
    }

    /** Enqueues the requests once; the future completes when they are recorded. */
    public synchronized Future<?> enqueue() {
        if (operation != null) {
            List<String> ids = new ArrayList<>();
            for (WorkRequest request : mWork) {
                ids.add(request.workSpec.id);
            }
            Logger.get().warning(TAG, "Already enqueued work ids (" + String.join(", ", ids) + ")");
            return operation;
        }
        operation = mWorkManagerImpl.enqueueContinuation(mName, mExistingWorkPolicy, mWork);
        return operation;
    }
}
