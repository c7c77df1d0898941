// Stand-in for androidx.work.PeriodicWorkRequest.
package androidx.work;

import androidx.work.impl.model.WorkSpec;

import java.util.Set;
import java.util.UUID;

public final class PeriodicWorkRequest extends WorkRequest {
    PeriodicWorkRequest(UUID id, WorkSpec workSpec, Set<String> tags) {
        super(id, workSpec, tags);
    }

    /** The caller sets the interval and flex on the work spec. */
    public static final class Builder extends WorkRequest.Builder {
        public Builder(Class<? extends ListenableWorker> workerClass) {
            super(workerClass);
        }

        @Override
        protected WorkRequest buildInternal() {
            // Only a nonzero interval is checked; the library raises intervals under 15 minutes to
            // that minimum.
            if (!workSpec.isPeriodic()) {
                throw new IllegalArgumentException("Periodic work needs a repeat interval");
            }
            return new PeriodicWorkRequest(id, workSpec, tags);
        }
    }
}
