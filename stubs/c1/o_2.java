// Stand-in for androidx.work.impl.model.WorkSpec (R8 name c1.o).
package c1;

import androidx.work.Data;
import androidx.work.WorkInfo;

import T0.d_2;
import T0.y_2;

/** One piece of work: which worker, with what input, when, and how far it got. */
public final class o_2 {
    public static final String y = y_2.tagWithPrefix("WorkSpec");

    /** Id. */
    public final String a;
    /** State. */
    public volatile WorkInfo.State b = WorkInfo.State.ENQUEUED;
    /** Worker class name. */
    public final String c;
    /** Input. */
    public Data e = Data.EMPTY;
    /** Initial delay, ms. */
    public long g;
    /** Repeat interval, ms; 0 for one-time work. */
    public long h;
    /** Flex duration, ms: periodic work runs in the last this-many ms of each interval. */
    public long i_2;
    /** Constraints. */
    public d_2 j = d_2.NONE;
    /** Run attempt count. */
    public int k;
    /** When the work was last enqueued (or its last period began), ms since the epoch. */
    public long n;
    /** Periods completed (periodic work). */
    public int s;

    public o_2(String id, String workerClassName) {
        this.a = id;
        this.c = workerClassName;
    }

    /** A copy of other under a new id. */
    public o_2(String id, o_2 other) {
        this.a = id;
        this.b = other.b;
        this.c = other.c;
        this.e = other.e;
        this.g = other.g;
        this.h = other.h;
        this.i_2 = other.i_2;
        this.j = other.j;
        this.k = other.k;
        this.n = other.n;
        this.s = other.s;
    }

    public boolean isPeriodic() {
        return h != 0L;
    }

    /** When the next run is due, ms since the epoch. */
    public long calculateNextRunTime() {
        if (!isPeriodic()) {
            return n + g;
        }
        if (s == 0) {
            return n + g + (h - i_2);
        }
        return n + h;
    }

    @Override
    public String toString() {
        return "{WorkSpec: " + a + "}";
    }
}
