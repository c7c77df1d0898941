// Stand-in for androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor.
package androidx.work.impl.utils.taskexecutor;

import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.concurrent.Executor;

public final class WorkManagerTaskExecutor {
    /** The serial task executor WorkManager's own operations run on. */
    public final SerialExecutorImpl mBackgroundExecutor;

    public WorkManagerTaskExecutor(Executor backgroundExecutor) {
        this.mBackgroundExecutor = new SerialExecutorImpl(backgroundExecutor);
    }
}
