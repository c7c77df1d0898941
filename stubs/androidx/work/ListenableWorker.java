// Stand-in for androidx.work.ListenableWorker.
package androidx.work;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A unit of work WorkManager creates by reflection with (Context, WorkerParameters) and starts
 * with startWork. WorkManager cancels its result when its work is cancelled while it runs.
 */
public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        if (appContext == null) {
            throw new IllegalArgumentException("Application Context is null");
        }
        if (workerParams == null) {
            throw new IllegalArgumentException("WorkerParameters is null");
        }
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    public Executor getBackgroundExecutor() {
        return workerParams.getBackgroundExecutor();
    }

    /** Starts the work; the future gives its result. */
    public abstract Future<Result> startWork();

    /** How a run ended: success or failure. */
    public abstract static class Result {
        Result() {
        }

        public static final class Success extends Result {
            public Success() {
            }
        }

        public static final class Failure extends Result {
            public Failure() {
            }
        }
    }
}
