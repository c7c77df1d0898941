// Stand-in for a runnable of androidx.fragment; kind 13 tells the back-stack listeners of a cancelled back gesture.
package androidx.fragment.app;

import java.util.Iterator;

import casts.NoInstanceCast;

public final class BackStackChangeCancelledRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public BackStackChangeCancelledRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 13) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        Iterator listeners = ((FragmentManager) target).mBackStackChangeListeners.iterator();
        if (listeners.hasNext()) {
            NoInstanceCast.cast(listeners.next());
            throw null;
        }
    }
}
