// Stand-in for androidx.work.impl.WorkManagerImpl.
package androidx.work.impl;

import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps every piece of work enqueued in this process and runs each one when it is due: after its
 * initial delay, once its network constraint is met, on a background thread. Workers are created
 * by reflection with (Context, WorkerParameters). Periodic work is run again every interval,
 * and cancelled work is stopped.
 */
public class WorkManagerImpl extends WorkManager {
    private static final String TAG = Logger.tagWithPrefix("WorkManagerImpl");
    private static final long CONSTRAINT_RECHECK_MILLIS = 30_000L;

    private static WorkManagerImpl instance;

    /** The application context. */
    public final Context mContext;
    public final Configuration mConfiguration;
    public final WorkManagerTaskExecutor mWorkTaskExecutor;
    /** Every piece of work recorded, by id, in enqueue order (guarded by this). */
    public final Map<String, Work> works = new LinkedHashMap<>();
    private final ScheduledExecutorService timer;

    public WorkManagerImpl(Context appContext, Configuration configuration) {
        this.mContext = appContext;
        this.mConfiguration = configuration;
        this.mWorkTaskExecutor = new WorkManagerTaskExecutor(configuration.taskExecutor);
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, Configuration.daemonThreads("WM.timer-"));
        scheduler.setRemoveOnCancelPolicy(true);
        this.timer = scheduler;
    }

    /** The instance for this application, replacing one made for an earlier application object. */
    public static synchronized WorkManagerImpl getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The library keeps one instance per process and never replaces it; this stub builds a new
        // one, and shuts the old one down, when the application context differs.
        if (instance == null || instance.mContext != appContext) {
            if (instance != null) {
                instance.shutdown();
            }
            instance = new WorkManagerImpl(appContext, new Configuration());
        }
        return instance;
    }

    @Override
    public Future<?> enqueue(List<? extends WorkRequest> requests) {
        // An empty list is accepted here, while the library throws IllegalArgumentException for
        // it.
        return new WorkContinuationImpl(this, null, WorkContinuationImpl.KEEP, requests).enqueue();
    }

    /** Records the requests on the serial task executor, as unique work when name is not null. */
    Future<?> enqueueContinuation(String name, int existingWorkPolicy, List<? extends WorkRequest> requests) {
        FutureTask<Void> operation = new FutureTask<>(() -> {
            insert(name, existingWorkPolicy, requests);
            return null;
        });
        mWorkTaskExecutor.mBackgroundExecutor.execute(operation);
        return operation;
    }

    /** Cancels every unfinished piece of work that carries the tag. */
    public synchronized void cancelWorkByTag(String tag) {
        for (Work work : works.values()) {
            if (work.tags.contains(tag)) {
                cancel(work);
            }
        }
    }

    /** Stops all work and the threads it runs on. */
    public synchronized void shutdown() {
        for (Work work : works.values()) {
            cancel(work);
        }
        timer.shutdownNow();
        mConfiguration.shutdown();
    }

    private synchronized void insert(String name, int existingWorkPolicy, List<? extends WorkRequest> requests) {
        if (name != null) {
            List<Work> existing = new ArrayList<>();
            for (Work work : works.values()) {
                if (name.equals(work.name)) {
                    existing.add(work);
                }
            }
            if (!existing.isEmpty()) {
                if (existingWorkPolicy == WorkContinuationImpl.KEEP) {
                    for (Work work : existing) {
                        if (!work.spec.state.isFinished()) {
                            return;
                        }
                    }
                } else if (existingWorkPolicy != WorkContinuationImpl.REPLACE) {
                    throw new IllegalArgumentException("Unsupported existing work policy " + existingWorkPolicy);
                }
                for (Work work : existing) {
                    cancel(work);
                    works.remove(work.spec.id);
                }
            }
        }
        long now = System.currentTimeMillis();
        for (WorkRequest request : requests) {
            WorkSpec spec = new WorkSpec(request.workSpec.id, request.workSpec);
            spec.state = WorkInfo.State.ENQUEUED;
            spec.lastEnqueueTime = now;
            Work work = new Work(spec, request.tags, name);
            works.put(spec.id, work);
            schedule(work, Math.max(0L, spec.calculateNextRunTime() - now));
        }
    }

    private void schedule(Work work, long delayMillis) {
        if (!timer.isShutdown()) {
            work.pending = timer.schedule(() -> start(work), delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void start(Work work) {
        synchronized (this) {
            work.pending = null;
            if (works.get(work.spec.id) != work || work.spec.state != WorkInfo.State.ENQUEUED) {
                return;
            }
            // Only the network constraint is checked, by polling every 30 seconds, whereas the
            // library tracks all constraints and starts work as soon as they are met.
            if (!work.spec.constraints.isNetworkSatisfied(mContext)) {
                schedule(work, CONSTRAINT_RECHECK_MILLIS);
                return;
            }
            work.spec.state = WorkInfo.State.RUNNING;
            work.spec.runAttemptCount++;
        }
        mConfiguration.taskExecutor.execute(() -> run(work));
    }

    private void run(Work work) {
        ListenableWorker.Result result;
        try {
            // The worker is built by reflection only; the library asks the configuration's
            // WorkerFactory first and falls back to reflection.
            ListenableWorker worker = Class.forName(work.spec.workerClassName)
                    .asSubclass(ListenableWorker.class)
                    .getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mContext, new WorkerParameters(work.spec.input, mConfiguration.executor));
            Future<ListenableWorker.Result> future;
            synchronized (this) {
                if (work.spec.state != WorkInfo.State.RUNNING) {
                    return;
                }
                future = worker.startWork();
                work.result = future;
            }
            result = future.get();
            if (result == null) {
                Log.e(TAG, "Worker " + work.spec.workerClassName + " returned a null result. Treating it as a failure.");
                result = new ListenableWorker.Result.Failure();
            }
        } catch (CancellationException e) {
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } catch (ExecutionException e) {
            Log.e(TAG, work.spec + " failed because it threw an exception/error", e.getCause());
            result = new ListenableWorker.Result.Failure();
        } catch (Exception e) {
            Log.e(TAG, "Could not create Worker " + work.spec.workerClassName, e);
            result = new ListenableWorker.Result.Failure();
        }
        finish(work, result);
    }

    private synchronized void finish(Work work, ListenableWorker.Result result) {
        work.result = null;
        WorkSpec spec = work.spec;
        if (works.get(spec.id) != work || spec.state != WorkInfo.State.RUNNING) {
            return;
        }
        if (spec.isPeriodic()) {
            spec.state = WorkInfo.State.ENQUEUED;
            spec.runAttemptCount = 0;
            spec.periodCount++;
            spec.lastEnqueueTime = System.currentTimeMillis();
            schedule(work, Math.max(0L, spec.calculateNextRunTime() - spec.lastEnqueueTime));
        } else {
            spec.state = result instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
        }
    }

    private void cancel(Work work) {
        if (!work.spec.state.isFinished()) {
            work.spec.state = WorkInfo.State.CANCELLED;
        }
        if (work.pending != null) {
            work.pending.cancel(false);
            work.pending = null;
        }
        // This only cancels the worker's future, while the library also calls the worker's stop,
        // so its isStopped turns true.
        if (work.result != null) {
            work.result.cancel(true);
        }
    }

    /** A recorded piece of work: its spec (whose state shows how far it got), tags and unique name. */
    public static final class Work {
        public final WorkSpec spec;
        public final Set<String> tags;
        public final String name;
        ScheduledFuture<?> pending;
        Future<ListenableWorker.Result> result;

        Work(WorkSpec spec, Set<String> tags, String name) {
            this.spec = spec;
            this.tags = Collections.unmodifiableSet(tags);
            this.name = name;
        }
    }
}
