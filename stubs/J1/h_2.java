// Stand-in for androidx.work.OperationKt (R8 name J1.h): launchOperation.
package J1;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import T0.z_2;
import kotlin.jvm.functions.Function0;

public final class h_2 {
    private h_2() {
    }

    /**
     * Runs block on executor inside a trace section named label. The future completes when the
     * block has run, or fails with what it threw.
     */
    public static FutureTask<Void> z(z_2 tracer, String label, Executor executor, Function0<?> block) {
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
