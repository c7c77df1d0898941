// Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter (its Completer and SafeFuture).
package androidx.concurrent.futures;

import java.lang.ref.WeakReference;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CallbackToFutureAdapter {
    private CallbackToFutureAdapter() {
    }

    /**
     * Completes the future it was made with once: with a value, a failure, or by cancelling it.
     * After that it drops its references. cancellationFuture completes when the future is done or
     * is cancelled by its consumer, so a producer can stop its work.
     */
    public static final class Completer {
        /** The tag, for debugging. */
        public Object tag;
        public SafeFuture future;
        /** Completes when the future completes or its consumer cancels it. */
        public CompletableFuture<Void> cancellationFuture = new CompletableFuture<>();
        /** Whether a value, failure or cancellation was attempted. */
        public boolean attemptedSetting;

        public Completer() {
            this.future = new SafeFuture(this);
        }

        /** Completes the future with a value; false when it was already done. */
        public boolean set(Object value) {
            attemptedSetting = true;
            SafeFuture localFuture = future;
            boolean wasSet = localFuture != null && localFuture.delegate.complete(value);
            if (wasSet) {
                release();
            }
            return wasSet;
        }

        /** Completes the future with a failure; false when it was already done. */
        public boolean setException(Throwable throwable) {
            attemptedSetting = true;
            SafeFuture localFuture = future;
            boolean wasSet = localFuture != null && localFuture.delegate.completeExceptionally(throwable);
            if (wasSet) {
                release();
            }
            return wasSet;
        }

        void release() {
            tag = null;
            future = null;
            CompletableFuture<Void> cancellation = cancellationFuture;
            if (cancellation != null) {
                cancellation.complete(null);
            }
        }
    }

    /** The future handed to the consumer; delegate is the future that holds the outcome. */
    public static final class SafeFuture implements Future<Object> {
        public final WeakReference<Completer> completerWeakReference;
        public final CompletableFuture<Object> delegate = new CompletableFuture<>();

        SafeFuture(Completer completer) {
            this.completerWeakReference = new WeakReference<>(completer);
        }

        /** Cancelling from the consumer side also tells the completer. */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean cancelled = delegate.cancel(mayInterruptIfRunning);
            Completer completer = completerWeakReference.get();
            if (cancelled && completer != null) {
                completer.release();
            }
            return cancelled;
        }

        @Override
        public boolean isCancelled() {
            return delegate.isCancelled();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return delegate.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return delegate.get(timeout, unit);
        }
    }
}
