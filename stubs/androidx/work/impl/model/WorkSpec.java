// Stand-in for androidx.work.impl.model.WorkSpec.
package androidx.work.impl.model;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.Logger;
import androidx.work.WorkInfo;

/** One piece of work: which worker, with what input, when, and how far it got. */
public final class WorkSpec {
    public static final String TAG = Logger.tagWithPrefix("WorkSpec");

    public final String id;
    public volatile WorkInfo.State state = WorkInfo.State.ENQUEUED;
    public final String workerClassName;
    public Data input = Data.EMPTY;
    /** In ms. */
    public long initialDelay;
    /** Repeat interval, ms; 0 for one-time work. */
    public long intervalDuration;
    /** In ms: periodic work runs in the last this-many ms of each interval. */
    public long flexDuration;
    public Constraints constraints = Constraints.NONE;
    public int runAttemptCount;
    /** When the work was last enqueued (or its last period began), ms since the epoch. */
    public long lastEnqueueTime;
    /** Periods completed (periodic work). */
    public int periodCount;

    public WorkSpec(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }

    /** A copy of other under a new id. */
    public WorkSpec(String id, WorkSpec other) {
        this.id = id;
        this.state = other.state;
        this.workerClassName = other.workerClassName;
        this.input = other.input;
        this.initialDelay = other.initialDelay;
        this.intervalDuration = other.intervalDuration;
        this.flexDuration = other.flexDuration;
        this.constraints = other.constraints;
        this.runAttemptCount = other.runAttemptCount;
        this.lastEnqueueTime = other.lastEnqueueTime;
        this.periodCount = other.periodCount;
    }

    public boolean isPeriodic() {
        return intervalDuration != 0L;
    }

    /** When the next run is due, ms since the epoch. */
    public long calculateNextRunTime() {
        if (!isPeriodic()) {
            return lastEnqueueTime + initialDelay;
        }
        if (periodCount == 0) {
            return lastEnqueueTime + initialDelay + (intervalDuration - flexDuration);
        }
        return lastEnqueueTime + intervalDuration;
    }

    @Override
    public String toString() {
        return "{WorkSpec: " + id + "}";
    }
}
