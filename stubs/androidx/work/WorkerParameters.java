// Stand-in for androidx.work.WorkerParameters.
package androidx.work;

import java.util.concurrent.Executor;

/** What WorkManager hands a worker it creates: its input and the executor its work runs on. */
public final class WorkerParameters {
    private final Data inputData;
    private final Executor backgroundExecutor;

    public WorkerParameters(Data inputData, Executor backgroundExecutor) {
        this.inputData = inputData;
        this.backgroundExecutor = backgroundExecutor;
    }

    public Data getInputData() {
        return inputData;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
