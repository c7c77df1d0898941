// Stand-in for androidx.work.Configuration, the default one WorkManager starts with.
package androidx.work;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class Configuration {
    /** Runs Worker.doWork. */
    public final ExecutorService executor;
    /** Runs WorkManager's own tasks and waits on running workers. */
    public final ExecutorService taskExecutor;
    public final Tracer tracer;

    public Configuration() {
        int threads = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
        this.executor = Executors.newFixedThreadPool(threads, daemonThreads("WM.worker-"));
        this.taskExecutor = Executors.newCachedThreadPool(daemonThreads("WM.task-"));
        this.tracer = new Tracer();
    }

    public void shutdown() {
        executor.shutdownNow();
        taskExecutor.shutdownNow();
    }

    public static ThreadFactory daemonThreads(String prefix) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + count.incrementAndGet());
            // Threads here are daemons, so they never keep the JVM alive; the library's default
            // thread factory leaves its threads non-daemon.
            thread.setDaemon(true);
            return thread;
        };
    }
}
