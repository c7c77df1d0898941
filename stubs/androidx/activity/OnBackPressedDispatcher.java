// Stand-in for androidx.activity.OnBackPressedDispatcher.
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import app.back.BackCallback;

/**
 * Works on app.back.BackCallback instead of the library's OnBackPressedCallback and has no link to
 * a platform OnBackInvokedDispatcher, so back events reach callbacks only through the calls below.
 */
public final class OnBackPressedDispatcher {
    private final Runnable fallbackOnBackPressed;
    private final ArrayList<BackCallback> callbacks = new ArrayList<>();
    private BackCallback inProgressCallback;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
    }

    public void addCallback(BackCallback onBackPressedCallback) {
        addCancellableCallback(onBackPressedCallback);
    }

    public void addCallback(LifecycleOwner owner, BackCallback onBackPressedCallback) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Unlike the library, no enabled-change hook is set on the callback here; the
        // lifecycle-bound cancellable adds it to the dispatch list at ON_START.
        onBackPressedCallback.listeners.add(new LifecycleOnBackPressedCancellable(lifecycle, onBackPressedCallback));
    }

    Cancellable addCancellableCallback(BackCallback onBackPressedCallback) {
        callbacks.add(onBackPressedCallback);
        OnBackPressedCancellable cancellable = new OnBackPressedCancellable(onBackPressedCallback);
        onBackPressedCallback.listeners.add(cancellable);
        return cancellable;
    }

    public void remove(BackCallback onBackPressedCallback) {
        for (Object cancellable : onBackPressedCallback.listeners.toArray()) {
            ((Cancellable) cancellable).cancel();
        }
    }

    private BackCallback lastEnabledCallback() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackCallback callback = callbacks.get(i);
            if (callback.enabled) {
                return callback;
            }
        }
        return null;
    }

    public void dispatchOnBackStarted(BackEventCompat backEvent) {
        BackCallback callback = lastEnabledCallback();
        if (inProgressCallback != null) {
            onBackCancelled();
        }
        inProgressCallback = callback;
        if (callback != null) {
            callback.onBackStarted(backEvent);
        }
    }

    public void dispatchOnBackProgressed(BackEventCompat backEvent) {
        BackCallback callback = inProgressCallback != null ? inProgressCallback : lastEnabledCallback();
        if (callback != null) {
            callback.onBackProgressed(backEvent);
        }
    }

    public void onBackPressed() {
        BackCallback callback = inProgressCallback != null ? inProgressCallback : lastEnabledCallback();
        inProgressCallback = null;
        if (callback != null) {
            callback.onBackPressed();
            return;
        }
        if (fallbackOnBackPressed != null) {
            fallbackOnBackPressed.run();
        }
    }

    public void dispatchOnBackCancelled() {
        onBackCancelled();
    }

    private void onBackCancelled() {
        BackCallback callback = inProgressCallback != null ? inProgressCallback : lastEnabledCallback();
        inProgressCallback = null;
        if (callback != null) {
            callback.cancel();
        }
    }

    private final class OnBackPressedCancellable implements Cancellable {
        private final BackCallback onBackPressedCallback;

        OnBackPressedCancellable(BackCallback onBackPressedCallback) {
            this.onBackPressedCallback = onBackPressedCallback;
        }

        @Override
        public void cancel() {
            callbacks.remove(onBackPressedCallback);
            if (inProgressCallback == onBackPressedCallback) {
                onBackPressedCallback.cancel();
                inProgressCallback = null;
            }
            onBackPressedCallback.listeners.remove(this);
        }
    }

    private final class LifecycleOnBackPressedCancellable implements LifecycleEventObserver, Cancellable {
        private final Lifecycle lifecycle;
        private final BackCallback onBackPressedCallback;
        private Cancellable currentCancellable;

        LifecycleOnBackPressedCancellable(Lifecycle lifecycle, BackCallback onBackPressedCallback) {
            this.lifecycle = lifecycle;
            this.onBackPressedCallback = onBackPressedCallback;
            lifecycle.addObserver(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                currentCancellable = addCancellableCallback(onBackPressedCallback);
            } else if (event == Lifecycle.Event.ON_STOP) {
                if (currentCancellable != null) {
                    currentCancellable.cancel();
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                cancel();
            }
        }

        @Override
        public void cancel() {
            lifecycle.removeObserver(this);
            onBackPressedCallback.listeners.remove(this);
            if (currentCancellable != null) {
                currentCancellable.cancel();
            }
            currentCancellable = null;
        }
    }
}
