// Stand-in for androidx.work.OperationKt: launchOperation.
package androidx.work;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import kotlin.jvm.functions.Function0;

public final class OperationKt {
    private OperationKt() {
    }

    /**
     * Runs block on executor inside a trace section named label. The future completes when the
     * block has run, or fails with what it threw.
     */
    public static FutureTask<Void> launchOperation(Tracer tracer, String label, Executor executor, Function0<?> block) {
        FutureTask<Void> operation = new FutureTask<>(() -> {
            boolean traced = tracer.isEnabled();
            if (traced) {
                tracer.beginSection(label);
            }
            try {
                block.invoke();
            } finally {
                if (traced) {
                    tracer.endSection();
                }
            }
            return null;
        });
        executor.execute(operation);
        return operation;
    }
}
