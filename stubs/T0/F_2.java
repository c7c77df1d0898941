// Stand-in for androidx.work.PeriodicWorkRequest.Builder (R8 name T0.F); the caller sets the interval and flex on the work spec.
package T0;

import androidx.work.ListenableWorker;
import androidx.work.WorkRequest;

import C0.v_2;

public final class F_2 extends v_2 {
    public F_2(Class<? extends ListenableWorker> workerClass) {
        super(workerClass);
    }

    @Override
    protected WorkRequest buildInternal() {
        if (!b.isPeriodic()) {
            throw new IllegalArgumentException("Periodic work needs a repeat interval");
        }
        return new G_2(a, b, c);
    }
}
