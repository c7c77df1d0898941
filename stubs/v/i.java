// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter.Completer (R8 name v.i).
package v;

import java.lang.ref.WeakReference;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Completes the future it was made with (b) once: with a value, a failure, or by cancelling it.
 * After that it drops its references. c completes when the future is done or is cancelled by its
 * consumer, so a producer can stop its work.
 */
public final class i {
    /** The tag, for debugging. */
    public Object a;
    public SafeFuture b;
    /** Completes when the future completes or its consumer cancels it. */
    public CompletableFuture<Void> c = new CompletableFuture<>();
    /** Whether a value, failure or cancellation was attempted. */
    public boolean d;

    public i() {
        this.b = new SafeFuture(this);
    }

    /** Completes the future with a value; false when it was already done. */
    public boolean a(Object value) {
        d = true;
        SafeFuture future = b;
        boolean wasSet = future != null && future.b.complete(value);
        if (wasSet) {
            release();
        }
        return wasSet;
    }

    /** Completes the future with a failure; false when it was already done. */
    public boolean b(Throwable throwable) {
        d = true;
        SafeFuture future = b;
        boolean wasSet = future != null && future.b.completeExceptionally(throwable);
        if (wasSet) {
            release();
        }
        return wasSet;
    }

    void release() {
        a = null;
        b = null;
        CompletableFuture<Void> cancellation = c;
        if (cancellation != null) {
            cancellation.complete(null);
        }
    }

    /** The future handed to the consumer; b is the future that holds the outcome. */
    public static final class SafeFuture implements Future<Object> {
        public final WeakReference<i> a;
        public final CompletableFuture<Object> b = new CompletableFuture<>();

        SafeFuture(i completer) {
            this.a = new WeakReference<>(completer);
        }

        /** Cancelling from the consumer side also tells the completer. */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean cancelled = b.cancel(mayInterruptIfRunning);
            i completer = a.get();
            if (cancelled && completer != null) {
                completer.release();
            }
            return cancelled;
        }

        @Override
        public boolean isCancelled() {
            return b.isCancelled();
        }

        @Override
        public boolean isDone() {
            return b.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return b.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return b.get(timeout, unit);
        }
    }
}
