// Stand-in for androidx.work.WorkRequest, the base of OneTimeWorkRequest and PeriodicWorkRequest.
package androidx.work;

import androidx.work.impl.model.WorkSpec;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** What to run (a work spec), under which id and tags. */
public abstract class WorkRequest {
    public final UUID id;
    public final WorkSpec workSpec;
    public final Set<String> tags;

    protected WorkRequest(UUID id, WorkSpec workSpec, Set<String> tags) {
        this.id = id;
        this.workSpec = workSpec;
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    /**
     * Builds a work request for a worker class. The worker class name is always one of its tags.
     * Each build gives a new request; the builder then moves on to a fresh id.
     */
    public abstract static class Builder {
        /** Id of the next request. */
        public UUID id;
        /** Work spec of the next request. */
        public WorkSpec workSpec;
        public final Set<String> tags;

        protected Builder(Class<? extends ListenableWorker> workerClass) {
            this.id = UUID.randomUUID();
            this.workSpec = new WorkSpec(id.toString(), workerClass.getName());
            this.tags = new LinkedHashSet<>();
            this.tags.add(workerClass.getName());
        }

        public final Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            workSpec.initialDelay = timeUnit.toMillis(duration);
            if (Long.MAX_VALUE - System.currentTimeMillis() <= workSpec.initialDelay) {
                throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
            }
            return this;
        }

        public final WorkRequest build() {
            WorkRequest request = buildInternal();
            id = UUID.randomUUID();
            workSpec = new WorkSpec(id.toString(), workSpec);
            return request;
        }

        protected abstract WorkRequest buildInternal();
    }
}
