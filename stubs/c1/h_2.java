// Stand-in for androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor (R8 name c1.h).
package c1;

import java.util.concurrent.Executor;

import C0.x_2;

public final class h_2 {
    /** The serial task executor WorkManager's own operations run on. */
    public final x_2 a_3;

    public h_2(Executor backgroundExecutor) {
        this.a_3 = new x_2(backgroundExecutor);
    }
}
